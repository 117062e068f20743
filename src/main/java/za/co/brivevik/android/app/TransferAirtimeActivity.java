/*
 * Moves airtime from one of the user's numbers to another number. On creation it picks the source
 * number from the linked-number spinner or the single user number, wires up the transfer, contact
 * lookup and terms actions, and then shows a progress dialog whose preparation starts a background
 * thread to fetch the allowed transfer limits. Each background thread puts either a result object
 * or an exception into a Message for its own Handler. That handler dismisses the matching progress
 * dialog on the UI thread and branches on the object's type. The limits stored by the first
 * handler bound the amount check in the transfer button, and a confirmed transfer uses the same
 * dialog, thread and handler pattern to submit it and then return to the home screen.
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import za.co.brivevik.android.app.dao.TransferDAO;
import za.co.brivevik.android.app.dto.transfer.PerformServiceOperationOutDTO;
import za.co.brivevik.android.app.dto.transfer.TransferServicesOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class TransferAirtimeActivity extends LoggedInActivity {

	// The processing dialog
	private ProgressDialog progressDialog;

	// Dialog identifiers
	private static final int PROVISIONING_PROGRESS_DIALOG = 1;
	/**
	 * Each id is passed to the managed showDialog, onCreateDialog and onPrepareDialog calls, and
	 * the two progress ids also decide in onPrepareDialog which background thread is started.
	 */
	private static final int PERFORM_TRANSFER_PROGRESS_DIALOG = 2;
	private static final int SEARCH_CONTACT_DIALOG = 3;

	// Values from / for controls
	private String amount;
	/**
	 * Set by the transfer button before its format check. The transfer thread is started only
	 * while it is non-null, and it sends this value as the destination.
	 */
	private String targetMsisdn;
	/**
	 * The activity itself, kept so that toasts and dialogs built inside anonymous listeners get a
	 * context, since this there refers to the listener.
	 */
	private Context mContext;

	// Handler
	private GetProvisioningsHandler vGetProvisioningsHandler = new GetProvisioningsHandler(
			this);

	// Thread
	private GetProvisioningTransfersThread vGetProvisioningTransfersThread;

	/**
	 * The source number. The provisioning thread compares it with the current user's number to
	 * decide whether to switch user, the confirmation text shows it, and the transfer thread sends
	 * it as the source.
	 */
	private String mNumberSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_airtime_page);
		updatePageNavigation("transfer airtime");

		sendOmniture("Transaction");
		
		mContext = this;

		// Load and set the header
		TextView headingTextView = (TextView) findViewById(R.id.transfer_airtime_heading);
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this line would throw. The same header is later forwarded as parentHeader to the terms
		// page.
		headingTextView.setText(this.getIntent().getExtras().getString("header"));

		// Underline the web page link
		TextView termsLink = (TextView) findViewById(R.id.transfer_airtime_view_terms_link);
		SpannableString content = new SpannableString(termsLink.getText());
		// Spanning from 0 to the full length underlines every character of the text already set in
		// the layout, so only its style changes.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		termsLink.setText(content);

		// Get the VSP User
		VSPUser vVSPUser = BrivevikApplication.getInstance().getVspUser();

		// Retrieve the linked MSISDN's
		@SuppressWarnings("unchecked")
		final ArrayList<String> vLinkedMsisdnsCollection = (ArrayList<String>) BrivevikApplication.getInstance().getLinkedUsers();

		// If the collection containing linked MSISDN's is available
		if (vLinkedMsisdnsCollection != null) {
			
			// mNumberSelected starts as the current user's number only when that differs from
			// getMAHMsisdn(). Otherwise it stays null until a spinner selection sets it. Without
			// linked users it is set to the current user's number below.
			if(!(BrivevikApplication.getInstance().getVspUser().getMsisdn().equals(BrivevikApplication.getInstance().getMAHMsisdn()))) {
				mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
			}

			// Display the spinner control
			final Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.transfer_airtime_msisdn_spinner);

			// Create array adapter and apply the defined drop-down items
			final String[] vLinkedMsisdns = vLinkedMsisdnsCollection
					.toArray(new String[vLinkedMsisdnsCollection.size()]);
			// The adapter is built over an array copy of the linked numbers, so the spinner shows
			// them in list order.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(
					this, R.layout.brivevik_spinner_item, vLinkedMsisdns);

			adapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			vLinkedMsisdnsSpinner.setAdapter(adapter);

			// Preselects the entry equal to the current user's number. The loop does not stop at a
			// match, so with duplicate entries the last one wins, and with no match the spinner
			// keeps its first item.
			for (int i = 0; i < vLinkedMsisdns.length; i++) {
				if (vLinkedMsisdns[i].equals(BrivevikApplication.getInstance()
						.getVspUser().getMsisdn())) {
					vLinkedMsisdnsSpinner.setSelection(i);
				}
			}
			vLinkedMsisdnsSpinner.setVisibility(View.VISIBLE);

			// Add the functionality
			vLinkedMsisdnsSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> pArg0,
								View pArg1, int pArg2, long pArg3) {
							// Picking a number stores it and shows the provisioning dialog again,
							// and onPrepareDialog then starts a fresh fetch. That fetch first
							// switches the application's user when the picked number differs from
							// the current one, so the limits match the chosen source.
							mNumberSelected = (String) vLinkedMsisdnsSpinner
									.getSelectedItem();
							showDialog(PROVISIONING_PROGRESS_DIALOG);
						}

						@Override
						public void onNothingSelected(AdapterView<?> pArg0) {
						}
					});

		} else {

			// Find the msisdn, present it and make the control visible
			TextView vMsisdnTextView = (TextView) findViewById(R.id.transfer_airtime_msisdn_textview);
			vMsisdnTextView.setText(vVSPUser.getMsisdn());
			vMsisdnTextView.setVisibility(View.VISIBLE);
			// Without linked numbers the user's own number is the only possible source, so it is
			// both displayed and selected here.
			mNumberSelected = vVSPUser.getMsisdn();
		}

		// Add the click listener for the button
		Button transferNowButton = (Button) findViewById(R.id.transfer_airtime_transfer_now_button);
		// Captured so the confirmation dialog below can use the activity as its context from
		// inside the listener.
		final TransferAirtimeActivity activity = this;
		transferNowButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				
				CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.transfer_airtime_accept_term);
				// Terms must be accepted before any field is read. Otherwise only a short toast
				// appears and targetMsisdn and amount keep their earlier values.
				if(!vTermsConditionsAccept.isChecked()){
					sendOmnitureError("Transaction", null, getResources().getString(R.string.terms_not_accepted));
					Toast.makeText(mContext, getResources().getString(R.string.terms_not_accepted), Toast.LENGTH_SHORT).show();
					
				}else {

					// Get a reference below to the required text input fields
					EditText targetMsisdnEditText = (EditText) findViewById(R.id.transfer_airtime_target_msisdn_edittext);
					targetMsisdn = targetMsisdnEditText.getText().toString();
					// A valid target has exactly ten characters and begins with 0, and parseLong
					// then requires all of them to be digits. For example 0821234567 passes,
					// +27821234567 fails the prefix test, and 082123456a fails the parse.
					if(targetMsisdn.startsWith("0") && targetMsisdn.length() == 10){
						
						try{
							Long.parseLong(targetMsisdn);
						}catch(NumberFormatException e){
							sendOmnitureError("Transaction", null, e.getMessage());
							Toast.makeText(mContext, getResources().getString(R.string.transfer_airtime_invalid_msisdn),
									Toast.LENGTH_LONG).show();
							return;
						}
					}else {
						sendOmnitureError("Transaction", null, getResources().getString(R.string.transfer_airtime_invalid_msisdn));
						Toast.makeText(mContext, getResources().getString(R.string.transfer_airtime_invalid_msisdn),
								Toast.LENGTH_LONG).show();
						return;
					}
					EditText amountEditText = (EditText) findViewById(R.id.transfer_airtime_amount_edittext);
					// The raw text is stored, not the parsed number. The transfer thread sends
					// this text and the success event reports it.
					amount = amountEditText.getText().toString();
	
					// Validate the amount
					double vAmountValue;
					try {
						// Text such as "", "abc" or "R10" throws here. The range test that follows
						// keeps the value only when it is neither below mMinAmount nor above
						// mMaxAmount, so both ends are inclusive. With the defaults 5 and 2000,
						// the values 5 and 2000 pass, while 4.99 and 2000.01 get the range toast.
						vAmountValue = Double.parseDouble(amount);
					} catch (NumberFormatException e) {
						// Show an toast message due to invalid value for the
						// amount
						sendOmnitureError("Transaction", null, e.getMessage());
						Toast.makeText(
								mContext,
								"Please enter an amount between R"
										+ mMinAmount + " and R"
										+ mMaxAmount + ".",
								Toast.LENGTH_LONG).show();
						return;
					}
	
					// Verify if the amount is within the predefined range
					if (!(vAmountValue < mMinAmount) && !(vAmountValue > mMaxAmount)) {
						
						// Create the on-click listeners for the dialog
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// One listener serves both buttons, so which tells them apart. Yes
								// shows the transfer progress dialog, whose preparation starts the
								// transfer thread, and No only closes the confirmation.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									dialog.dismiss();
									showDialog(PERFORM_TRANSFER_PROGRESS_DIALOG);
									break;
	
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								}
							}
						};

						// Show a dialog box with confirmation message
						String vMessage = "Are you sure you want to transfer R"
								+ round(vAmountValue) + " from "
								+ mNumberSelected
								+ " to " + targetMsisdn + "?";
						
						sendOmnitureError("Transaction", null, vMessage);

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(vMessage)
								.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
					} else {
						// Show an toast message due to invalid value for the
						// amount
						sendOmnitureError("Transaction", null, "Please enter an amount between R"
								+ mMinAmount + " and R"
								+ mMaxAmount + ".");
						// The toast states the limits currently held, which stay at the field
						// defaults until the provisioning handler replaces them.
						Toast.makeText(
								mContext,
								"Please enter an amount between R"
										+ mMinAmount + " and R"
										+ mMaxAmount + ".",
								Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});

		// Add the click listener for the search contact button
		Button vSearchContactButton = (Button) findViewById(R.id.airtime_transfer_contact_lookup);
		vSearchContactButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pV) {			
				// The managed dialog for this id is built once and then reused, so earlier results
				// stay listed until the next search clears them.
				showDialog(SEARCH_CONTACT_DIALOG);			
			}
		});

		// Show the progress dialog to make the call for getting the details
		showDialog(PROVISIONING_PROGRESS_DIALOG);
	}

	/**
	 * Opens the web page screen with the "Airtime" link key and passes this screen's header on as
	 * parentHeader. The view argument is not read.
	 */
	public void showTerms(View pView){
		Intent intent = new Intent(this, WebScreenActivity.class);
		intent.putExtra("link", "Airtime");
		intent.putExtra("parentHeader", this.getIntent().getExtras().getString("header"));
		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreateDialog runs only the first time each id is shown. Work that must happen on every
		// showing, such as starting a thread, is done in onPrepareDialog instead.
		switch (id) {
		case PROVISIONING_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			// Touches outside do not close the spinner dialog, so it stays until the matching
			// handler dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.progress_msg_processing));
			return progressDialog;
		case PERFORM_TRANSFER_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.progress_msg_processing));
			return progressDialog;
		case SEARCH_CONTACT_DIALOG:
			// Declared final so the search button's listener can pass it to searchContact, which
			// fills its list and dismisses it when a number is picked.
			final Dialog searchDialog = new Dialog(this);
			searchDialog.setContentView(R.layout.search_contact_dialog);
			searchDialog.setTitle("Contact");
			Button vSearchButton = (Button) searchDialog.findViewById(R.id.search_contact_button);			
			vSearchButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View pV) {
					EditText vEditText = (EditText)searchDialog.findViewById(R.id.search_contact_edittext);
					String vSearchString =vEditText.getText().toString();
					//call search method
					searchContact(vSearchString, searchDialog);
					//hide key board
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      INPUT_METHOD_SERVICE);
						// The edit text's window token identifies the dialog window whose soft
						// keyboard is closed after each search.
						imm.hideSoftInputFromWindow(vEditText.getWindowToken(), 0);
				}
			});
				
			searchDialog.show();
			return searchDialog;
		default:
			return null;
		}
	}

	/**
	 * Lists in the given dialog every contact whose display name contains the search text,
	 * ignoring case, and who has a phone number. Each name is shown in bold, followed by one
	 * clickable line per number. The whole contact table is read and filtered on the calling
	 * thread, and the return value is always null.
	 */
	protected String searchContact(String pSearchString, final Dialog pDialog) {
		ContentResolver vContentResolver = getContentResolver();
		// No selection is passed, so every contact row comes back and all matching happens in the
		// loop. An empty search string matches every contact with a name, since any string
		// contains "".
		Cursor cur = vContentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, "");
		LinearLayout vLinearLayout = (LinearLayout)pDialog.findViewById(R.id.search_contact_linnear_layout);
		//remove all child views from linearlayout
		vLinearLayout.removeAllViews();
		
	    // The no-contacts toast appears only when the contact table is empty. When contacts exist
	    // but none match, the list is simply left empty.
	    if (cur.getCount() > 0) {
	        while (cur.moveToNext()) {
	            String id = cur.getString(cur.getColumnIndex(
	            		ContactsContract.Contacts._ID));
	            String name = cur.getString(cur.getColumnIndex(
	            		ContactsContract.Contacts.DISPLAY_NAME));

	            if(name!=null && name.toUpperCase().contains(pSearchString.toUpperCase())) {
	                // HAS_PHONE_NUMBER is read as a string and parsed, so contacts with 0 are
	                // skipped and no phone query is made for them.
	                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
	                		ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
	                    TextView vNameTextView = new TextView(this);
	                    vNameTextView.setText(name);
	                    vNameTextView.setTypeface(null, Typeface.BOLD);
	                    vNameTextView.setTextColor(Color.parseColor("#ffffff"));
	                    vLinearLayout.addView(vNameTextView);
	                    

	                    // Phone rows are tied to the contact by passing its _ID as the selection
	                    // argument.
	                    Cursor pCur = vContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
	                                   ContactsContract.CommonDataKinds.Phone.CONTACT_ID 
	                                   +" = ?", new String[]{id}, null);
	                    
	                    
	                       while (pCur.moveToNext()) {
	                          String phone = pCur.getString(pCur.getColumnIndex(
	                                            ContactsContract.CommonDataKinds.Phone.NUMBER));	    
	                          final TextView vNumberTextView = new TextView(this);
	                          vNumberTextView.setText(phone);
	                          vNumberTextView.setClickable(true);
	                          
	                          vNumberTextView.setOnClickListener(new View.OnClickListener() {			
	                       		@Override
	                       		public void onClick(View pV) {
	                       			
	                       			EditText amountEditText = (EditText) findViewById(R.id.transfer_airtime_target_msisdn_edittext);
	                       			// The clicked line's own text is read back, and the result is
	                       			// written into the target number field.
	                       			String vSearchedMsisdn = vNumberTextView.getText().toString();
	                       			//check if msisdn contains the +27 country code
	                       			if(vSearchedMsisdn.contains("+27")){
	                       				// Replaces the international prefix with the local 0
	                       				// before spaces are removed. For example, "+27 82 123
	                       				// 4567" becomes "0 82 123 4567" and then "0821234567",
	                       				// which meets the ten-digit rule of the transfer button.
	                       				vSearchedMsisdn = vSearchedMsisdn.replace("+27", "0");
	                       			}
	                       			// Only spaces are stripped, so a number stored with dashes or
	                       			// brackets stays in that form and later fails the digit check.
	                       			amountEditText.setText(vSearchedMsisdn.replace(" ", ""));
	                       			pDialog.dismiss();
	                       		}
	                       	});
	                          
	                          
	                          vLinearLayout.addView(vNumberTextView);
	                       } 
	                       // Each contact's phone cursor is closed after its numbers are listed.
	                       // The contact cursor is closed once below, for both branches.
	                       pCur.close();
	                }
	            }
	        } 
	    }  else {
			sendOmnitureError("Transaction", null, "No contacts found for search string " + pSearchString + ".");
			Toast.makeText(mContext, 
					"No contacts found for search string " + pSearchString + ".", 
					Toast.LENGTH_LONG).show();
		}
		cur.close();
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onPrepareDialog runs on every showDialog call, so each showing of the provisioning
		// dialog starts a new fetch thread and each showing of the transfer dialog starts a new
		// transfer thread.
		switch (id) {
		case PROVISIONING_PROGRESS_DIALOG:
			// Create the required call to retrieve the details
			vGetProvisioningTransfersThread = new GetProvisioningTransfersThread(
					vGetProvisioningsHandler);
			vGetProvisioningTransfersThread.start();
			break;
		case PERFORM_TRANSFER_PROGRESS_DIALOG:
			// Create the required call to perform the airtime transfer
			if (targetMsisdn != null) {
				performAirtimeTransferThread = new PerformAirtimeTransferThread(performAirtimeTransferHandler);
				performAirtimeTransferThread.start();
			}
			break;
		default:
		}
	}

	/**
	 * Fetches the allowed transfer limits in the background without touching any views, and hands
	 * the outcome to the handler as one Message.
	 */
	private class GetProvisioningTransfersThread extends Thread {
		// The handler to be used to push the messages to the caller
		private Handler handler;

		GetProvisioningTransfersThread(Handler h) {
			handler = h;
		}

		public void run() {

			// Get the message object from the handler
			Message message = handler.obtainMessage();

			// The application's user is switched only when a source was chosen and it differs from
			// the current user. With a null selection the fetch runs for the current user. A
			// failed switch sends the exception and skips the fetch.
			if (mNumberSelected != null && !(mNumberSelected.equals(BrivevikApplication.getInstance().getVspUser().getMsisdn()))) {
				try{
					BrivevikApplication.getInstance().changeVspUser(mNumberSelected);
				} catch(TimeoutException e) {
					sendOmnitureError("Query", null, e.getMessage());
					// The handler shows the message and re-directs to the login screen
					message.obj = e;
					handler.sendMessage(message);
					return;
				} catch(Exception e){
					sendOmnitureError("Query", null, e.getMessage());
					Log.e(AccountSummaryActivity.class.getName(), e.getMessage(), e);
					message.obj = e;
					handler.sendMessage(message);
					return;
				}
			}

			try {
				// Create the required DAO object
				TransferDAO vTransferDAO = new TransferDAO();

				// Call the method to obtain the result
				TransferServicesOutDTO vTransferServicesOutDTO = vTransferDAO
						.getAllowedAirtimeTransfers(mContext);
				
				// message.obj holds either this result or the exception set in the catch, which is
				// what the handler's type checks rely on.
				message.obj = vTransferServicesOutDTO;
				
			} catch (Exception e) {

				sendOmnitureError("Transaction", null, e.getMessage());
				
				// Add the exception to the message object
				Log.e(TransferAirtimeActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}

			// Send the message to the caller
			handler.sendMessage(message);
		}
	}

	/**
	 * Created in a field initialiser while the activity is constructed, so it handles its messages
	 * on the main thread, where views and dialogs may be touched.
	 */
	private class GetProvisioningsHandler extends Handler {

		private GetProvisioningsHandler(Context parent) {
			// Assigns the handler's own mContext field declared below, not the activity's field of
			// the same name.
			mContext = parent;
		}

		private Context mContext;

		public void handleMessage(android.os.Message msg) {

			// dismissDialog throws when this dialog is not currently managed by the activity, and
			// the catch then drops the message without any further handling.
			try {
				// Dismiss the dialog
				dismissDialog(PROVISIONING_PROGRESS_DIALOG);
			} catch (Exception ex) {
				return;
			}

			// Verify if an error occurred within the thread
			if (msg.obj instanceof TimeoutException) {

				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				// Re-direct to the login screen
				Intent intent = new Intent(TransferAirtimeActivity.this,
						LoginActivity.class);
				startActivity(intent);

			} else if (msg.obj instanceof InvalidTokenException) {

				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				
				BrivevikApplication.getInstance().invalidateToken();
				// Re-direct to the login screen
				Intent intent = new Intent(TransferAirtimeActivity.this,
						LoginActivity.class);
				startActivity(intent);

			} else if (msg.obj instanceof Exception) {

				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				
				// Build-up the message object to be displayed
				new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(
										R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources()
										.getString(R.string.dialog_ok), null)
						.show();

			} else {

				// Anything that is not an exception is taken to be the result object sent by the
				// fetch thread.
				TransferServicesOutDTO vTransferServicesOutDTO = (TransferServicesOutDTO) msg.obj;

				// Check if the result was successful
				if (vTransferServicesOutDTO.isSuccessfull()) {

					// Verify if the currently selected user is provisioned
					// to perform the requested action
					if ("false".equals(vTransferServicesOutDTO
							.getProvisioned())) {
						
						sendOmnitureError("Transaction", null, vTransferServicesOutDTO.getUserMessages().getMessage());
						
						// Build-up the message object to be displayed
						new AlertDialog.Builder(mContext)
								.setMessage(
										vTransferServicesOutDTO.getUserMessages()
												.getMessage())
								.setNeutralButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface pDialogInterface,
													int pClicked) {
												// Return to the home screen
												Intent localIntent = new Intent(
														TransferAirtimeActivity.this,
														HomeActivity.class);
												// Pressing OK opens the home screen and passes this
												// screen's parentHeader on as its header.
												localIntent
														.putExtra("header", TransferAirtimeActivity.this.getIntent().getExtras().getString("parentHeader"));
												startActivity(localIntent);
											}
										}).show();
					} else {

						TextView vTextView = (TextView) findViewById(R.id.transfer_airtime_other_msg_textview);

						// Set the minimum amount to be allowed (into global
						// variable to be utilised later on)
							if (vTransferServicesOutDTO.getMinAmount() != null && vTransferServicesOutDTO.getMinAmount().length() > 0) {
								// Limits arrive as strings, and any fractional part is cut off
								// before parsing, so "5.50" becomes 5 and "2000.00" becomes 2000.
								// A null or empty value keeps the previous limit, which starts at
								// 5 or 2000.
								if (vTransferServicesOutDTO.getMinAmount().indexOf(".") != -1) {
										mMinAmount = Integer.parseInt(vTransferServicesOutDTO.getMinAmount().substring(0, vTransferServicesOutDTO.getMinAmount().indexOf(".")));
								}else {
									mMinAmount = Integer.parseInt(vTransferServicesOutDTO.getMinAmount());
								}
							}
							
							if (vTransferServicesOutDTO.getMaxAmount() != null && vTransferServicesOutDTO.getMaxAmount().length() > 0) {
								if (vTransferServicesOutDTO.getMaxAmount().indexOf(".") !=-1) {
								mMaxAmount = Integer.parseInt(vTransferServicesOutDTO.getMaxAmount().substring(0, vTransferServicesOutDTO.getMaxAmount().indexOf(".")));
								}else {
									mMaxAmount = Integer.parseInt(vTransferServicesOutDTO.getMaxAmount());
								}
							}
		
							// Only show the confirmation message when one was returned
							if (vTransferServicesOutDTO.getTransferAirtimeConfirmationMessage() != null && vTransferServicesOutDTO.getTransferAirtimeConfirmationMessage().length() > 0) {
								TextView vTextViewCost = (TextView) findViewById(R.id.transfer_airtime_cost);
								vTextViewCost.setText(vTransferServicesOutDTO.getTransferAirtimeConfirmationMessage());
								vTextViewCost.setVisibility(View.VISIBLE);
								LinearLayout vLinearLayout = (LinearLayout)findViewById(R.id.transfer_airtime_cost_spacer);
								vLinearLayout.setVisibility(View.VISIBLE);
							}
		
							// The prompt shows the limits in force after the update above.
							vTextView.setText("Please enter an amount between R"
									+ mMinAmount + " and R"
									+ mMaxAmount + ":");
						}

				} else {
					// Verify if the currently selected user is provisioned
					// to perform the requested action
					if ("false".equals(vTransferServicesOutDTO
							.getProvisioned())) {
						
						// For a failed call, a dialog appears only when the user is not
						// provisioned. Any other failure leaves the form unchanged, with no
						// message and the previous limits.
						sendOmnitureError("Transaction", null, vTransferServicesOutDTO.getUserMessages().getMessage());
						
						// Build-up the message object to be displayed
						new AlertDialog.Builder(mContext)
								.setMessage(
										vTransferServicesOutDTO.getUserMessages()
												.getMessage())
								.setNeutralButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface pDialogInterface,
													int pClicked) {
												// Return to the home screen
												Intent localIntent = new Intent(
														TransferAirtimeActivity.this,
														HomeActivity.class);
												localIntent
														.putExtra("header", TransferAirtimeActivity.this.getIntent().getExtras().getString("parentHeader"));
												startActivity(localIntent);
											}
										}).show();
					} 
				}
			}

		}
	}

	/**
	 * Like the provisioning handler, it is created during construction and processes its messages
	 * on the main thread.
	 */
	private PerformAirtimeTransferHandler performAirtimeTransferHandler = new PerformAirtimeTransferHandler(
			this);
	private PerformAirtimeTransferThread performAirtimeTransferThread;

	/**
	 * Submits the confirmed transfer in the background, using the values the button stored:
	 * source, target, raw amount text and the current limits converted to strings.
	 */
	private class PerformAirtimeTransferThread extends Thread {
		// The handler to be used to push the messages to the caller
		private Handler handler;

		PerformAirtimeTransferThread(Handler h) {
			handler = h;
		}

		public void run() {

			// Get the message object from the handler
			Message message = handler.obtainMessage();

			try {
				// Create the required DAO object
				TransferDAO vTransferDAO = new TransferDAO();
				
				BrivevikApplication.getInstance().getVspUser(true);

				// Call the method to obtain the result
				PerformServiceOperationOutDTO vTransferServicesOutDTO = vTransferDAO
						.performAirtimeTransfer(mContext,
								mNumberSelected, targetMsisdn,
								amount,
								String.valueOf(mMinAmount),
								String.valueOf(mMaxAmount));
				
				// As in the fetch thread, the message carries either this result or the exception
				// from the catch below.
				message.obj = vTransferServicesOutDTO;
				
			} catch (Exception e) {

				sendOmnitureError("Transaction", null, e.getMessage());
				
				// Add the exception to the message object
				Log.e(TransferAirtimeActivity.class.getName(), e.getMessage(),
						e);
				message.obj = e;
			}

			// Send the message to the caller
			handler.sendMessage(message);
		}
	}

	/**
	 * Handles the transfer outcome with the same type checks, in the same order, as the
	 * provisioning handler.
	 */
	private class PerformAirtimeTransferHandler extends Handler {

		private PerformAirtimeTransferHandler(Context parent) {
			mContext = parent;
		}

		private Context mContext;

		public void handleMessage(android.os.Message msg) {

			try {
				// Dismiss the dialog
				dismissDialog(PERFORM_TRANSFER_PROGRESS_DIALOG);
			} catch (Exception ex) {
				// If the transfer dialog cannot be dismissed, the outcome is dropped and no
				// message is shown.
				return;
			}

			// Verify if an error occurred within the thread
			if (msg.obj instanceof TimeoutException) {

				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				// Re-direct to the login screen
				Intent intent = new Intent(TransferAirtimeActivity.this,
						LoginActivity.class);
				startActivity(intent);

			} else if (msg.obj instanceof InvalidTokenException) {

				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				
				BrivevikApplication.getInstance().invalidateToken();
				// Re-direct to the login screen
				Intent intent = new Intent(TransferAirtimeActivity.this,
						LoginActivity.class);
				startActivity(intent);

			} else if (msg.obj instanceof Exception) {

				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				
				// Build-up the message object to be displayed
				new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(
										R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources()
										.getString(R.string.dialog_ok), null)
						.show();

			} else {

				PerformServiceOperationOutDTO performServiceOperationOutDTO = (PerformServiceOperationOutDTO) msg.obj;

				// Check if the result was successful
				if (performServiceOperationOutDTO.isSuccessfull()) {
					// Only a successful transfer records the event, built from the raw amount
					// text. For example, an amount of "50" gives ";BUNAIRTO;;;event17=50".
					String extra17 = ";BUNAIRTO;;;event17="+ TransferAirtimeActivity.this.amount;
					sendOmnitureTransfer(extra17);
				}
				
				// On success or failure alike, the server's user message is shown, and OK opens
				// the home screen with parentHeader as its header.
				sendOmnitureError("Transaction", null, performServiceOperationOutDTO.getUserMessages().getMessage());
				
				// Build-up the message object to be displayed
				new AlertDialog.Builder(mContext)
						.setMessage(
								performServiceOperationOutDTO.getUserMessages()
										.getMessage())
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface pDialogInterface,
											int pClicked) {
										// Return to the home screen
										Intent localIntent = new Intent(
												TransferAirtimeActivity.this,
												HomeActivity.class);
										localIntent
												.putExtra("header", TransferAirtimeActivity.this.getIntent().getExtras().getString("parentHeader"));
										startActivity(localIntent);
									}
								}).show();

			}

		}
	}
	
	/**
	 * Default limits for the range check and the messages until provisioning returns values. They
	 * are ints, so the typed double is compared against whole amounts.
	 */
	private int mMinAmount = 5;
	private int mMaxAmount = 2000;

	@Override
	public void onBackPressed() {
		// Finishing first takes this screen off the back stack. Home is then started without a
		// header extra, unlike the OK paths, which pass parentHeader.
		this.finish();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}

}
