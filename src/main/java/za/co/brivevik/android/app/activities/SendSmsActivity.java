/*
 * Lets a logged-in user send free SMS messages to one or more recipients, either at once or at a
 * chosen later time. onCreate either sends a logged-out user to the login screen or wires up the
 * views and loads the remaining-SMS count. The count comes from the application's cached result or
 * from GetRemainingSmsTask. Recipients collect in mContacts, from the contact picker through
 * onActivityResult or from the typed number, and buildContacts redraws and dedupes them. The Send
 * click validates everything, sets mSendRecipients and the mDate, mHour and mMinute schedule on
 * the UI thread, then doSend starts SendSmsTask, which reads those fields in the background and
 * resets the form afterwards.
 */
package za.co.brivevik.android.app.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.SmsDAO;
import za.co.brivevik.android.app.dto.account.MyContact;
import za.co.brivevik.android.app.dto.sms.SendSmsResultOutDTO;

public class SendSmsActivity extends BrivevikActivity
{
	/**
	 * Request code passed to startActivityForResult in pickContact and matched in
	 * onActivityResult.
	 */
	static final int PICK_CONTACT_REQUEST = 1;
	
	/**
	 * Latest remaining-SMS result; the error dialog in GetRemainingSmsTask reads its message to
	 * decide whether to send the user to login.
	 */
	private SendSmsResultOutDTO mSmsOutDTO;
	private TextView mtxtSmsRemaining;
	
	/**
	 * Container for the recipient rows, emptied and refilled on every buildContacts call.
	 */
	private LinearLayout mlinNumbers;
	
	private String PAGE_NAME = "MyBrivevikSendSMS";
	
	ImageView mimgContact;
	EditText mMessageEditText;
	Button mbtnLater;
	Button mbtnNow;
	private EditText medtToNumber;
	TextView mtxtWhen;
	TextView mtxtCharLeft;
	
	/**
	 * Recipient numbers joined by "|", with a trailing "|" after each one (two numbers A and B
	 * give "A|B|"); doSend strips the last separator before sending.
	 */
	String mSendRecipients;
	
	/**
	 * Scheduled day, hour and minute; all three are null for an immediate send, and mDate is
	 * day/month/year without zero padding.
	 */
	String mDate;
	String mHour;
	String mMinute;
	boolean refreshing = false;
		
	/**
	 * True while the number field has text, which turns the contact image into an "add" button
	 * instead of opening the contact picker.
	 */
	boolean mblnAdd = false;
	
	String timeSend = "";
	
