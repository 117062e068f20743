/*
 * Lets a logged-in user redeem a recharge voucher PIN for a ten-digit number, typed in or chosen
 * from contacts, or pass that number on to the bundle-buying screens. onCreate either sends the
 * user to login or wires up the contact picker image, the recharge button and the buy button. The
 * recharge button validates the input, stores a RechargeInfoDTO in mRechargeInfoDTO and asks for
 * confirmation. RechargeTask then reads that field off the UI thread and calls RechargeDAO.
 * onPostExecute closes the progress dialog, clears cached account data in the application on
 * success, and shows the result message. A picked contact comes back through onActivityResult
 * under PICK_CONTACT_REQUEST.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.RechargeDAO;
import za.co.brivevik.android.app.dto.recharge.PerformRechargeResultOutDTO;
import za.co.brivevik.android.app.dto.recharge.RechargeInfoDTO;

public class RechargeActivity extends BrivevikActivity 
{
	/**
	 * Request code passed to startActivityForResult in pickContact and matched in
	 * onActivityResult; results with any other code are passed to super and otherwise ignored.
	 */
	static final int PICK_CONTACT_REQUEST = 1;
	
	private String PAGE_NAME = "MyBrivevikRecharge";
		
	//Variables for activity
	EditText medtContact;
	EditText medtPIN;
	
	//Variables for results
	private RechargeInfoDTO mRechargeInfoDTO;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// Window features must be requested before setContentView, so these calls come before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.recharge);
		
		//Track page
		trackPageStart(mContext,"Recharge","Transaction","Recharge Form","Recharge (transaction)");
		
		//Setup header
		setUpHeader(getWindow().getDecorView(), getString(R.string.voucher_recharge),false);

		//Setup menu
		setUpToolbar(getWindow().getDecorView());
        
        // When not logged in, only a dialog is shown and no views are looked up, so medtContact
        // and medtPIN stay null on this path. OK opens login with the Forced and Name extras and
        // finishes this screen.
        if(!((MyBrivevikApplication)MyBrivevikApplication.getInstance()).isLoggedIn())
		{
			showMessageDialog(getString(R.string.err_loggedon),getString(R.string.ok), new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					Bundle bun = new Bundle();
					
					bun.putBoolean("Forced", true);
					bun.putString("Name", "recharge");
					Intent intent = getTheIntent("login_logout");
				    	
					//Now launch login
					intent.putExtras(bun);
					startTheActivity(intent);
					finish();
					stopMessageDialog();
				}});
		}
		else
		{
	        //Get components
			medtContact = (EditText)findViewById(R.id.lookup_contact_msisdn);
			medtPIN = (EditText)findViewById(R.id.editText1);
			ImageView img = (ImageView)findViewById(R.id.lookup_contact_image);
			if(MyBrivevikApplication.getInstance().isYouth())
			{
				img.setImageResource(R.drawable.youth_icon_search_contacts);
			}
			
			//Set OnClick to image
			img.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					pickContact();
				}
			});
			
			Button btnRecharge = (Button) findViewById(R.id.buttonRecharge);
			
			btnRecharge.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					// Validity is judged on the formatted number, which must be exactly ten
					// characters long.
					String targetMsisdn = getFormattedNumber(medtContact.getText().toString().trim());
					
					if(targetMsisdn.length() != 10)
					{
						showMessageDialog(getString(R.string.select_number));
					}
					else
					{
						String vVoucherNumberString = medtPIN.getText().toString().trim();
						
						if(targetMsisdn.length() != 10)
						{
							showMessageDialog(getString(R.string.select_from));
						}
						else if(vVoucherNumberString.length() < 2)
						{
							showMessageDialog(getString(R.string.voucher_enter_pin));
						}
						else
						{
							String mess = "";
							
							//Store recharge information
							mRechargeInfoDTO = new RechargeInfoDTO();
							mRechargeInfoDTO.setSourceMsisdn(((MyBrivevikApplication)MyBrivevikApplication.getInstance()).getStoredMsisdn());
							mRechargeInfoDTO.setTargetMsisdn(targetMsisdn);
							mRechargeInfoDTO.setVoucherNumber(vVoucherNumberString);
							// Fixed voucher type passed through to RechargeDAO.performRecharge.
							mRechargeInfoDTO.setVoucherType("R");
							
							//Ask for confirmation of recharge
							mess = "Are you sure you want to recharge " + getFormattedNumber(targetMsisdn) + " with recharge PIN number " + vVoucherNumberString + "?";
							
							showMessageDialog(mess, getString(R.string.yes), new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
									stopMessageDialog();
									// The progress dialog is opened before the task starts, and
									// onPostExecute stops it whatever the outcome.
									showProgressDialog(getString(R.string.recharging), getString(R.string.recharge));
									
									new RechargeTask().execute(new String[] {});
								}
							}, getString(R.string.no), new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
									stopMessageDialog();
								}
							});
						}
					}
				}
			});
			
			//Buy bundles button
			Button btnBuy = (Button) findViewById(R.id.buttonBuy);
			
			btnBuy.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					// With a valid ten-character number, the number is stored in the application,
					// cached bundle and payment data is cleared, and the screen jumps to
					// buy_bundles_2; otherwise it opens the first buy_bundles screen with no
					// number preset.
					String targetMsisdn = getFormattedNumber(medtContact.getText().toString().trim());
					if(targetMsisdn.length() == 10)
					{
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setBuyBundlesNumber(targetMsisdn);
						
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setBundleOptionsOutDTO(null);
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setBundleOptions(null);
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setBundleTypeOptionsOutDTO(null);
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setBundleTypeOptions(null);
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setBundleBean(null);
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setBundlesOutDTO(null);
						((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setPaymentSummaryOutDTO(null);
						
   						Intent intent = getTheIntent("buy_bundles_2");
						startTheActivity(intent);
						finish();
					}
					else
					{
   						Intent intent = getTheIntent("buy_bundles");
						startTheActivity(intent);
						finish();
					}
				}
			});
		}
		
		// Runs on both branches, after the layout has been inflated.
		applyVodafoneFont(getWindow().getDecorView());
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Check which request we're responding to
        if (requestCode == PICK_CONTACT_REQUEST) 
        {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) 
            {
            	// Declared outside the try so the finally block can close the cursor even if the
            	// query or the read throws.
            	Cursor cursor = null;
            	
            	try 
            	{ 
            		String phoneNo = null ; 
            		
            		//Get the uri of that saved contact
            		Uri uri = data.getData(); 
            		// Both the number and the display name are requested, but only the number is
            		// read below.
            		String[] selcolumn = {ContactsContract.CommonDataKinds.Phone.NUMBER,
            				ContactsContract.Contacts.DISPLAY_NAME};
            		
            		//Get a cursor on the contact
            		cursor = mContext.getContentResolver().query(uri, selcolumn,null,null,null);
            		
            		//If the cursor returned is valid, move cursor to first record and get the phone number
            		if (cursor != null && cursor.getCount() > 0) 
            		{ 
            			// Only the first row is read.
            			cursor.moveToFirst(); 
            			int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            			// getFormattedNumber can return null; in that case an error dialog is
            			// shown and the contact field keeps its previous text.
            			phoneNo = getFormattedNumber(cursor.getString(column));
            			
            			if(phoneNo != null)
            			{
            				//Got the phone number so set it
            				medtContact.setText(phoneNo);
            			}
            			else
            			{
            				showMessageDialog(getResources().getString(R.string.error_msg_valid_number));
            			}
            		} 
            	} 
            	finally 
            	{
            		//Always close and tidy up
            		if(cursor != null)
            		{
            			cursor.close();
            		}
            	}
            }
        }
	}
	
	private void pickContact()
	{
		//Create intent for contact picker
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        // setType clears the URI given to the constructor, so the picker is chosen by the phone
        // item type alone and the returned URI is queried for its NUMBER column.
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        
        //Startup contact picker
        startActivityForResult(contactPickerIntent, RechargeActivity.PICK_CONTACT_REQUEST);
	}
	
	protected void numberClicked(boolean bRefresh) {}
	
	@Override
	public void onResume()
	{
		// The toolbar is set up again each time the screen comes back to the foreground, as well
		// as in onCreate.
		super.onResume();
        
        //Setup menu
  		setUpToolbar(getWindow().getDecorView());
	}
	
	private class RechargeTask extends AsyncTask <String, String, PerformRechargeResultOutDTO>
	{
		/**
		 * The varargs are unused. Any exception from the DAO leaves the result null, which
		 * onPostExecute reports as an unknown error.
		 */
		protected PerformRechargeResultOutDTO doInBackground(String... uri) 
		{
			PerformRechargeResultOutDTO vPerformRechargeResultOutDTO = null;
			
			try 
			{
				RechargeDAO vRechargeDAO = new RechargeDAO();
				vPerformRechargeResultOutDTO = vRechargeDAO.performRecharge(mContext, mRechargeInfoDTO.getSourceMsisdn(), mRechargeInfoDTO.getTargetMsisdn(), mRechargeInfoDTO.getVoucherType(), mRechargeInfoDTO.getVoucherNumber());
			} 
			catch (Exception e) 
			{
			}
			
			return vPerformRechargeResultOutDTO;
		}
	
		protected void onPostExecute(PerformRechargeResultOutDTO vPerformRechargeResultOutDTO) 
		{
			// The progress dialog is stopped before the isFinishing check, so it closes even when
			// no result is shown.
			stopProgressDialog();
			
			// When the activity is already finishing, no result dialog is shown.
			if(!isFinishing())
			{
				//Check result
				if(vPerformRechargeResultOutDTO != null && vPerformRechargeResultOutDTO.isSuccessfull())
				{
					//Reload account
					((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setReloadAccountOverview(true);
					((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setAccountBalancesOutDTO(null);
					((MyBrivevikApplication)MyBrivevikApplication.getInstance()).setAccountOverviewOutDTO(null);
					
					// Tracking calls have their own try, so a failure there does not stop the
					// result dialog below.
					try
					{
						//Omniture Tagging
						trackPageEnd(mContext,"Transaction","Recharge Form","Recharge (transaction)");
						trackPurchase(mContext,";RECHARGE;1;" + vPerformRechargeResultOutDTO.getVoucherValue(),"Once-Off","Recharge Form","Recharge (transaction)");
					}
					catch(Exception ex)
					{
						
					}
				
					try
					{
						// On success the service message goes through the same reporting call as
						// failures, and OK then returns to the home screen.
						sendOmnitureError("Transaction",null,vPerformRechargeResultOutDTO.getMessages().getMessage(),"Recharge Form","Recharge (transaction)");
						
						showMessageDialog(vPerformRechargeResultOutDTO.getMessages().getMessage(),getString(R.string.ok),new View.OnClickListener() 
						{
							public void onClick(View v) 
							{
								stopMessageDialog();
								goHome();
							}
						});
					}
					catch(Exception e)
					{
						
					}
				}
				else if(vPerformRechargeResultOutDTO != null)
				{
					try
					{
						sendOmnitureError("Transaction",null,vPerformRechargeResultOutDTO.getMessages().getMessage(),"Recharge Form","Recharge (transaction)");
						
						showMessageDialog(vPerformRechargeResultOutDTO.getMessages().getMessage(),getString(R.string.ok),new View.OnClickListener() 
						{
							public void onClick(View v) 
							{
								stopMessageDialog();
							}
						});
					}
					catch(Exception e)
					{
						
					}
				}
				else
				{
					// A null result means the DAO call threw or returned nothing, so the generic
					// unknown-error text is reported and shown.
					try
					{
						sendOmnitureError("Transaction",null,getString(R.string.err_unknown),"Recharge Form","Recharge (transaction)");
						
						showMessageDialog(getString(R.string.err_unknown),getString(R.string.ok),new View.OnClickListener() 
						{
							public void onClick(View v) 
							{
								stopMessageDialog();
							}
						});
					}
					catch(Exception e)
					{
						
					}
				}
			}
		}
	}
}
