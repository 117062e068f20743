/*
 * Lets the signed-in user move a data bundle from one of their numbers to another number. Screen
 * setup picks the source number, then showing the loading progress dialog causes onPrepareDialog
 * to start a worker thread that fetches the allowed data bundles. Pressing transfer checks the
 * form, asks for confirmation and shows the processing dialog, which starts a second worker
 * thread. Each worker posts its result or exception to its own Handler, which runs on the main
 * thread, updates the screen and may send the user to the login or home screen. The selected
 * number, the target number and the chosen bundle are fields written on the main thread and read
 * by the workers.
 */
package za.co.brivevik.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.AdapterView.OnItemSelectedListener;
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
import za.co.brivevik.android.app.dto.transfer.TransferServicesInfoDTO;
import za.co.brivevik.android.app.dto.transfer.TransferServicesOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

/**
 * The three dialog ids below share the single managed-dialog id space, so onCreateDialog and
 * onPrepareDialog tell the dialogs apart only by these values.
 */
public class TransferDataBundlesActivity extends LoggedInActivity {
	
	private static final int GET_ALLOWED_TRANSFERS_PROGRESS_DIALOG = 1;
	private static final int PERFORM_TRANSFER_PROGRESS_DIALOG = 2;
	private static final int SEARCH_CONTACT_DIALOG = 3;
	
	/**
	 * Shared by both progress dialog ids; onCreateDialog replaces it each time it builds either
	 * one.
	 */
	private ProgressDialog progressDialog;
	private GetAllowedBundleTransfersThread getAllowedBundleTransfersThread;
	private PerformBundleTransferThread performBundleTransferThread;
	/**
	 * Both handlers are created during construction on the main thread, so the messages the
	 * workers post to them are handled on the main thread, where views may be changed.
	 */
	private GetAllowedBundleTransfersHandler getAllowedBundleTransfersHandler = new GetAllowedBundleTransfersHandler(this);
	private PerformBundleTransferHandler performBundleTransferHandler = new PerformBundleTransferHandler(this); 
	private static final String BUNDLE_TYPE_DATA = "DATA";
	/**
	 * Source number for the fetch and the transfer; a null value means the fetch worker must not
	 * switch the active user.
	 */
	private String mNumberSelected;
	/**
	 * Filled in when transfer is pressed and read later by the transfer worker and by the success
	 * tracking in its handler.
	 */
	private TransferServicesInfoDTO selectedTransferServicesInfoDTO;
	private String targetMsisdn;
	private Context mContext;
	
