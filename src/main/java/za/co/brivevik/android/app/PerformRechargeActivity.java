/*
 * Lets a logged-in user top up a prepaid number with a voucher PIN. The form checks the target
 * number and the PIN, asks for confirmation, and then shows a spinner; showing the spinner starts
 * a background thread that calls the recharge DAO. The thread hands either the result DTO or the
 * caught exception to a handler on the UI thread. That handler closes the spinner and chooses the
 * outcome: a return to login, an error alert, or a revenue event. A contact-search dialog can fill
 * the number field, and mRechargeInfoDTO is the request shared by the click listener, the dialog
 * callbacks and the thread.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.RechargeDAO;
import za.co.brivevik.android.app.dto.recharge.PerformRechargeResultOutDTO;
import za.co.brivevik.android.app.dto.recharge.RechargeInfoDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class PerformRechargeActivity extends LoggedInActivity{

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog, so the
     * two must stay distinct.
     */
    private static final int PERFORM_RECHARGE_PROGRESS_DIALOG = 2;
    private static final int SEARCH_CONTACT_DIALOG = 3;
    private ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread, where dialogs and toasts may be touched.
	 */
	private PerformRechargeHandler vPerformRechargeHandler = new PerformRechargeHandler(this);
	private PerformRechargeThread vPerformRechargeThread;
    /**
     * Built by the recharge button listener and read later by onPrepareDialog and the worker
     * thread; each confirmed request replaces the previous one.
     */
    private RechargeInfoDTO mRechargeInfoDTO;
	private Context mContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.prepaid_recharge_page);

        ((TextView)findViewById(R.id.prepaid_recharge_heading)).setText(getIntent().getExtras().getString("header"));
		updatePageNavigation("recharge");

		sendOmniture("Transaction");
		
        VSPUser vspUser = BrivevikApplication.getInstance().getVspUser();

        // Prefilled with the user's own number, so by default the user recharges themselves; the
        // field can be edited or filled from the contact search.
        final EditText sourceMsisdnTextView = (EditText) findViewById(R.id.prepaid_recharge_msisdn);
        sourceMsisdnTextView.setText(vspUser.getMsisdn());

        final EditText vVoucherNumber = (EditText) findViewById(R.id.prepaid_recharge_voucher_number);
        vVoucherNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        Button buyNowButton = (Button) findViewById(R.id.prepaid_recharge_recharge_now_button);
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String targetMsisdn = sourceMsisdnTextView.getText().toString();
                // A number is accepted only as 10 characters starting with 0, e.g. "0821234567";
                // "+27821234567" fails here and gets the invalid-number toast.
                if(targetMsisdn.startsWith("0") && targetMsisdn.length() == 10){
					String vVoucherNumberString = vVoucherNumber.getText().toString();
					if(vVoucherNumber != null && vVoucherNumber.length() != 0){
	                    mRechargeInfoDTO = new RechargeInfoDTO();
	                    // The source is always the logged-in user's number, even when a different
	                    // target is typed.
	                    mRechargeInfoDTO.setSourceMsisdn(vspUser.getMsisdn());
	                    mRechargeInfoDTO.setTargetMsisdn(targetMsisdn);
	                    mRechargeInfoDTO.setVoucherNumber(vVoucherNumberString);
	                    mRechargeInfoDTO.setVoucherType("R");

	                    //  Alert user for confirmation
	                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            switch (which){
	                            case DialogInterface.BUTTON_POSITIVE:
	                                dialog.dismiss();
	                                // Showing the progress dialog is what starts the recharge,
	                                // because onPrepareDialog launches the worker thread each time
	                                // this dialog is shown.
	                                PerformRechargeActivity.this.showDialog(PERFORM_RECHARGE_PROGRESS_DIALOG);
	                                break;

	                            case DialogInterface.BUTTON_NEGATIVE:
	                                dialog.dismiss();
	                                break;
	                            }
	                        }
	                    };

	                    String vMessage = "Are you sure you want to recharge " + mRechargeInfoDTO.getTargetMsisdn() +
	                            " with recharge PIN number '" + mRechargeInfoDTO.getVoucherNumber() + "'?";
	                    // The recharge PIN is not sent to analytics
	                    sendOmnitureError("Transaction", null, "Are you sure you want to recharge " + mRechargeInfoDTO.getTargetMsisdn() + "?");
	                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	                    builder.setMessage(vMessage).setPositiveButton("Yes", dialogClickListener)
	                        .setNegativeButton("No", dialogClickListener).show();
				}else{
					sendOmnitureError("Transaction", null, getResources().getString(R.string.perform_recharge_invalid_voucher));
					Toast.makeText(mContext, getResources().getString(R.string.perform_recharge_invalid_voucher), Toast.LENGTH_LONG).show();
				}
                }else{
                	sendOmnitureError("Transaction", null, getResources().getString(R.string.perform_recharge_invalid_msisdn));
                	Toast.makeText(mContext, getResources().getString(R.string.perform_recharge_invalid_msisdn), Toast.LENGTH_LONG).show();
                }
            }

        });

		Button lookupContactsButton = (Button) findViewById(R.id.perform_recharge_contact_lookup);
        lookupContactsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View pV) {
			    showDialog(SEARCH_CONTACT_DIALOG);
			}
		});
	
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case PERFORM_RECHARGE_PROGRESS_DIALOG:
            // The framework builds this once per id; later showDialog calls reuse it and only run
            // onPrepareDialog again.
            progressDialog = new ProgressDialog(this);
            // Touching outside does not close the spinner; the handler dismisses it when the
            // thread reports back.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.progress_msg_processing));
            dialog = progressDialog;
            break;

        case SEARCH_CONTACT_DIALOG:
		    dialog = new Dialog(this);
		    dialog.setContentView(R.layout.search_contact_dialog);
		    dialog.setTitle("Contact");
		    Button vSearchButton = (Button)dialog.findViewById(R.id.search_contact_button);
		    // A final copy lets the anonymous listener read the dialog's search field and pass the
		    // dialog on to searchContact.
		    final Dialog dialog1 = dialog;
		    vSearchButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View pV) {
				    EditText vEditText = (EditText)dialog1.findViewById(R.id.search_contact_edittext);
				    String vSearchString = vEditText.getText().toString();
				    searchContact(vSearchString, dialog1);
				    // Hides the keyboard after each search so the result list underneath is
				    // visible.
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(vEditText.getWindowToken(), 0);
				}});
		    dialog.show();
			break;

        default:
            dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
        case PERFORM_RECHARGE_PROGRESS_DIALOG:
            // Starts the worker only when a request exists; a new thread is created on every
            // showing, so each confirmation sends one recharge.
            if (mRechargeInfoDTO != null) {
                vPerformRechargeThread = new PerformRechargeThread(vPerformRechargeHandler);
                vPerformRechargeThread.start();
            }
            break;
        }
    }

    /**
     * Lists contacts whose display name contains the search text, ignoring case, with each of
     * their phone numbers as a tappable row. Tapping a number normalizes it into the recharge
     * number field and closes the dialog. The method always returns null; its results are placed
     * in the dialog layout.
     */
    protected String searchContact(String pSearchString, final Dialog pDialog) {
	    ContentResolver vContentResolver = getContentResolver();
	    Cursor cur = vContentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "");
	    LinearLayout vLinearLayout = (LinearLayout)pDialog.findViewById(R.id.search_contact_linnear_layout);
	    // Clears the rows from the previous search so repeated searches don't stack up.
	    vLinearLayout.removeAllViews();

	    // The no-contacts toast appears only when the contacts table has no rows at all; a search
	    // that matches nothing just leaves the list empty.
	    if (cur.getCount() > 0) {
	    	while (cur.moveToNext()) {
	    		String id = cur.getString( cur.getColumnIndex( ContactsContract.Contacts._ID ) );
	    		final String name = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));

	    		// An empty search string matches every named contact, since every string contains
	    		// the empty string.
	    		if(name != null && name.toUpperCase().contains(pSearchString.toUpperCase())){
		    		// HAS_PHONE_NUMBER is read as text and parsed; a contact without a number is
		    		// left out entirely, name included.
		    		if ( Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0 ) {
		    			TextView vNameTextView = new TextView(this);
		    			vNameTextView.setText(name);
		    			vNameTextView.setTypeface(null, Typeface.BOLD);
		    			vNameTextView.setTextColor(Color.parseColor("#ffffff"));
		    			vLinearLayout.addView(vNameTextView);

		    			// A second query for each matching contact fetches all its phone rows by
		    			// contact id, so a contact with two numbers gets two tappable rows under
		    			// one name.
		    			Cursor pCur = vContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
		    					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

		    			while (pCur.moveToNext() ) {
		    				String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

		    				final TextView vNumberTextView = new TextView(this);
		    				vNumberTextView.setText(phone);
		    				vNumberTextView.setClickable(true);
		    				vNumberTextView.setOnClickListener(new View.OnClickListener(){
		    					@Override
		    					public void onClick(View pV) {
		    						EditText vMsisdn = (EditText)findViewById(R.id.prepaid_recharge_msisdn);
		    						String vSearchedMsisdn = vNumberTextView.getText().toString();
		    						// Turns an international number into local form: "+27 82 123
		    						// 4567" becomes "0 82 123 4567" and then, once spaces are
		    						// removed, "0821234567", which passes the 10-character check.
		    						if(vSearchedMsisdn.contains("+27")){
		    							vSearchedMsisdn = vSearchedMsisdn.replace("+27", "0");
		    						}
		    						vMsisdn.setText(vSearchedMsisdn.replace(" ", ""));
							    	pDialog.dismiss();
		    					}});
		    				vLinearLayout.addView(vNumberTextView);
		    			}
		    			pCur.close();
		    		}
	    		}
	    	}
				}else{
		    		sendOmnitureError("Transaction", null, "No contacts found for search string " + pSearchString);
	    	Toast.makeText(mContext, "No contacts found for search string " + pSearchString, Toast.LENGTH_LONG).show();				
				}
	    	cur.close();
	    	return null;
	}

	/**
	 * Opens the terms page, passing this page's header as parentHeader and "Recharge" as the
	 * origin.
	 */
	public void showTerms(View pView){
		Intent intent = new Intent(this, TermsAndConditionsActivity.class);
		intent.putExtra("header", "Terms and conditions");
		intent.putExtra("parentHeader", getIntent().getExtras().getString("header"));
		intent.putExtra("from", "Recharge");
		startActivity(intent);
	}
	
	@Override
    public void onBackPressed() {
    	// Back always leads to the home screen: this activity finishes and HomeActivity is
    	// started, instead of returning to whatever screen came before.
    	finish();

    	Intent intent = new Intent(this, HomeActivity.class);
    	startActivity(intent);
    }
	
    /**
     * Runs the perform recharge using {@link RechargeDAO}.
     */
    private class PerformRechargeThread extends Thread {
        private Handler handler;
        PerformRechargeThread(Handler h) {
            handler = h;
        }

        @Override
        public void run() {
            // The message is obtained before the call so that its obj can carry either outcome.
            Message message = handler.obtainMessage();

            try {
                RechargeDAO vRechargeDAO = new RechargeDAO();
                PerformRechargeResultOutDTO vPerformRechargeResultOutDTO = vRechargeDAO.performRecharge(
                				mContext,
                				mRechargeInfoDTO.getSourceMsisdn(),
                				mRechargeInfoDTO.getTargetMsisdn(),
                				mRechargeInfoDTO.getVoucherType(),
                				mRechargeInfoDTO.getVoucherNumber());
                message.obj = vPerformRechargeResultOutDTO;
            } catch (Exception e) {
            	// Any exception, including the timeout and invalid-token kinds, is logged and
            	// reported and then passed back as the message object instead of being thrown,
            	// leaving the reaction to the handler.
            	sendOmnitureError("Transaction", null, e.getMessage());
                Log.e(PerformRechargeActivity.class.getName(), e.getMessage(), e);
                message.obj = e;
            }
            handler.sendMessage(message);
        }
    }
	
	/**
     * Processes message from
     * {@link PerformRechargeThread}.
     */
    private class PerformRechargeHandler extends Handler {
        private Context context;

		private PerformRechargeHandler(Context context) {
			this.context = context;
		}

		@Override
        public void handleMessage(Message msg) {

			try {
				// If the spinner cannot be dismissed, the result is dropped without telling the
				// user anything.
				dismissDialog(PERFORM_RECHARGE_PROGRESS_DIALOG);
			} catch (Exception ex) {
				return;
			}

			// The two specific exception types are tested before the general Exception branch,
			// which would otherwise catch them.
			if (msg.obj instanceof TimeoutException) {
				TimeoutException exception = (TimeoutException) msg.obj;
				sendOmnitureError("Transaction", null, exception.getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				// Timeout and invalid token both clear the stored token and send the user to
				// login; only the timeout case shows its message.
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(PerformRechargeActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				InvalidTokenException exception = (InvalidTokenException) msg.obj;
				sendOmnitureError("Transaction", null, exception.getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(PerformRechargeActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				Exception exception = (Exception) msg.obj;
				sendOmnitureError("Transaction", null, exception.getMessage());
				(new AlertDialog.Builder(context))
					.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
					.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
			} else {
				// Anything that is not an exception is treated as the DAO's result DTO.
				PerformRechargeResultOutDTO vPerformRechargeResultOutDTO = (PerformRechargeResultOutDTO)msg.obj;
				if(vPerformRechargeResultOutDTO.isSuccessfull()){
					// Success shows nothing on screen here; it only reports a semicolon-separated
					// revenue string, e.g. a voucher value of 29 gives ";RECHARGE;1;29".
					sendOmnitureRevenue(";" + "RECHARGE" + ";" + "1" + ";" + vPerformRechargeResultOutDTO.getVoucherValue(), "Once-Off");
				}else{
					// On failure, the result's user message is both reported to analytics and
					// shown in an alert.
					sendOmnitureError("Transaction", null, vPerformRechargeResultOutDTO.getUserMessages().getMessage());
					(new AlertDialog.Builder(context))
							.setMessage(vPerformRechargeResultOutDTO.getUserMessages().getMessage())
							.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
				}
			}
        }
    }
}