	/**
	 * Recipients in display order; each delete button stores its row's index into this list, so
	 * the order must match the rows built by buildContacts.
	 */
	List<MyContact> mContacts = new ArrayList<MyContact>();
	  
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mContext = this; 
        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is already set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.send_sms);
        trackPageStart(mContext, "Send free SMSs", "Transaction", "Send free SMSs Form", "Send free SMSs (transaction)");
        
        if(timeSend.length() < 2)
        {
        	timeSend = "Immediately";
        }
        
        setUpHeader(getWindow().getDecorView(), getString(R.string.send_sms), false);
        
        setUpToolbar(getWindow().getDecorView());
        
        // A logged-out user sees only a dialog whose OK button opens the login screen with Forced
        // and Name extras and closes this activity; none of the view fields below are assigned in
        // this branch.
        if(!MyBrivevikApplication.getInstance().isLoggedIn())
        {
        	((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
        	
        	sendOmnitureError("Transaction", null, getString(R.string.err_loggedon), "Send free SMSs Form", "Send free SMSs (transaction)");
			
			showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new OnClickListener()
			{ 
				public void onClick(View v) 
				{
					Bundle bun = new Bundle();
					bun.putBoolean("Forced", true);
					bun.putString("Name", "send_sms");
					
					Intent intent = getTheIntent("login_logout");
					intent.putExtras(bun);
					startTheActivity(intent);
					
					finish();
					stopMessageDialog(); 
				}
			});
        }
        else
        {
		mtxtSmsRemaining = (TextView)findViewById(R.id.textViewSMSRemaining);
		
		medtToNumber = (EditText)findViewById(R.id.lookup_contact_msisdn);
		mlinNumbers = (LinearLayout)findViewById(R.id.linNum);
		
		mMessageEditText = (EditText)findViewById(R.id.editTextMessage);
		mtxtCharLeft = (TextView)findViewById(R.id.textViewCharLeft);
		mbtnLater = (Button)findViewById(R.id.btnLater);
		mbtnNow = (Button)findViewById(R.id.btnNow);
		 
		mimgContact = (ImageView)findViewById(R.id.lookup_contact_image);
		mtxtWhen = (TextView)findViewById(R.id.txtWhen);
		
		medtToNumber.setHint(R.string.enter_number);
		
		mtxtWhen.setText("");
    	mtxtWhen.setVisibility(View.GONE);
    	
    	// setBackground exists only from API 16, so older devices use the deprecated
    	// setBackgroundDrawable for the same drawables.
    	if(Build.VERSION.SDK_INT < 16)
        {
        	mbtnLater.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
            mbtnNow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_purple_no_corners));
        }
        else
        {
        	mbtnLater.setBackground(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
            mbtnNow.setBackground(getResources().getDrawable(R.drawable.button_purple_no_corners));
        }
		
		// The form starts with "Now" selected: purple with white text, while "Later" is grey with
		// black text.
		mbtnLater.setTextColor(Color.BLACK);
        mbtnNow.setTextColor(Color.WHITE);
        
        mbtnLater.invalidate();
		mbtnNow.invalidate();
		
		mblnAdd = false;
		
		// A null content description on the Later button means no send time is set; the Send
		// handler checks it to choose between an immediate and a scheduled send.
		mbtnLater.setContentDescription(null);
		
		TextView txtAccept = (TextView)findViewById(R.id.accept_terms_text);
        txtAccept.setText(Html.fromHtml(getTermsText("Send")));
		  
		// Tapping the terms text opens the web screen on the terms URL, flagged as external.
		txtAccept.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {  
            	Bundle vBundles = new Bundle();
    			vBundles.putString("url", getResources().getString(R.string.url_mobi) + "/mobile/app/vodacomapptermsandconditions");
    			vBundles.putBoolean("external", true);
    			
    			Intent intent = getTheIntent("web");
    			intent.putExtras(vBundles);
    	        startTheActivity(intent); 
            }
        });
        
        ImageView img = (ImageView)findViewById(R.id.lookup_contact_image);
        
        if(MyBrivevikApplication.getInstance().isYouth())
        {
        	img.setImageResource(R.drawable.youth_icon_search_contacts);
        }
        
		img.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
            	// In add mode the typed number is normalized, and only a 10-character result is
            	// accepted; getContact supplies a name and photo if the number is in the phone's
            	// contacts.
            	if(mblnAdd)
            	{
            		mblnAdd = false;
            		
            		String number = getFormattedNumber(medtToNumber.getText().toString());
            		
            		if(number.length() == 10)
            		{
            			MyContact contact = getContact(number);
                		
	            		// Inserting at the front means that if the number is already listed,
	            		// buildContacts keeps this new entry and removes the later duplicate.
	            		mContacts.add(0, contact);
	            		
	            		// Clearing the field fires the number watcher, which also switches the
	            		// image back to search mode.
	            		medtToNumber.setText("");
	            		mimgContact.setImageResource(R.drawable.icon_search_contacts);
	            		
	            		buildContacts();
            		}
            		else
            		{
            			showMessageDialog(getString(R.string.select_number));
            		}
            	}
            	else
            	{
            		pickContact();
            	}
            }
        });
		
		// After showTimeWheelSpinner, the buttons swap colours so that "Later" appears selected.
		mbtnLater.setOnClickListener(new OnClickListener() 
		{
			@Override 
			public void onClick(View v)
			{
				showTimeWheelSpinner(mContext, mbtnLater, mbtnNow, mtxtWhen); 
				if(Build.VERSION.SDK_INT < 16)
		        {
		        	mbtnLater.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_purple_no_corners));
		            mbtnNow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
		        }
		        else
		        {
		        	mbtnLater.setBackground(getResources().getDrawable(R.drawable.button_purple_no_corners));
		            mbtnNow.setBackground(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
		        }
				
				mbtnLater.setTextColor(Color.WHITE);
		        mbtnNow.setTextColor(Color.BLACK);
		        
				mbtnLater.invalidate();
				mbtnNow.invalidate();
			}
		});
		
		// Choosing "Now" hides the time label and nulls the Later button's content description, so
		// the next send is immediate.
		mbtnNow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mtxtWhen.setText("");
		    	mtxtWhen.setVisibility(View.GONE);
		    	
		    	if(Build.VERSION.SDK_INT < 16)
		        {
		        	mbtnLater.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
		            mbtnNow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_purple_no_corners));
		        }
		        else
		        {
		        	mbtnLater.setBackground(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
		            mbtnNow.setBackground(getResources().getDrawable(R.drawable.button_purple_no_corners));
		        }
				
				mbtnLater.setTextColor(Color.BLACK);
		        mbtnNow.setTextColor(Color.WHITE);
		        
				mbtnLater.invalidate();
				mbtnNow.invalidate();
				
				mbtnLater.setContentDescription(null);
			}
		});
		
		// Shows 160 minus the message length, so 10 typed characters show 150; nothing here stops
		// the value from going negative.
		TextWatcher vTextWatcher = new TextWatcher()
		{
			public void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount)
			{
				// you can use pS.length() for this, or getText().length() or getSelectionEnd()
				int vCount  = 160 - mMessageEditText.getText().length();
				
				mtxtCharLeft.setText(String.valueOf(vCount));
			}

			@Override
			public void beforeTextChanged(CharSequence pS, int pStart, int pCount, int pAfter) 
			{}
			
			@Override
			public void afterTextChanged(Editable pS) 
			{}
		};
    	
		mMessageEditText.addTextChangedListener(vTextWatcher);
		
		// Switches the contact image between "add" and "search" depending on whether the number
		// field is empty.
		TextWatcher vTextWatcher1 = new TextWatcher()
		{
			public void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount)
			{
				if(medtToNumber.getText().length() > 0)
				{
					mblnAdd = true;
					mimgContact.setImageResource(R.drawable.add);
				}
				else
				{
					mblnAdd = false;
					mimgContact.setImageResource(R.drawable.icon_search_contacts);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence pS, int pStart, int pCount, int pAfter) 
			{}
			
			@Override
			public void afterTextChanged(Editable pS) 
			{}
		};
    	
		medtToNumber.addTextChangedListener(vTextWatcher1);
			
		final Button btnSend = (Button)findViewById(R.id.buttonSend);
		
		btnSend.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
            	// Captured at click time; on a scheduled send it is overwritten with the parsed
            	// send time, then compared with a fresh "now".
            	Calendar vDate = Calendar.getInstance();
            	
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		    imm.hideSoftInputFromWindow(btnSend.getWindowToken(),0);
            	
            	String num = getFormattedNumber(medtToNumber.getText().toString().trim());
            	
            	// The number field may be empty (the listed contacts are sent to) or hold a
            	// 10-character number, which joins the list.
            	if(num.length() == 10 || num.length() == 0)
            	{
            		// A typed 10-character number joins the list only if no listed contact has the
            		// same string; an empty field adds nothing.
            		boolean exists = false;
            		
            		for(int i = 0; i < mContacts.size(); i++)
            		{
            			if(mContacts.get(i).getNumber().equals(num))
            			{
            				exists = true;
            				break;
            			}
            		}
            		
            		if(!exists)
            		{
            			if(num.length() == 10)
                		{
                			MyContact cont = new MyContact(num, num, null);
                			mContacts.add(cont);
                		}
            		}
            		
	    			// Checks run in order: at least one recipient, a non-blank message, every
	    			// number valid, and finally the schedule at least five minutes ahead.
	    			if(mContacts.size() == 0)
	    			{
	    				sendOmnitureError("Transaction", null, getString(R.string.send_sel_contact), "Send free SMSs Form", "Send free SMSs (transaction)");
	    				
	    				showMessageDialog(getString(R.string.send_sel_contact));
	    			}
	    			else if(mMessageEditText.getText().toString().trim().length() < 1)
	    			{
	    				sendOmnitureError("Transaction", null, getString(R.string.send_enter_message), "Send free SMSs Form", "Send free SMSs (transaction)");
	    				
	    				showMessageDialog(getString(R.string.send_enter_message));
	    			}
	    			else
	    			{
	    				if(mbtnLater.getContentDescription() == null)
	    				{
	    					mDate = null;
        					mHour = null;
        					mMinute = null;
	    				}
	    				else
	    				{
	    					// The content description is expected as "dd/MM/yyyy kk:mm", where kk
	    					// is the hour of day from 1 to 24.
	    					SimpleDateFormat vSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy kk:mm");
	        				
	        				try 
	        				{      				    
	        				    vDate.setTime(vSimpleDateFormat.parse(mbtnLater.getContentDescription().toString()));
	        				    mHour = String.valueOf(vDate.get(Calendar.HOUR_OF_DAY));
	        					mMinute = String.valueOf(vDate.get(Calendar.MINUTE));
	        					// Calendar.MONTH is zero-based, hence the +1 when building mDate.
	        					mDate = vDate.get(Calendar.DAY_OF_MONTH) + "/" + (vDate.get(Calendar.MONTH) + 1) + "/" + vDate.get(Calendar.YEAR);
	        				} 
	        				catch (ParseException e){}
	    				}
	    				
	    				// Once one number fails, numFailed stays true and no later numbers are
	    				// appended, so a single invalid recipient blocks the whole send.
	    				boolean numFailed = false;
	    				
	    				mSendRecipients = "";
	    				
	    				for(int i = 0; i < mContacts.size(); i++)
	    				{
	    					String numb = getFormattedNumber(mContacts.get(i).getNumber());
	    					
	    					if(numb.length() != 10) 
		            		{
		            			numFailed = true;
		            		}
	    					
	    					if(numFailed == false)
		            		{
		            			mSendRecipients = mSendRecipients + numb + "|";
		            		}
	    				}
		    			
		        		// Any valid recipient adds at least ten digits plus "|", so a length under
		        		// 2 means nothing usable was collected.
		        		if(mSendRecipients.trim().length() < 2 || numFailed == true)
		        		{
		        			sendOmnitureError("Transaction", null, getString(R.string.error_message_invalid_msisdn), "Send free SMSs Form", "Send free SMSs (transaction)");
		        			
		        			showMessageDialog(getResources().getString(R.string.error_message_invalid_msisdn));
		        		}
		        		else
		        		{
		        			if(mDate != null)
		        			{
		        				Calendar vNow = Calendar.getInstance();
		        				
		        				// Integer division truncates, so a time 4 minutes 59 seconds ahead
		        				// gives 4 and is rejected, as is any past time, which gives a
		        				// negative value.
		        				long delta = vDate.getTimeInMillis() - vNow.getTimeInMillis();
		        				long vMinutes = (delta / 1000) / 60;
		        				
		        				if(vMinutes < 5)
		        				{
		        					sendOmnitureError("Transaction", null, getString(R.string.sms_invalid_time), "Send free SMSs Form", "Send free SMSs (transaction)");
		        					
		        					showMessageDialog(getResources().getString(R.string.sms_invalid_time));
		        				}
		        				else
		        				{
		        					doSend();
		        				}
		        			}
		        			else
		        			{
		        				doSend();
		        			}
		        		}
	    			}
            	}
            	else
            	{
            		showMessageDialog(getString(R.string.error_message_invalid_msisdn));
            	}
       		 
            }
        });
		
		if(MyBrivevikApplication.getInstance().getSmsOutDTO() == null)
        {
			showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(MyBrivevikApplication.getInstance().getStoredMsisdn())),  getString(R.string.send_sms));
			new GetRemainingSmsTask().execute();
        }
		else
		{
			mSmsOutDTO = MyBrivevikApplication.getInstance().getSmsOutDTO();
			populateData(mSmsOutDTO);
		}
        }
		
		applyVodafoneFont(getWindow().getDecorView());
    }

	/**
	 * Precondition: mSendRecipients is non-empty and ends in "|", which the Send handler
	 * guarantees before calling here.
	 */
	private void doSend()
	{
		// drop the trailing "|" separator
		mSendRecipients = mSendRecipients.substring(0, mSendRecipients.length() -1);
		
		showProgressDialog(getString(R.string.sending),  getString(R.string.send_sms));
		
		new SendSmsTask().execute();
	}
	
	/**
	 * A picked contact only fills the number field and switches to add mode; it joins the list
	 * when the user taps add or Send.
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    switch (requestCode) 
	    { 
		    case PICK_CONTACT_REQUEST:
		        if (resultCode == RESULT_OK) 
		        {
		        	Uri contactUri = data.getData();
		        	
		            String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME };
		
		            // Perform the query on the contact to get the NUMBER column
		            Cursor cursor = null;
		            
		            try
					{
		            	// The query may return null, and the cursor is closed in the finally block
		            	// on every path.
		            	cursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);
			            
			            if(cursor != null)
			    		{
			    			 if(cursor.getCount() > 0)
			    			 {
			    				 cursor.moveToFirst();
				
					            // Retrieve the phone number from the NUMBER column
					            int columnNum = cursor.getColumnIndex(Phone.NUMBER);
					            String number = cursor.getString(columnNum);
					
					            if(number != null)
					            {
					            	medtToNumber.setText(getFormattedNumber(number));
					            	mimgContact.setImageResource(R.drawable.add);
					            	mblnAdd = true;
					            }
					            else
					            {
					            	showMessageDialog(getResources().getString(R.string.error_msg_valid_number));
					            }
					            
					            // Redraws the list even though the list is unchanged here, which
					            // also re-applies the dedupe and validity filter.
					            buildContacts();
			    			 }
			    		}
					}
					finally
					{
						if(cursor != null)
						{
							cursor.close();   
						}
					}
		        }
	    }
	}
	
	/**
	 * Rebuilds every recipient row. Along the way it removes later entries with the same stored
	 * number string (compared ignoring case, before formatting) and entries whose formatted number
	 * is not 10 characters. Indexes are stepped back after each removal so that no element is
	 * skipped.
	 */
	private void buildContacts()
	{
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mlinNumbers.removeAllViews();
		
		for(int i =0; i < mContacts.size(); i++)
		{
			MyContact contact = mContacts.get(i);
			
			// remove later duplicates of this number
			for(int j = i+1; j < mContacts.size(); j++)
			{
				if(mContacts.get(j).getNumber().equalsIgnoreCase(contact.getNumber()))
				{
					mContacts.remove(j);
					j--;
				}
			}
			
			if(getFormattedNumber(contact.getNumber()).length() != 10)
			{
				mContacts.remove(i);
				i--;
			}
			else
			{
				View v = vi.inflate(R.layout.contact_with_del, null);
					
				LinearLayout linLine = (LinearLayout)v.findViewById(R.id.linLine);
					
				// Only the first row keeps its divider line visible.
				if(i > 0)
				{
					linLine.setVisibility(View.INVISIBLE);
				}
				
				ImageView image = (ImageView)v.findViewById(R.id.imageView1);
				
				TextView name = (TextView)v.findViewById(R.id.textView1);
				TextView num = (TextView)v.findViewById(R.id.textView2);
				final ImageView del = (ImageView)v.findViewById(R.id.imageView3);
				
				// Tag holds the row's list index; each delete rebuilds all rows, so the stored
				// indexes always match the current list.
				del.setTag(Integer.valueOf(i));
				
				name.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
				num.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
				
				del.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v) 
                    {
                    	int inx = Integer.parseInt(del.getTag().toString());
                    	
                    	mContacts.remove(inx);
                    	buildContacts();
                    }
                });
				
				if(contact != null)
				{
					if(contact.getImage() != null)
					{
						// The photo is loaded from the contact URI that getContact kept only when
						// a photo stream existed.
						InputStream input = Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contact.getImage());
						
						if(input != null)
						{
							image.setImageBitmap(BitmapFactory.decodeStream(input));
							try { input.close(); } catch (IOException e) { }
						}
					}
					
					name.setText(contact.getName());
					num.setText(contact.getNumber());
					
					mlinNumbers.addView(v);
				}
			}
			
		}
		
		mlinNumbers.invalidate();
	}
	