	/**
	 * Requires an intent extra "header"; getExtras() is used without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_data_bundles_page);
		updatePageNavigation("transfer data bundles");
		sendOmniture("Transaction");
		mContext = this;
		TextView vHeaderTextView = (TextView) findViewById(R.id.transfer_data_header);
		vHeaderTextView.setText(getIntent().getExtras().getString("header"));
		
        TextView vTermsLink = (TextView) findViewById(R.id.transfer_data_view_terms_link);
        SpannableString content = new SpannableString(vTermsLink.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        vTermsLink.setText(content);
        
        VSPUser vspUser = BrivevikApplication.getInstance().getVspUser();
        ArrayList<String> vLinkedMsisdnsCollection = BrivevikApplication.getInstance().getLinkedUsers();
        // A non-null linked-number list shows a spinner of numbers; otherwise the user's single
        // number is shown as fixed text and used as the source.
        if (vLinkedMsisdnsCollection != null) {
        	// When the active user differs from the number returned by getMAHMsisdn, that active
        	// number is preset as the source; otherwise mNumberSelected stays null at this point.
        	if(!BrivevikApplication.getInstance().getVspUser().getMsisdn().equals(BrivevikApplication.getInstance().getMAHMsisdn()))
            	mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();
        	
            final Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.transfer_data_msisdn_spinner);
            String[] vLinkedMsisdns = vLinkedMsisdnsCollection.toArray(new String[vLinkedMsisdnsCollection.size()]);
            ArrayAdapter <String> msisdnAdapter = new ArrayAdapter<String>(
            		this, R.layout.brivevik_spinner_item, vLinkedMsisdns);
            msisdnAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
            vLinkedMsisdnsSpinner.setAdapter(msisdnAdapter);
            vLinkedMsisdnsSpinner.setVisibility(View.VISIBLE);
            
            // Select the current user's number by default.
            for (int i=0; i<vLinkedMsisdns.length; i++)
            	if (vLinkedMsisdns[i].equals(BrivevikApplication.getInstance().getVspUser().getMsisdn()))
            		vLinkedMsisdnsSpinner.setSelection(i);
            
            // Reload the allowed data bundles whenever a number is selected
            vLinkedMsisdnsSpinner.setOnItemSelectedListener(
            	new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> pArg0, View pArg1, int pArg2,
							long pArg3) {
						// Storing the choice before showing the dialog matters, because the fetch
						// worker reads mNumberSelected to decide whether to switch the active user
						// before loading bundles.
						mNumberSelected = (String) vLinkedMsisdnsSpinner.getSelectedItem();
						showDialog(GET_ALLOWED_TRANSFERS_PROGRESS_DIALOG);
					}

					public void onNothingSelected(AdapterView<?> pArg0) {
					}
            	}
            );
        } else {
        	final TextView sourceMsisdnTextView = (TextView) findViewById(R.id.transfer_data_bundles_msisdn_textview);
        	sourceMsisdnTextView.setText(vspUser.getMsisdn());
        	mNumberSelected = vspUser.getMsisdn();
        	sourceMsisdnTextView.setVisibility(View.VISIBLE);
        }
        final Activity activity = this;
		Button vTransferNowButton = (Button) findViewById(R.id.transfer_data_bundles_transfer_now_button);
    	vTransferNowButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Each check below returns early with a toast, so the confirmation dialog is
    			// reached only when all of them pass.
    			CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.transfer_data_accept_term);
    			if(!vTermsConditionsAccept.isChecked()){
    				sendOmnitureError("Transaction", null, getResources().getString(R.string.terms_not_accepted));
    				Toast.makeText(mContext, getResources().getString(R.string.terms_not_accepted), Toast.LENGTH_SHORT).show();
    				return;
    			}
				final Spinner availTransfersSpinner = (Spinner) findViewById(R.id.transfer_data_bundles_type_spinner);
    			selectedTransferServicesInfoDTO = (TransferServicesInfoDTO) availTransfersSpinner.getSelectedItem();
    			
    			final EditText targetMsisdnEditText = (EditText) findViewById(R.id.transfer_data_bundles_target_msisdn_edittext);
    			targetMsisdn = targetMsisdnEditText.getText().toString();
    			// Only ten-digit numbers in the local form starting with 0 are accepted, for
    			// example "0123456789"; "+27123456789" and "012345678" are both refused.
    			if (!targetMsisdn.startsWith("0") || targetMsisdn.length() != 10) {
    				sendOmnitureError("Transaction", null, getResources().getString(R.string.transfer_data_bundles_invalid_msisdn));
    				Toast.makeText(mContext, getResources().getString(R.string.transfer_data_bundles_invalid_msisdn), Toast.LENGTH_LONG).show();
    				return;
    			}
    			
    			// "Choose a bundle" is the placeholder entry in the bundle list; choosing it, or
    			// no bundle when the list did not load, is refused.
    			if (availTransfersSpinner.getSelectedItem() == null || "Choose a bundle".equals(((TransferServicesInfoDTO) availTransfersSpinner.getSelectedItem()).getServiceName())) {
    				sendOmnitureError("Transaction", null, getResources().getString(R.string.transfer_data_bundles_invalid_bundle));
    				Toast.makeText(mContext, getResources().getString(R.string.transfer_data_bundles_invalid_bundle), Toast.LENGTH_LONG).show();
    				return;
    			}
    			
				// Yes dismisses the confirmation and shows the processing dialog, and showing it
				// is what starts the transfer worker through onPrepareDialog.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	dialog.dismiss();
							//Yes button clicked
				        	showDialog(PERFORM_TRANSFER_PROGRESS_DIALOG);
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				        	dialog.dismiss();
				            //No button clicked
				            break;
				        }
				    }
				};
				
				// The service description is used as the price here, so Double.parseDouble throws
				// NumberFormatException if it does not hold a plain number.
				String vMessage = "Are you sure you want to transfer '"+selectedTransferServicesInfoDTO.getServiceName()+"' from "+mNumberSelected+" to "+targetMsisdn+" at a cost of R"+round(Double.parseDouble(selectedTransferServicesInfoDTO.getServiceDesc()))+"?";
				sendOmnitureError("Transaction", null, vMessage);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(vMessage)
				    .setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener)
				    .show();
    			
    		}
    	});
    	
    	Button vLookUpContactsButton = (Button) findViewById(R.id.transfer_data_contact_lookup);
    	vLookUpContactsButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View pV) {
    			showDialog(SEARCH_CONTACT_DIALOG);
    		}
        });
    	
    	// Showing the loading dialog here starts the first bundle fetch through onPrepareDialog.
    	showDialog(GET_ALLOWED_TRANSFERS_PROGRESS_DIALOG);
	}
	
	/**
	 * Opens the terms page, passing the link key "Data" and this screen's header as the parent
	 * header.
	 */
	public void showTerms(View pView) {
        Intent intent = new Intent(this, WebScreenActivity.class);
        intent.putExtra("link", "Data");
        intent.putExtra("parentHeader", getIntent().getExtras().getString("header"));
        startActivity(intent);
    }
	
