/*
 * Lets the user pick a monthly data bundle from a list fetched in the background, confirm terms
 * and price, and then activate the chosen bundle. onCreate shows a managed progress dialog, and
 * onPrepareDialog starts GetVasServicesThread. The thread posts either the result or the caught
 * exception in one Message to GetVasServicesHandler, which runs on the UI thread, dismisses the
 * dialog and fills the spinner or reports the error. Buy now checks the terms box and asks for
 * confirmation. Yes shows the second progress dialog, whose preparation stores the spinner
 * selection in selectedServiceInfoDTO and starts ActivateServiceThread, whose handler shows the
 * outcome.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.ServiceInfoDTO;
import za.co.brivevik.android.app.dto.vas.SubscriberServicesVasOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class PurchaseMonthlyDataBundlesActivity extends PurchaseMenuActivity {

	/**
	 * Each id picks both the dialog that onCreateDialog builds and the background job that
	 * onPrepareDialog starts, so the two ids must stay distinct.
	 */
	private static final int GET_VAS_SERVICES_PROGRESS_DIALOG = 1;
	private static final int ACTIVATE_SERVICE_PROGRESS_DIALOG = 2;

	/**
	 * A Handler built with this constructor binds to the looper of the thread that creates it;
	 * field initialisers run while the activity is constructed on the main thread, so
	 * handleMessage may touch views.
	 */
	private GetVasServicesHandler getVasServicesHandler = new GetVasServicesHandler(
			this);
	/**
	 * Replaced with a new thread each time the loading dialog is prepared.
	 */
	private GetVasServicesThread getVasServicesThread;
	private ActivateServiceHandler activateServiceHandler = new ActivateServiceHandler(
			this);
	private ActivateServiceThread activateServiceThread;

	/**
	 * Holds whichever of the two progress dialogs onCreateDialog built last.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written on the UI thread from the spinner and read by ActivateServiceThread off the UI
	 * thread, and by ActivateServiceHandler when it reports revenue.
	 */
	private ServiceInfoDTO selectedServiceInfoDTO;
	/**
	 * Kept because inside anonymous listeners and inner threads `this` does not refer to the
	 * activity.
	 */
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.purchase_data_bundles_page);

		mContext = this;

        // Menu
        updatePageNavigation("purchase data bundles:purchase monthly data bundles");
        sendOmniture("Transaction");

		// Set heading
		TextView heading = (TextView) findViewById(R.id.purchase_data_heading);
		// The launching intent must carry extras with a "header" string; showTerms and the back
		// navigation also read "parentHeader" from the same extras.
		heading.setText(getIntent().getExtras().getString("header"));
		
		// Make the view terms link underline
		TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
		SpannableString content = new SpannableString(vTermsLink.getText());
		// The span covers offsets 0 to length, so the whole link text is underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		vTermsLink.setText(content);

		// Buy Now Button handling
		Button buyNowButton = (Button) findViewById(R.id.buy_now_button);
		buyNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If the terms box is unticked, the user only gets a toast and the error is
				// reported; no confirmation dialog opens.
				if (!((CheckBox) findViewById(R.id.purchase_data_accept_term))
								.isChecked()) {
					sendOmnitureError("Transaction", null,
							getResources().getString(R.string.terms_not_accepted));
					Toast.makeText(
							mContext,
							getResources().getString(R.string.terms_not_accepted),
							Toast.LENGTH_SHORT).show();
				} else {
					// One listener serves both buttons and branches on which. Yes shows the
					// activation progress dialog, and preparing that dialog starts the activation
					// thread.
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								showDialog(ACTIVATE_SERVICE_PROGRESS_DIALOG);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					VSPUser vspUser = null;
					// The user is fetched here on the UI thread. On a protocol or I/O failure the
					// error is reported and logged, and vspUser stays null.
					try {
						vspUser = BrivevikApplication.getInstance().getVspUser(true);
					} catch (ClientProtocolException ce) {
						sendOmnitureError("Transaction", null, ce.getMessage());
						Log.e(PurchaseOnceOffDataBundlesActivity.class
								.getName(), ce.getMessage(), ce);
					} catch (IOException io) {
						sendOmnitureError("Transaction", null, io.getMessage());
						Log.e(PurchaseOnceOffDataBundlesActivity.class
								.getName(), io.getMessage(), io);
					}

					// The spinner is read only when nothing is cached yet. onPrepareDialog reads
					// the spinner again before activation starts.
					if (selectedServiceInfoDTO == null) {
						Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.avail_data_bundles_spinner);
						selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner
								.getSelectedItem();
					}
					
					// For a bundle named N with cost C the text is "Are you sure you want to
					// purchase 'N - R<round(C)>' on <msisdn>?".
					String vMessage = "Are you sure you want to purchase '"
							+ selectedServiceInfoDTO.getServiceName() + " - R"
							+ round(selectedServiceInfoDTO.getServiceCost())
							+ "' on " + vspUser.getMsisdn() + "?";
					
					// The confirmation text is reported through the same error-reporting call used
					// for failures.
					sendOmnitureError("Transaction", null, vMessage);

					// Create alert dialog
					builder.setMessage(vMessage)
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();
				}
			}
		});

		// Load data
		showDialog(GET_VAS_SERVICES_PROGRESS_DIALOG);
	}

	/**
	 * For a managed dialog the framework calls this only the first time each id is shown and
	 * reuses the result later. A touch outside cannot close either dialog, so only a handler
	 * dismisses them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case GET_VAS_SERVICES_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_loading));
			return progressDialog;
		case ACTIVATE_SERVICE_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_processing));
			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * Unlike onCreateDialog, this runs before every showing, so each showDialog call starts a
	 * fresh background thread.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Create data loading task and launch thread
		case GET_VAS_SERVICES_PROGRESS_DIALOG:
			getVasServicesThread = new GetVasServicesThread(
					getVasServicesHandler);
			getVasServicesThread.start();
			break;
		case ACTIVATE_SERVICE_PROGRESS_DIALOG:
			Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.avail_data_bundles_spinner);
			selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner
					.getSelectedItem();
			// With no selected item, no activation thread is started.
			if (selectedServiceInfoDTO != null) {
				activateServiceThread = new ActivateServiceThread(
						activateServiceHandler);
				activateServiceThread.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A public method taking a View matches the signature needed for a click handler declared in a
	 * layout. It passes the current and parent headers on to the web screen.
	 */
	public void showTerms(View pView) {
		Intent termsIntent = new Intent(this, WebScreenActivity.class);
		termsIntent.putExtra("link", "PurchaseMonthly");
		termsIntent.putExtra("parentHeader", getIntent().getExtras().getString(
				"header"));
		termsIntent
				.putExtra("parentParentHeader", getIntent()
				.getExtras().getString("parentHeader"));
		startActivity(termsIntent);
	}

	@Override
	public void onBackPressed() {
		// The current screen is finished, and the purchase menu is started explicitly with
		// parentHeader as its header, instead of returning through the back stack.
		finish();
		Intent goBack = new Intent(this, ViewPurchaseMenuActivity.class);
		goBack.putExtra("header", getIntent().getExtras()
				.getString("parentHeader"));
		startActivity(goBack);
	}

	/*****************************
	 * Get Available Data Bundles *
	 *****************************/
	/**
	 * Thread
	 * 
	 */
	private class GetVasServicesThread extends Thread {
		/**
		 * Receives the single result message; it is the activity's GetVasServicesHandler.
		 */
		private Handler handler;

		GetVasServicesThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {

			// The message is bound to the handler. Its obj carries either the DTO or the caught
			// exception, and the handler branches on that type.
			Message message = handler.obtainMessage();

			// Load service information
			try {
				VasServicesDAO vasServicesDAO = new VasServicesDAO();
				VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
				// The same "BUNDATAM" code is passed again when activating, so the list and the
				// activation refer to the same service group.
				SubscriberServicesVasOutDTO subscriberServicesVasOutDTO = vasServicesDAO
						.getVasServices(mContext,
								"BUNDATAM");

				message.obj = subscriberServicesVasOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(PurchaseMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}
			// Exactly one message is sent on both the success and the failure path, so the handler
			// always gets a chance to dismiss the dialog.
			handler.sendMessage(message);
		}
	}

	/**
	 * Handler
	 * 
	 */
	private class GetVasServicesHandler extends Handler {
		/**
		 * The activity, used as the context for the adapter and the alert dialogs.
		 */
		private Context context;

		private GetVasServicesHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// dismissDialog throws if that dialog id is not currently managed by this
				// activity; in that case the message is dropped and the screen stays as it is.
				dismissDialog(GET_VAS_SERVICES_PROGRESS_DIALOG);
			} catch (Exception ex) {
				return;
			}

			/*
			 * Timeout exceptions are reported to the user. The user is then
			 * navigated to the login screen.
			 */
			if (msg.obj instanceof TimeoutException) {
				// The timeout and invalid-token branches come first because the later Exception
				// branch would also match any exception subtype. Both clear the token and open
				// login without finishing this activity.
				sendOmnitureError("Transaction", null,
						((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent loginIntent = new Intent(
						PurchaseMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				PurchaseMonthlyDataBundlesActivity.this
						.startActivity(loginIntent);
			} else if (msg.obj instanceof InvalidTokenException) {
				/*
				 * On an invalid token the user is navigated to the login
				 * screen.
				 */
				sendOmnitureError("Transaction", null,
						((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent loginIntent = new Intent(
						PurchaseMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				PurchaseMonthlyDataBundlesActivity.this
						.startActivity(loginIntent);
			} else if (msg.obj instanceof Exception) {
				// Any other exception gets a generic unavailable message and leaves the user on
				// this screen.
				sendOmnitureError("Transaction", null,
						((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(
								getResources().getString(
										R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								null)
						.show();
			} else {
				// No exception arrived, so obj is the DTO set by the thread.
				SubscriberServicesVasOutDTO subscriberServicesVasOutDTO = (SubscriberServicesVasOutDTO) msg.obj;
				if (subscriberServicesVasOutDTO.isSuccessfull()) {
					Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.avail_data_bundles_spinner);

					// Default text entry, not added to the adapter
					ServiceInfoDTO noText = new ServiceInfoDTO();
					noText.setServiceName("Choose a bundle ...");

					TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
					// The terms link becomes clickable only after the bundles have loaded
					// successfully.
					vTermsLink.setClickable(true);

					ServiceInfoDTO[] serviceInfoDTOs = subscriberServicesVasOutDTO
							.getServices();
					// ArrayAdapter shows each element's toString() as its row text. The spinner's
					// selected item is what both the confirmation and the activation use.
					ArrayAdapter<ServiceInfoDTO> dataBundlesAdapter = new ArrayAdapter<ServiceInfoDTO>(
							context, R.layout.brivevik_spinner_item,
							serviceInfoDTOs);
					dataBundlesAdapter
							.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
					availDataBundlesSpinner.setAdapter(dataBundlesAdapter);
				} else {
					// A non-empty server message is shown as is. Otherwise a fixed text is shown,
					// and pressing OK leaves for the purchase menu.
					if (subscriberServicesVasOutDTO.getUserMessages()
							.getMessage() != null
							&& subscriberServicesVasOutDTO.getUserMessages()
									.getMessage().length() > 0) {
						sendOmnitureError("Transaction", null,
								subscriberServicesVasOutDTO.getUserMessages().getMessage());
						new AlertDialog.Builder(context)
								.setMessage(
										subscriberServicesVasOutDTO
												.getUserMessages().getMessage())
								.setNeutralButton(
										getResources().getString(
												R.string.dialog_ok), null)
								.show();
					} else {
						sendOmnitureError("Transaction", null,
								"This function is currently unavailable. Please try again later.");
						new AlertDialog.Builder(context)
								.setMessage(
										"This function is currently unavailable. Please try again later.")
								.setNeutralButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface pDialogInterface,
													int pClicked) {
												// Goes to the same purchase menu as onBackPressed,
												// passing parentHeader as its header, but this
												// activity is not finished.
												Intent vPurchasePage = new Intent(
														PurchaseMonthlyDataBundlesActivity.this,
														ViewPurchaseMenuActivity.class);
												vPurchasePage
														.putExtra(
																"header",
																getIntent()
																		.getExtras()
																		.getString(
																				"parentHeader"));
												startActivity(vPurchasePage);
											}
										}).show();
					}
				}
			}

		}
	}

	/*****************************
	 * Activate Monthly Services *
	 *****************************/
	/**
	 * Thread
	 * 
	 */
	private class ActivateServiceThread extends Thread {
		/**
		 * Receives the single activation result; it is the activity's ActivateServiceHandler.
		 */
		private Handler handler;

		ActivateServiceThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			Message message = handler.obtainMessage();

			try {
				VasServicesDAO vasServicesDAO = new VasServicesDAO();
				VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(
						true);
				// selectedServiceInfoDTO was assigned in onPrepareDialog before start(), and
				// Thread.start makes that write visible to this thread.
				ManageServiceResultOutDTO manageServiceResultOutDTO = vasServicesDAO
						.activateService(mContext,
								"BUNDATAM", selectedServiceInfoDTO
										.getServiceCode());

				message.obj = manageServiceResultOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(PurchaseMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}
			// As with loading, exactly one message is always sent.
			handler.sendMessage(message);
		}
	}

	/**
	 * Handler
	 * 
	 */
	private class ActivateServiceHandler extends Handler {
		private Context context;

		private ActivateServiceHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// If dismissing fails, the result is not shown.
				dismissDialog(ACTIVATE_SERVICE_PROGRESS_DIALOG);
			} catch (Exception ex) {
				return;
			}
			
			/*
			 * Timeout exceptions are reported to the user. The user is then
			 * navigated to the login screen.
			 */
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null,
						((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent loginIntent = new Intent(PurchaseMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				PurchaseMonthlyDataBundlesActivity.this.startActivity(loginIntent);
			} else if (msg.obj instanceof InvalidTokenException) {
				/*
				 * On an invalid token the user is navigated to the login
				 * screen.
				 */
				sendOmnitureError("Transaction", null,
						((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent loginIntent = new Intent(PurchaseMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				PurchaseMonthlyDataBundlesActivity.this.startActivity(loginIntent);
			}
			else if (msg.obj instanceof Exception) {
				// A failed call shows the generic unavailable message; its OK button does nothing
				// beyond closing the dialog.
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.error_msg_function_unavailable)).
				setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialogInterface, int pClicked) {
					}}).show();
			} else {
				ManageServiceResultOutDTO manageServiceResultOutDTO = (ManageServiceResultOutDTO) msg.obj;

				if (manageServiceResultOutDTO.isSuccessfull()) {
					// Quantity is fixed at 1. For service code S and cost C the product string is
					// ";S;1;C".
					sendOmnitureRevenue(";"
							+ selectedServiceInfoDTO.getServiceCode() + ";1;"
							+ selectedServiceInfoDTO.getServiceCost(),
							"Reocurring");
					// Success and failure both show the server's user message; only the OK action
					// differs.
					sendOmnitureError("Transaction", null, manageServiceResultOutDTO
							.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(
									manageServiceResultOutDTO.getUserMessages()
											.getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {
											// After a successful activation, OK returns to the
											// purchase menu with parentHeader as its header.
											Intent vPurchasePage = new Intent(
													PurchaseMonthlyDataBundlesActivity.this,
													ViewPurchaseMenuActivity.class);
											vPurchasePage
													.putExtra(
															"header",
															getIntent()
																	.getExtras()
																	.getString(
																			"parentHeader"));
											startActivity(vPurchasePage);
										}
									}).show();
				} else {
					sendOmnitureError("Transaction", null, manageServiceResultOutDTO
							.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(
									manageServiceResultOutDTO.getUserMessages()
											.getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										// After a refused activation, OK unticks the terms box, so
										// the Buy now check makes the user accept the terms again
										// before retrying.
										@Override
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {
											((CheckBox) findViewById(R.id.purchase_data_accept_term))
													.setChecked(false);
										}
									}).show();
				}
			}
			
		}
	}
	
}
