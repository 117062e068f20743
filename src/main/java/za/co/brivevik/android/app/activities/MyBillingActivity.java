/*
 * Shows a billing screen where the user can switch to emailed bills or change the address that
 * bills go to, then sends the change to the server. onCreate reads the cached account overview and
 * picks one of two panels. One is an unregistered panel with an email field and a confirmation
 * field. The other is a registered panel filled in with the current address. Each save button
 * checks the input, asks for confirmation, stores the address in mEmailAddress and starts
 * UpdateEbillingTask, which reads that field on a background thread. On success the task refetches
 * account details and flags the overview for reload before going home; a null result clears the
 * logged-in flag and leads to the login screen.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;

public class MyBillingActivity extends BrivevikActivity {

    //Set the name of the page
    private String PAGE_NAME = "MyBrivevikMyBilling";
	/**
	 * Compared with the active-status string resource to decide which panel is shown.
	 */
	private String mEbillingStatus;
	/**
	 * Holds the address shown in the registered panel and, once confirmed, the address
	 * UpdateEbillingTask sends; it is set on the UI thread before the task starts.
	 */
	private String mEmailAddress;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        mContext = this;
        // Window features are requested before setContentView below, because Android refuses
        // requestWindowFeature once content has been set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Keep the soft keyboard hidden
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
		//Track page start
		trackPageStart(mContext, "Exchange talking points", "Transaction", null, "Exchange talking points (transaction)");

        setContentView(R.layout.my_billing);
		
        setUpHeader(getWindow().getDecorView(), getResources().getString(R.string.my_billing), false);
		setUpToolbar(getWindow().getDecorView());
		setHeaderBottomVisible(false);
			
		// Status and address come from the overview cached on the application object, not from a
		// new request.
		AccountOverviewOutDTO vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();
        mEbillingStatus = vAccountOverviewOutDTO.geteBillingStatus();
        mEmailAddress = vAccountOverviewOutDTO.geteBillingEmailAddress();
        
        // Example: status equal to the active string with an address gives the registered panel
        // with the address filled in; any other status gives the unregistered panel; a missing
        // status or address still shows the registered panel but leaves editTextEmail3 untouched.
        if(mEbillingStatus != null && mEmailAddress != null) {
	        if(mEbillingStatus.equals(getResources().getString(R.string.account_summary_ebilling_active))) {
	        	
				findViewById(R.id.linUnregisteren).setVisibility(View.GONE);
				findViewById(R.id.linRegistered).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.editTextEmail3)).setText(mEmailAddress);
	        } else {
	        	
	        	findViewById(R.id.linUnregisteren).setVisibility(View.VISIBLE);
	        	findViewById(R.id.linRegistered).setVisibility(View.GONE);
	        }
        } else {
        	findViewById(R.id.linUnregisteren).setVisibility(View.GONE);
        	findViewById(R.id.linRegistered).setVisibility(View.VISIBLE);
        }
    
        // This button reads editTextEmail3, the field filled in by the registered branch, so a
        // change needs only one field and no confirmation.
        Button btnSave2=(Button) findViewById(R.id.buttonSave2);
		btnSave2.setOnClickListener(new OnClickListener(){      
  			public void onClick(View v) {
	               
				final String email=((EditText)findViewById(R.id.editTextEmail3)).getText().toString();

				// The only check is for an '@' character: "name@" passes, while "name.example" is
				// refused before any confirmation dialog.
				if(!email.contains("@")) {
					
					showMessageDialog("Please enter a valid email address.");
				} else {

					String vMessage = "Are you sure you want to update your billing email address to "+email+"?";

					showMessageDialog(vMessage, "Yes", new OnClickListener(){      
		  				public void onClick(View v){
	
							// The address is captured in the final local email, so the value sent
							// is the one the user confirmed; it is stored in the field because
							// doInBackground reads mEmailAddress instead of taking a parameter.
							mEmailAddress = email;
							
							//Close the dialog
							stopMessageDialog();
					
							//Show progress dialog
							showProgressDialog("Updating eBilling information...", getString(R.string.my_billing));
							
							//Start task to update eBilling
							new UpdateEbillingTask().execute();
						}
					}, "No", new OnClickListener(){      
		  				public void onClick(View v){
	
							//Close the dialog
							stopMessageDialog();
						}
					});            
				}
			}
		});

		// First registration needs both fields to match with case-sensitive String.equals after
		// the '@' check, so "a@b" against "A@b" is rejected.
		Button btnSave1=(Button) findViewById(R.id.buttonSave1);
		btnSave1.setOnClickListener(new OnClickListener(){      
  			public void onClick(View v) {
	               
				final String email=((EditText)findViewById(R.id.editTextEmail1)).getText().toString();
				String email2=((EditText)findViewById(R.id.editTextEmail2)).getText().toString();

				if(!email.contains("@")) {
					
					showMessageDialog("Please enter a valid email address.");
				} else if(!email.equals(email2)) {
				
					showMessageDialog("The confirmation email address is not the same as the email address.");
				} else {

					String vMessage = "Are you sure you want to receive your bill via email address "+email+"?";

					showMessageDialog(vMessage, getString(R.string.yes), new OnClickListener(){      
		  				public void onClick(View v){
	
							//Close the dialog
							stopMessageDialog();
						
							// Here the dialog closes before the address is stored; both steps run
							// on the UI thread before execute, so the task always sees the new
							// value.
							mEmailAddress = email;
							//Show progress dialog
							showProgressDialog("Updating eBilling information...", getString(R.string.my_billing));
							
							//Start task to update eBilling
							new UpdateEbillingTask().execute();
						}
					}, getString(R.string.no), new OnClickListener(){      
		  				public void onClick(View v){
	
							//Close the dialog
							stopMessageDialog();
					
						}
					});            
				}
			}
		});
    
        applyVodafoneFont(getWindow().getDecorView());
    }
    
    /**
     * Runs the update off the UI thread; onPostExecute then handles three outcomes: success,
     * failure reported by the server, and a null result.
     */
    private class UpdateEbillingTask extends AsyncTask<String, String, VSPOutDTO>{

		@Override
	    protected VSPOutDTO doInBackground(String... uri) {
		   
			VSPOutDTO vVSPOutDTO = null;
			
			try {
				
				AccountDAO vAccountSummaryDAO = new AccountDAO();
				// If updateEbilling throws, vVSPOutDTO stays null; if only the later refresh
				// throws, the successful result is still returned.
				vVSPOutDTO = vAccountSummaryDAO.updateEbilling(mContext, mEmailAddress);
				
				if(vVSPOutDTO.isSuccessfull()) {
					// The account overview is refetched with the argument "false" only after a
					// successful update, and its return value is not used here.
					vAccountSummaryDAO.getAccountOverviewDetails(mContext, "false");
				}
			}catch (Exception e){				
			} 
			return vVSPOutDTO;       
		}
		    
		@Override
		protected void onPostExecute(VSPOutDTO pVspOutDTO) { 
			
			OnClickListener vOnClickListener = null;
			
			// All dialog work is skipped once the activity is finishing, so nothing is shown on a
			// screen that is closing.
			if(!isFinishing()) {

				//Check response from service
				if(pVspOutDTO != null && pVspOutDTO.isSuccessfull()){
	                
					//Flag the account overview for reload
					MyBrivevikApplication.getInstance().setReloadAccountOverview(true);
					
					//Stop the progress dialog
					stopProgressDialog();
					
					//Show dialog
					showMessageDialog(pVspOutDTO.getUserMessages().getMessage(), getString(R.string.ok), new OnClickListener(){      
						@Override
						public void onClick(View v){
			
							//Close the dialog
							stopMessageDialog();
							// Runs only after the user taps OK on the success message, so the
							// message is read before the screen is left.
							goHome();
							
						}
					});
					
				}else if(pVspOutDTO != null){
					
					// The server replied but did not succeed; this branch shows the text from
					// getMessages(), while success uses getUserMessages().
					stopProgressDialog();
	            	showMessageDialog(pVspOutDTO.getMessages().getMessage());
					
				}else{
	            		        	
					// A null result, from no response or an exception, is handled as a lost
					// session rather than as an ordinary error.
					stopProgressDialog();
					
		    		vOnClickListener = new OnClickListener(){  
						@Override
						public void onClick(View v){
							// Extras for LoginActivity: a Forced flag set to true and this
							// screen's name, "my_billing".
							Bundle bun = new Bundle();
							bun.putBoolean("Forced", true);
							bun.putString("Name", "my_billing");
							// The logged-in flag is cleared before the login screen starts.
							MyBrivevikApplication.getInstance().setLoggedIn(false);
							//Hide dialog
							stopMessageDialog();		    					
							
							//Launch a intent for the Login activity
							Intent intent = new Intent(MyBillingActivity.this, LoginActivity.class);
							
							//Set the parameters for this screen
							intent.putExtras(bun);					  		
																		
							startTheActivity(intent);	
							
							//Hide dialog
							stopMessageDialog();
							
						}
					};			
					
					showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok),vOnClickListener);
				}
			}
		}
    }

	@Override
	protected void numberClicked(boolean fromRefresh) {
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The toolbar is set up again on every resume, not only in onCreate.
        setUpToolbar(getWindow().getDecorView());
    }
}