	/**
	 * For a managed dialog, Android calls this once per id and then reuses the dialog, so per-show
	 * work such as starting threads is done in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case SEARCH_CONTACT_DIALOG:
	            // Already showing the dialog here means it is displayed when first created; later
	            // requests reuse the same instance and its search button listener.
	            dialog = new Dialog(this);
	            dialog.setContentView(R.layout.search_contact_dialog);
	            dialog.setTitle("Contact");
	            
	            Button vSearchButton = (Button) dialog.findViewById(R.id.search_contact_button);
	            final Dialog searchDialog = dialog; 
	            vSearchButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View pV) {
	                	EditText vEditText = (EditText) searchDialog.findViewById(R.id.search_contact_edittext);
	                	String vSearchString = vEditText.getText().toString();
	            		// The results are added as views inside the same dialog; the return value
	            		// of searchContact is not used.
	            		searchContact(vSearchString, searchDialog);
	            		InputMethodManager imm = (InputMethodManager)getSystemService(
	            			      Context.INPUT_METHOD_SERVICE);
	            		imm.hideSoftInputFromWindow(vEditText.getWindowToken(), 0);
	                    return;
	                }
	            });

	            dialog.show();
				break;
			case GET_ALLOWED_TRANSFERS_PROGRESS_DIALOG:
			case PERFORM_TRANSFER_PROGRESS_DIALOG:
				// Spinner style with no outside-touch cancel, so the dialog stays until a handler
				// dismisses it; the id picks the loading or processing text.
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            String vMessage;
	            	if (id == GET_ALLOWED_TRANSFERS_PROGRESS_DIALOG)
	            		vMessage  = getResources().getString(R.string.progress_msg_loading);
	            	else 
	            		vMessage  = getResources().getString(R.string.progress_msg_processing);
	            	progressDialog.setMessage(vMessage);
	            dialog = progressDialog;
				break;
			default:
				dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Reads every contact and keeps those whose display name contains the search text, ignoring
	 * case, and that have at least one phone number. An empty search text matches every contact
	 * that has a display name. Each match is listed as a bold name followed by a clickable line
	 * for each of its numbers, and the method always returns null.
	 */
	protected String searchContact(String pSearchString, final Dialog pDialog) {
    	ContentResolver cr = getContentResolver();
    	 //the uri for the contact content provider
    	Uri vContactsUri = ContactsContract.Contacts.CONTENT_URI;
    	        //querying contact data store
    	Cursor vContactsCursor = cr.query(vContactsUri, null, null, null, "");
    	final ContentResolver vContentResolver = cr;
    	LinearLayout vLinearLayout = (LinearLayout) pDialog.findViewById(R.id.search_contact_linnear_layout);
    	// Clearing first keeps results from an earlier search in the same reused dialog from
    	// piling up.
    	vLinearLayout.removeAllViews();
    	// The count is for all contacts, not for matches, so the toast appears only when the
    	// device has no contacts at all; a search with no match just leaves the list empty.
    	if (vContactsCursor.getCount() > 0) {
             while (vContactsCursor.moveToNext()) {
            	 String vContactId = vContactsCursor.getString(vContactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
            	 String vDisplayName = vContactsCursor.getString(vContactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            	 if (vDisplayName != null && vDisplayName.toUpperCase().contains(pSearchString.toUpperCase())) {
            		 // HAS_PHONE_NUMBER is read as text and parsed; a value above zero means phone
            		 // rows exist for this contact.
            		 int vFlag = Integer.parseInt(vContactsCursor.getString(vContactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            		 if (vFlag > 0) {
            			 TextView vNameTextView = new TextView(this);
            			 vNameTextView.setText(vDisplayName);
            			 vNameTextView.setTypeface(null, Typeface.BOLD);
            			 vNameTextView.setTextColor(Color.parseColor("#ffffff"));
            			 vLinearLayout.addView(vNameTextView);
            			 
            			 // Phone rows for this one contact are looked up by its contact id.
            			 Cursor pCur = vContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{vContactId}, null);
            			 while (pCur.moveToNext()) {
            		    	 final String vPhoneNo = pCur.getString(pCur.getColumnIndex
            		    					(ContactsContract.CommonDataKinds.Phone.NUMBER));
            		    	 final TextView vNumberTextView = new TextView(this);
            		    	 vNumberTextView.setText(vPhoneNo);
            		    	 vNumberTextView.setClickable(true);
            		    	 vNumberTextView.setOnClickListener(new View.OnClickListener() {
            		        	 // Puts the tapped number into the target field in local form and
            		        	 // closes the dialog; for example "+27 12 345 6789" becomes
            		        	 // "0123456789", which passes the length and leading-zero check.
            		        	 public void onClick(View pV) {
            		            	 EditText amountEditText = (EditText) findViewById(R.id.transfer_data_bundles_target_msisdn_edittext);
            		            	 String vSearchedMsisdn = vNumberTextView.getText().toString();
            		            	 if (vSearchedMsisdn.contains("+27")) {
            		            		 vSearchedMsisdn = vSearchedMsisdn.replace("+27", "0");
            		            	 }
            		            	 amountEditText.setText(vSearchedMsisdn.replace(" ", "")); 
            		            	 pDialog.dismiss();
            		            	 return;
            		        	 }
            		         });
            		    	 vLinearLayout.addView(vNumberTextView);
            		     }
            			 pCur.close();
            		 }
            	 }
             }
         } else {
        	 sendOmnitureError("Transaction", null, "No contacts found for search string " + pSearchString + ".");
        	 Toast.makeText(mContext, "No contacts found for search string " + pSearchString + ".", Toast.LENGTH_LONG).show();
        }
    	vContactsCursor.close();
		return null;
	}
	
	/**
	 * Runs every time a managed dialog is shown, so each display of a progress dialog starts a new
	 * worker thread.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case GET_ALLOWED_TRANSFERS_PROGRESS_DIALOG:
				getAllowedBundleTransfersThread = new GetAllowedBundleTransfersThread(getAllowedBundleTransfersHandler);
				getAllowedBundleTransfersThread.start();
				break;
			case PERFORM_TRANSFER_PROGRESS_DIALOG:
				// With no bundle chosen, no transfer worker is started.
				if (selectedTransferServicesInfoDTO != null) {
					performBundleTransferThread = new PerformBundleTransferThread(performBundleTransferHandler);
					performBundleTransferThread.start();
				}
				break;
			default:
		}
	}
	
	/**
	 * Finishes this screen and opens the home screen rather than returning to whatever screen came
	 * before.
	 */
	@Override
	public void onBackPressed() {
		finish();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }
	
	/**
	 * Handles the fetch result. TimeoutException and InvalidTokenException are tested before the
	 * general Exception branch so they get their own handling: both invalidate the token and open
	 * login, and only the timeout shows a toast. Other exceptions show an error with an OK button
	 * that goes home. A successful result fills the bundle spinner; an unsuccessful one shows the
	 * server message and goes home on OK.
	 */
	private class GetAllowedBundleTransfersHandler extends Handler {
		
		/**
		 * The activity passed in at construction, used as the context for dialogs and the adapter.
		 */
		private Context context;
		
		private GetAllowedBundleTransfersHandler(Context pContext) {
			this.context = pContext;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// If the dialog cannot be dismissed, the result is dropped and nothing else in
				// this method runs.
				dismissDialog(GET_ALLOWED_TRANSFERS_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				 Intent intent = new Intent(TransferDataBundlesActivity.this, LoginActivity.class);
				 startActivity(intent);
			}
			else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(TransferDataBundlesActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
				.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
				.setNeutralButton(getResources().getString(R.string.dialog_ok), new OnClickListener() {
						public void onClick(DialogInterface pDialogInterface, int pClicked) {
							Intent intent = new Intent(TransferDataBundlesActivity.this, HomeActivity.class);
					        intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
							startActivity(intent);
						}
				    })
				.show();
			} else {
				TransferServicesOutDTO transferServicesOutDTO = (TransferServicesOutDTO) msg.obj;
				if (transferServicesOutDTO.isSuccessfull()) {
					Spinner availTransfersSpinner = (Spinner) findViewById(R.id.transfer_data_bundles_type_spinner);
					// The server's list is used as given, so any placeholder entry such as "Choose
					// a bundle" must come from it; the spinner shows each entry through its
					// toString.
					TransferServicesInfoDTO[] transferServicesInfoDTOs = transferServicesOutDTO.getTransferServices();
					ArrayAdapter<TransferServicesInfoDTO> dataBundlesAdapter = new ArrayAdapter<TransferServicesInfoDTO>(
							context, R.layout.brivevik_spinner_item, transferServicesInfoDTOs);
					dataBundlesAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			        availTransfersSpinner.setAdapter(dataBundlesAdapter);
				} else {
					sendOmnitureError("Transaction", null, transferServicesOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
					.setMessage(transferServicesOutDTO.getUserMessages().getMessage())
					.setNeutralButton(getResources().getString(R.string.dialog_ok), new OnClickListener() {
							public void onClick(DialogInterface pDialogInterface, int pClicked) {
								Intent intent = new Intent(TransferDataBundlesActivity.this, HomeActivity.class);
						        intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
								startActivity(intent);
							}
					    })
					.show();
				}
			}
		}

	}
	
	/**
	 * Optionally switches the active user to the chosen number, then fetches the allowed data
	 * bundles and posts exactly one message: the result on success, or the exception on failure.
	 */
	private class GetAllowedBundleTransfersThread extends Thread {
		
		private Handler handler;
		
		GetAllowedBundleTransfersThread(Handler h) {
			this.handler = h;
		} 

		@Override
		public void run() {
			Message message = handler.obtainMessage();
			// Switching the active user only happens when the selected number differs from the
			// current one. If the switch fails, the bundle list below is not fetched.
			if (mNumberSelected != null && !mNumberSelected.equals(BrivevikApplication.getInstance().getVspUser().getMsisdn())) { 
				try{
					BrivevikApplication.getInstance().changeVspUser(mNumberSelected);
				}catch (TimeoutException te) {
					sendOmnitureError("Query", null, te.getMessage());
					message.obj = te;
					handler.sendMessage(message);
					// Returning here ends the thread after posting the error, so no fetch is made
					// for a number that could not become active.
					return;
				}catch (Exception e) {
	            	sendOmnitureError("Query", null, e.getMessage());
	                Log.e(AccountSummaryActivity.class.getName(), e.getMessage(), e);
	                message.obj = e;
	                handler.sendMessage(message);
	                return;
		        }
			}
            // A failed fetch is posted as the exception itself, and the handler branches on its
            // type.
            try {
                TransferDAO transferDAO = new TransferDAO();
                TransferServicesOutDTO transferServicesOutDTO = transferDAO.getAllowedBundleTransfers(mContext, BUNDLE_TYPE_DATA);
                message.obj = transferServicesOutDTO;
            } catch (Exception e) {
            	sendOmnitureError("Transaction", null, e.getMessage());
                Log.e(TransferDataBundlesActivity.class.getName(), e.getMessage(), e);
                message.obj = e;
            }
            handler.sendMessage(message);
		}

	}
	
	/**
	 * Handles the transfer result with the same exception order as the fetch handler, except that
	 * a general failure leaves the user on this screen. For any server reply, successful or not,
	 * its user message is shown and OK goes home; the tracking call with the bundle's description
	 * is sent only on success.
	 */
	private class PerformBundleTransferHandler extends Handler {
		
		private Context context;
		
		private PerformBundleTransferHandler(Context pContext) {
			this.context = pContext;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// A failed dismissal drops the result, as in the fetch handler.
				dismissDialog(PERFORM_TRANSFER_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				 Intent intent = new Intent(TransferDataBundlesActivity.this, LoginActivity.class);
				 startActivity(intent);
			}
			else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(TransferDataBundlesActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
				.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
				.setNeutralButton(getResources().getString(R.string.dialog_ok), null)
				.show();
			} else {
				PerformServiceOperationOutDTO performServiceOperationOutDTO = (PerformServiceOperationOutDTO) msg.obj;
				if (performServiceOperationOutDTO.isSuccessfull()) {
					// Reads selectedTransferServicesInfoDTO, which is still the bundle that was
					// confirmed, since this page leaves on OK before another transfer can be
					// started.
					sendOmnitureTransfer(";BUNDATAO;;;event17="+selectedTransferServicesInfoDTO.getServiceDesc());
				}
				sendOmnitureError("Transaction", null, performServiceOperationOutDTO.getUserMessages().getMessage());
				new AlertDialog.Builder(context)
				.setMessage(performServiceOperationOutDTO.getUserMessages().getMessage())
				.setNeutralButton(getResources().getString(R.string.dialog_ok), new OnClickListener() {
						public void onClick(DialogInterface pDialogInterface, int pClicked) {
							Intent intent = new Intent(TransferDataBundlesActivity.this, HomeActivity.class);
					        intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
							startActivity(intent);
						}
				    })
				.show();
			}
		}

	}
	
	/**
	 * Sends the transfer request for the confirmed bundle from mNumberSelected to targetMsisdn and
	 * posts either the server result or the exception to its handler.
	 */
	private class PerformBundleTransferThread extends Thread {
		
		private Handler handler;
		
		PerformBundleTransferThread(Handler h) {
			this.handler = h;
		} 

		@Override
		public void run() {
			Message message = handler.obtainMessage();
            try {
                TransferDAO transferDAO = new TransferDAO();
                BrivevikApplication.getInstance().getVspUser(true);
                // The service code names the bundle and the service description is the price that
                // was shown in the confirmation, so both must come from the same selected entry.
                PerformServiceOperationOutDTO performServiceOperationOutDTO = transferDAO.performBundleTransfer(
                		mContext, mNumberSelected, targetMsisdn, selectedTransferServicesInfoDTO.getServiceCode(),
                		selectedTransferServicesInfoDTO.getServiceDesc());
                message.obj = performServiceOperationOutDTO;
            } catch (Exception e) {
            	sendOmnitureError("Transaction", null, e.getMessage());
                Log.e(TransferDataBundlesActivity.class.getName(), e.getMessage(), e);
                message.obj = e;
            }
            // Exactly one message is posted on every path, which lets the handler always close the
            // processing dialog.
            handler.sendMessage(message);
		}

	}

}