/**
 * Looks the number up with PhoneLookup and takes the first match's name and id. It keeps the
 * contact URI only if a photo stream opens for it; with no match, the number serves as both name
 * and number.
 */
private MyContact getContact(String number)
{
	String contactId = "";
	ContentResolver contentResolver = mContext.getContentResolver();
	String name = "";
	MyContact contact = null;
	
	String[] projection = new String[] 
    { 
        Contacts.DISPLAY_NAME, Contacts._ID
    };
    
    Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	
	Cursor cursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);
	
	if (cursor.moveToFirst()) 
	{
	    contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
	    
	    name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
	    
	    Uri contactUri2 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
	    
	    InputStream input = Contacts.openContactPhotoInputStream(contentResolver, contactUri2);
	    
	    if(input != null)
	    {
	    	 try { input.close(); } catch (IOException e) { }
	    	 contact = new MyContact(name,number, contactUri2);
	    }
	    else
	    {
	    	contact = new MyContact(name,number, null);
	    }
	}
	
	if(contact == null)
	{
		contact = new MyContact(number,number, null);
	}
	
	return contact;
}
	
	/**
	 * Leaves add mode before opening the picker; filtering on the phone content type makes the
	 * returned URI a phone row that has the NUMBER column queried in onActivityResult.
	 */
	private void pickContact()
	{
		mimgContact.setImageResource(R.drawable.icon_search_contacts);
		mblnAdd = false;
		
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
		startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
	}
	
	/**
	 * Fetches the remaining-SMS total off the UI thread; any exception is swallowed and returns
	 * null, which onPostExecute treats as a lost session.
	 */
	private class GetRemainingSmsTask extends AsyncTask<String, String, SendSmsResultOutDTO> 
	{
      protected SendSmsResultOutDTO doInBackground(String... uri) 
      {
    	  SendSmsResultOutDTO vSmsOutDTO = null;
    	  try
    	  {
	    	  SmsDAO vSmsDAO = new SmsDAO();
	    	  vSmsOutDTO = vSmsDAO.getRemainingSmsTotal(mContext);
    	  }
    	  catch(Exception ex)
    	  {}
      
    	  return vSmsOutDTO;
      }

      protected void onPostExecute(SendSmsResultOutDTO pSmsOutDTO) 
      {
    	  // Skips all UI work if the activity is already closing.
    	  if(!isFinishing())
	      {
    		  stopRefreshing();
    		  
    		  mSmsOutDTO = pSmsOutDTO;
    		  // On success the view is filled and the progress dialog closed; on a server error
    		  // its message is shown and OK closes this screen, going to login only when the
    		  // message equals the please_login string.
    		  if (pSmsOutDTO != null && pSmsOutDTO.isSuccessfull()) 
    		  {
    			  populateData(pSmsOutDTO); 
    			  
    			  stopProgressDialog();
    		  } 
    		  else if (pSmsOutDTO != null)  
    		  {
    			  try
    			  {
    				  sendOmnitureError("Transaction", null, pSmsOutDTO.getMessages().getMessage(), "Send free SMSs Form", "Send free SMSs (transaction)");
    				  
    				  stopProgressDialog();
    				  
    				  showMessageDialog(pSmsOutDTO.getMessages().getMessage(), getString(R.string.ok),
     						 new OnClickListener() 
    			  {
    			         public void onClick(View v) 
    			         {
    			        	 if(mSmsOutDTO.getMessages().getMessage() != null && mSmsOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login)))
						 	 {
    			        		 Bundle bun = new Bundle();
    			        		 bun.putBoolean("Forced", true);
    			        		 bun.putString("Name", "send_sms");
    			        			
    			        		 Intent intent = getTheIntent("login_logout");
    			        		 intent.putExtras(bun);
    			        		 startTheActivity(intent);
    			        		
    			        		 finish();
    			        		 stopMessageDialog(); 
						 	 }
						 	 else
						 	 {
						 		finish();
						 	    stopMessageDialog();
						 	 }
    			         }
    			  });
    			  }
    			  catch(Exception ex)
    			  {}
    		  } 
    		  else 
    		  {
    			  try
    			  {
    				  sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Send free SMSs Form", "Send free SMSs (transaction)");
    				  
    				  stopProgressDialog();
    				  
    				  // A null result marks the user as logged out and forces a new login when OK
    				  // is tapped.
    				  MyBrivevikApplication.getInstance().setLoggedIn(false);
    				  
    				  showMessageDialog(getString(R.string.please_re_login), getString(R.string.ok),
      						 new OnClickListener() 
    			  {
    			         public void onClick(View v) 
    			         {
    			        	 Bundle bun = new Bundle();
    		        		 bun.putBoolean("Forced", true);
    		        		 bun.putString("Name", "send_sms");
    		        			
    		        		 Intent intent = getTheIntent("login_logout");
    		        		 intent.putExtras(bun);
    		        		 startTheActivity(intent);
    		        		
    		        		 finish();
    		        		 stopMessageDialog(); 
    			         }
    			  });
    			  }
    			  catch(Exception ex)
    			  {}
    		  }
	      }
      }
  }
	
	/**
	 * Sends the message with the fields prepared on the UI thread. mDate is converted from
	 * day/month/year to MM/dd/yyyy, so day 5 of month 3 becomes "03/05/" followed by the year; a
	 * null mDate passes a null date for an immediate send.
	 */
	private class SendSmsTask extends AsyncTask<String, String, SendSmsResultOutDTO> 
	{
		protected SendSmsResultOutDTO doInBackground(String... uri) 
		{
			SendSmsResultOutDTO vSendSmsResultOutDTO = null;
			try
			{
				SimpleDateFormat vSendingDateFormat = new SimpleDateFormat("MM/dd/yyyy");
          	    SimpleDateFormat vDateFormat = new SimpleDateFormat("dd/MM/yyyy");
          	    String vSendingDate = null;
          	    
          	  if (mDate != null)  
              { 
          		vSendingDate = vSendingDateFormat.format(vDateFormat.parse(mDate));
              }
          	    
  				SmsDAO vSmsDAO = new SmsDAO();
  				vSendSmsResultOutDTO = vSmsDAO.sendSms(mContext, mSendRecipients, mMessageEditText.getText().toString(), vSendingDate, mHour, mMinute);
			}
			catch(Exception ex)
			{}

	      	return vSendSmsResultOutDTO;
		}

	      /**
	       * The recipients, number and message are cleared whatever the outcome, so a failed send
	       * must be re-entered.
	       */
	      protected void onPostExecute(final SendSmsResultOutDTO pSendSmsResultOutDTO) 
	      {
	    	  if(!isFinishing())
		      {
	    		  stopRefreshing();
	    		  
	    		  stopProgressDialog();
	    		  
	    		  mblnAdd = false;
	    		  
				mContacts.clear();
        		mSendRecipients = "";
        		medtToNumber.setText("");
        		mMessageEditText.setText("");
        		buildContacts();
        		
        		ScrollView vScrollView = (ScrollView)findViewById(R.id.scroll1);
        		vScrollView.scrollTo(0, 0);
	    		  
	    		  if (pSendSmsResultOutDTO != null && pSendSmsResultOutDTO.isSuccessfull()) 
	    		  {
	    			  // On success the application's cached result gets the new remaining count
	    			  // and message, so the count is already current when this screen is reopened.
	    			  SendSmsResultOutDTO pSmsOutDTO = MyBrivevikApplication.getInstance().getSmsOutDTO();
	    			  
	    			  pSmsOutDTO.setRemainingSms(pSendSmsResultOutDTO.getRemainingSms());
	    			  pSmsOutDTO.setRemainingSmsMessage(pSendSmsResultOutDTO.getRemainingSmsMessage());
	    			  
	    			  MyBrivevikApplication.getInstance().setSmsOutDTO(pSmsOutDTO);
	    			    
				      mtxtWhen.setText("");
				      mtxtWhen.setVisibility(View.GONE);
				      
				      if(Build.VERSION.SDK_INT < 16)
				        {
				        	mbtnLater.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
				            mbtnNow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_purple_no_corners));
				        }
				        else
				        {
				        	mbtnLater.setBackground(getResources().getDrawable(R.drawable.button_light_gray_no_corners));
				            mbtnNow.setBackground(getResources().getDrawable(R.drawable.button_purple_no_corners));
				        }
				      
				      mbtnLater.setTextColor(Color.BLACK);
				        mbtnNow.setTextColor(Color.WHITE);
				        
				      mbtnLater.invalidate();
				      mbtnNow.invalidate();
				      
				      mblnAdd = false;
					    
				      // Back to "now": clear the stored send time.
				      mbtnLater.setContentDescription(null);
				      
				      trackPageEnd(mContext, "Transaction", "Send free SMSs Form", "Send free SMSs (transaction)");
				      
	    			  showMessageDialog(pSendSmsResultOutDTO.getMessages().getMessage(), getString(R.string.ok),
       					 new OnClickListener() 
	    			  	{
			    			 public void onClick(View v) 
			    			 {
			    			    stopMessageDialog();
			    			    
			    			    if(mtxtSmsRemaining != null)
			    			    {
			    			    	// The remaining-count label is updated only after the user
			    			    	// dismisses the success dialog.
			    			    	mtxtSmsRemaining.setText(pSendSmsResultOutDTO.getRemainingSms());
			    			    }
			    			 }
         			  });
	    		  } 
	    		  else if (pSendSmsResultOutDTO != null)  
	    		  {
	    			  //// error message
	    			  try
	    			  {
	    				  mContacts.clear();
	    				  buildContacts();
	    				   
	    				  sendOmnitureError("Transaction", null, pSendSmsResultOutDTO.getMessages().getMessage(), "Send free SMSs Form", "Send free SMSs (transaction)");
	    				  
	    				  showMessageDialog(pSendSmsResultOutDTO.getMessages().getMessage());
	    			  }
	    			  catch(Exception ex)
	    			  {}
	    		  } 
	    		  else 
	    		  {
	    			  try
	    			  {
	    				  sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Send free SMSs Form", "Send free SMSs (transaction)");
	    				  
	    				  showMessageDialog(getString(R.string.err_unknown));
	    			  }
	    			  catch(Exception ex)
	    			  {}
	    		  }
		      }
	      }
}
	
	/**
	 * Makes the form visible and shows the remaining-SMS text from the given result.
	 */
	private void populateData(SendSmsResultOutDTO tSmsOutDTO)
    {
		((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		
		if(mtxtSmsRemaining != null)
		{
			mtxtSmsRemaining.setText(tSmsOutDTO.getRemainingSms());
		}
		
		applyVodafoneFont(getWindow().getDecorView());
     }

	/**
	 * Number clicks from the base class do nothing on this screen.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh)
	{
		
	}
	
	 /**
	  * The toolbar is set up again on every resume, not only in onCreate.
	  */
	 @Override
		public void onResume()
		{
			super.onResume();
			setUpToolbar(getWindow().getDecorView());
		}
}
