/*
 * Shows the user's active monthly data bundles in a spinner and lets them end one after accepting
 * the terms and confirming a prompt. Each network step runs through a managed dialog: showDialog
 * builds a spinner progress dialog in onCreateDialog, then onPrepareDialog starts the matching
 * worker thread. The worker calls VasServicesDAO off the UI thread and posts either the result DTO
 * or the caught exception as Message.obj to a Handler. The Handler dismisses the dialog and reacts
 * on the UI thread. selectedServiceInfoDTO is shared between the confirm click, onPrepareDialog
 * and the deactivation thread.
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

import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.vas.ActiveServicesOutDTO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.ServiceInfoDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

/**
 * This class manages the UI controls of the manage data bundles page
 */

public class ManageMonthlyDataBundlesActivity extends PurchaseMenuActivity {

	// the context object
	private Context mContext;
	// show progress dialogs
	private static final int GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG = 1;
	/**
	 * Dialog ids passed to showDialog and dismissDialog; each id picks both the dialog text in
	 * onCreateDialog and the worker started in onPrepareDialog.
	 */
	private static final int DEACTIVATE_SERVICE_PROGRESS_DIALOG = 2;

	// get and deactivate threads / handlers
	private GetActiveDataBundlesThread getActiveDataBundlesThread;
	private DeactivateServiceThread deactivateServiceThread;

	/**
	 * Built during activity construction on the main thread, so each Handler binds to the main
	 * looper and its handleMessage runs on the UI thread, where views and dialogs may be touched.
	 */
	private GetActiveDataBundlesHandler getActiveDataBundlesHandler = new GetActiveDataBundlesHandler(
			this);
	private DeactivateServiceHandler deactivateServiceHandler = new DeactivateServiceHandler(
			this);

	/**
	 * Both dialog ids assign this field, so it holds whichever progress dialog was created last.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Written on the UI thread and read by DeactivateServiceThread; it must be set before that
	 * thread starts.
	 */
	private ServiceInfoDTO selectedServiceInfoDTO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_active_data_bundles);

		updatePageNavigation("purchase data bundles:manage active monthly data bundles");
		sendOmniture("Transaction");
		mContext = this;

		final ManageMonthlyDataBundlesActivity activity = this;

		TextView heading = (TextView) findViewById(R.id.manage_data_bundles_heading);
		// The launching intent must carry extras; its "header" string becomes this page's heading,
		// and its "parentHeader" is used later to title the menu screen on return.
		heading.setText(this.getIntent().getExtras().getString("header"));

		// set the call back methods for the manage button click event
		Button buyNowButton = (Button) findViewById(R.id.manage_data_button);
		buyNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check that the customer accepted the terms and conditions
				CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);
				// An unchecked box stops the flow here with a toast, so no confirmation prompt and
				// no service call happen.
				if (!vTermsConditionsAccept.isChecked()) {
					// customer must accept the terms
					sendOmnitureError("Transaction", null, getResources().getString(
							R.string.terms_not_accepted));
					Toast.makeText(mContext,
							getResources().getString(R.string.terms_not_accepted),
							Toast.LENGTH_LONG).show();
				} else {
					// confirm the selection
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						// define the action for the yes / no buttons on the
						// dialog
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Yes button clicked
								dialog.dismiss();
								// Showing this dialog leads to onPrepareDialog, which starts the
								// deactivation thread; the prompt is dismissed first so only the
								// progress dialog remains.
								showDialog(DEACTIVATE_SERVICE_PROGRESS_DIALOG);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// No button clicked
								dialog.dismiss();
								break;
							}
						}
					};

					// find out what the selected value is
					Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_active_data_bundles_type_spinner);
					// Read here only to build the prompt text; onPrepareDialog reads the spinner
					// again just before the worker starts.
					selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner
							.getSelectedItem();
					// A null selection means the spinner has no adapter or no items yet, for
					// example before the list has loaded, so no prompt is shown.
					if (selectedServiceInfoDTO == null) {
						return;
					}

					// For a bundle named X the prompt reads "Are you sure you want to terminate
					// data bundle 'X'?".
					String vMessage = "Are you sure you want to terminate data bundle '"
							+ selectedServiceInfoDTO.getServiceName() + "'?";
					// show the confirmation popup
					sendOmnitureError("Transaction", null, vMessage);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage(
							vMessage)
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();
				}
			}
		});

		// underline the terms and conditions
		TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
		SpannableString content = new SpannableString(vTermsLink.getText());
		// One span over the whole text, from 0 to its length, underlines all of the link text. The
		// load of the active bundles then starts by showing the loading dialog.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		vTermsLink.setText(content);

		// get active data bundles
		showDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
	}

	/**
	 * Show the Legal terms and conditions on the web screen
	 * 
	 * @param pView
	 */
	public void showTerms(View pView) {
		// Passes this page's header and its parent header on, so the web screen can label its way
		// back; "link" selects which terms to show.
		Intent intent = new Intent(this, WebScreenActivity.class);
		intent.putExtra("link", "ManageMonthly");
		intent.putExtra("parentHeader", this.getIntent().getExtras()
				.getString("header"));
		intent.putExtra("parentParentHeader", this.getIntent().getExtras()
				.getString("parentHeader"));
		startActivity(intent);
	}

	/**
	 * Create and return the dialog for the specified id <code>Override from
	 * Activity.onCreateDialog</code>
	 */
	protected Dialog onCreateDialog(int id) {
		// An unknown id falls through both cases and returns null.
		Dialog dialog = null;

		switch (id) {
		case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG: {
			progressDialog = new ProgressDialog(this);
			// Touches outside the dialog cannot close it, so it stays up until a handler dismisses
			// it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_loading));
			dialog = progressDialog;
			break;
		}

		case DEACTIVATE_SERVICE_PROGRESS_DIALOG: {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_processing));
			dialog = progressDialog;
			break;
		}

		}

		return dialog;
	}

	/**
	 * Called before the Dialog is displayed <code>Override from
	 * Activity.onPrepareDialog</code>
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onCreateDialog runs only the first time an id is shown, but this method runs on every
		// showDialog. Starting the workers here means each showing fetches again.
		switch (id) {
		case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG: {
			// The new thread replaces any earlier reference; the result reaches
			// getActiveDataBundlesHandler.
			getActiveDataBundlesThread = new GetActiveDataBundlesThread(
					getActiveDataBundlesHandler);
			getActiveDataBundlesThread.start();
			break;
		}

		case DEACTIVATE_SERVICE_PROGRESS_DIALOG: {
			// find out what the selected value is
			Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_active_data_bundles_type_spinner);
			// assign the selected value
			selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner
					.getSelectedItem();

			// The worker thread reads selectedServiceInfoDTO, so the spinner selection is stored
			// just above, before the thread starts. A dialog restored after rotation finds no
			// selection yet and sends nothing.
			if (selectedServiceInfoDTO != null) {
				deactivateServiceThread = new DeactivateServiceThread(
						deactivateServiceHandler);
				deactivateServiceThread.start();
			}
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes this screen, then opens the purchase menu with this screen's parentHeader as the
		// menu's header.
		this.finish();

		final Intent intent = new Intent(this, ViewPurchaseMenuActivity.class);
		Bundle extras = new Bundle();
		extras.putString("header", this.getIntent().getExtras()
				.getString("parentHeader"));
		intent.putExtras(extras);

		startActivity(intent);
	}

	/**
	 * Receives the active-bundle lookup result and fills the spinner, or sends the user to login
	 * or back to the menu.
	 */
	private class GetActiveDataBundlesHandler extends Handler {
		private Context context;

		private GetActiveDataBundlesHandler(Context context) {
			// The activity, used as the context for the alert dialogs built below.
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// If dismissDialog throws, for example because this dialog id was never shown on
				// this activity instance, the result is dropped with no UI change.
				dismissDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			// Order matters: TimeoutException and InvalidTokenException are checked before the
			// general Exception branch. If they are Exception subclasses, that branch would
			// otherwise catch them and skip the forced re-login.
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj)
						.getMessage());
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				// force the credentials to be re-entered
				BrivevikApplication.getInstance().invalidateToken();
				final Intent intent = new Intent(
						ManageMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj)
						.getMessage());
				// force the credentials to be re-entered
				BrivevikApplication.getInstance().invalidateToken();
				final Intent intent = new Intent(
						ManageMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj)
						.getMessage());
				new AlertDialog.Builder(context)
						.setMessage(
								getResources().getString(
										R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				// Any non-exception obj is treated as the lookup result, since the worker always
				// sets obj to one or the other.
				final ActiveServicesOutDTO vActiveServicesOutDTO = (ActiveServicesOutDTO) msg.obj;

				if (vActiveServicesOutDTO.isSuccessfull()) {
					// get the spinner control
					Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_active_data_bundles_type_spinner);

					// placeholder item, not added to the spinner
					ServiceInfoDTO vSelectBundle = new ServiceInfoDTO();
					vSelectBundle
							.setServiceName("Choose a bundle ...");

					// enable the terms and conditions link
					TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
					// The terms link becomes clickable only after a successful lookup.
					vTermsLink.setClickable(true);

					// A null or empty service list reaches the no-bundles branch.
					if ((vActiveServicesOutDTO != null)
							&& (vActiveServicesOutDTO.getActiveServices() != null)
							&& (vActiveServicesOutDTO.getActiveServices().length > 0)) {

						// ArrayAdapter renders each ServiceInfoDTO through its toString(), and the
						// array order is the spinner order.
						ArrayAdapter<ServiceInfoDTO> dataBundlesAdapter = new ArrayAdapter<ServiceInfoDTO>(
								context,
								R.layout.brivevik_spinner_item,
								vActiveServicesOutDTO.getActiveServices());

						dataBundlesAdapter
								.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
						availDataBundlesSpinner.setAdapter(dataBundlesAdapter);
					} else {
						// no data to manage
						sendOmnitureError("Transaction", null, "You do not have any bundles to manage.");
						// The OK button opens the purchase menu with parentHeader as its header,
						// as the back key does, but without calling finish.
						new AlertDialog.Builder(context)
								.setMessage(
										"You do not have any bundles to manage.")
								.setNeutralButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface pDialogInterface,
													int pClicked) {
												final Intent intent = new Intent(
														ManageMonthlyDataBundlesActivity.this,
														ViewPurchaseMenuActivity.class);
												Bundle extras = new Bundle();
												extras.putString(
														"header",
														ManageMonthlyDataBundlesActivity.this
																.getIntent()
																.getExtras()
																.getString(
																		"parentHeader"));
												intent.putExtras(extras);

												startActivity(intent);
											}
										}).show();
					}
				} else {
					// A non-empty server message is shown as is; a null or empty one falls back to
					// the generic unavailable text. Both alerts lead back to the purchase menu.
					if ((vActiveServicesOutDTO.getUserMessages().getMessage() != null)
							&& (vActiveServicesOutDTO.getUserMessages()
									.getMessage().length() > 0)) {
						sendOmnitureError("Transaction", null, vActiveServicesOutDTO
								.getUserMessages().getMessage());
						new AlertDialog.Builder(context)
								.setMessage(
										vActiveServicesOutDTO.getUserMessages()
												.getMessage())
								.setNeutralButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface pDialogInterface,
													int pClicked) {
												final Intent intent = new Intent(
														ManageMonthlyDataBundlesActivity.this,
														ViewPurchaseMenuActivity.class);
												Bundle extras = new Bundle();
												extras.putString(
														"header",
														ManageMonthlyDataBundlesActivity.this
																.getIntent()
																.getExtras()
																.getString(
																		"parentHeader"));
												intent.putExtras(extras);

												startActivity(intent);
											}
										}).show();
					} else {
						sendOmnitureError("Transaction", null, "This function is currently unavailable. Please try again later.");
						new AlertDialog.Builder(context)
								.setMessage(
										"This function is currently unavailable. Please try again later.")
								.setNeutralButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface pDialogInterface,
													int pClicked) {
												final Intent intent = new Intent(
														ManageMonthlyDataBundlesActivity.this,
														ViewPurchaseMenuActivity.class);
												Bundle extras = new Bundle();
												extras.putString(
														"header",
														ManageMonthlyDataBundlesActivity.this
																.getIntent()
																.getExtras()
																.getString(
																		"parentHeader"));
												intent.putExtras(extras);

												startActivity(intent);
											}
										}).show();
					}
				}
			}
		}
	}

	/**
	 * Runs the active-bundle lookup for the user off the UI thread and always replies to its
	 * handler exactly once.
	 */
	private class GetActiveDataBundlesThread extends Thread {
		private Handler handler;

		GetActiveDataBundlesThread(Handler h) {
			this.handler = h;
		}

		@Override
		public void run() {
			// The message is obtained before the try, and obj is set on both paths, so the handler
			// always gets a reply and can dismiss the loading dialog.
			Message message = handler.obtainMessage();

			try {

				// Call the services
				VasServicesDAO vVasServicesDAO = new VasServicesDAO();

				// Fetched with true before the DAO call.
				VSPUser vspUser = BrivevikApplication.getInstance()
						.getVspUser(true);

				// The fixed code passed here is also passed to deactivateService, so the list and
				// the deactivation use the same kind of service.
				ActiveServicesOutDTO vActiveServicesOutDTO = vVasServicesDAO
						.getActiveVasServices(mContext,
								"BUNDATAM");

				message.obj = vActiveServicesOutDTO;

			} catch (Exception e) {
				// The exception is logged and reported here, then the handler reports it again
				// when it handles the message.
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}

			handler.sendMessage(message);
		}
	}

	/**
	 * Receives the deactivation result, reports it, and then either returns to the menu or resets
	 * the terms box for another try.
	 */
	private class DeactivateServiceHandler extends Handler {
		private Context context;

		private DeactivateServiceHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Same guard as the lookup handler: if the dialog cannot be dismissed, the result
				// is ignored.
				dismissDialog(DEACTIVATE_SERVICE_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj)
						.getMessage());
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				// force the credentials to be re-entered
				BrivevikApplication.getInstance().invalidateToken();
				final Intent intent = new Intent(
						ManageMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj)
						.getMessage());
				// force the credentials to be re-entered
				BrivevikApplication.getInstance().invalidateToken();
				final Intent intent = new Intent(
						ManageMonthlyDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj)
						.getMessage());
				new AlertDialog.Builder(context)
						.setMessage(
								getResources().getString(
										R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface pDialogInterface,
											int pClicked) {

										// Unchecking the box makes the user accept the terms again
										// before the next attempt.
										final CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);

										vTermsConditionsAccept.setChecked(false);
									}
								}).show();
			} else {
				ManageServiceResultOutDTO manageServiceResultOutDTO = (ManageServiceResultOutDTO) msg.obj;

				// A successful result records the terminated service code with a leading ";", for
				// example ";" followed by the selected code, and then shows the server's message.
				if (manageServiceResultOutDTO.isSuccessfull()) {
					// send the selected service code
					sendOmnitureTermination(";"
							+ selectedServiceInfoDTO.getServiceCode());
					sendOmnitureError("Transaction", null, manageServiceResultOutDTO
							.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(
									manageServiceResultOutDTO.getUserMessages()
											.getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {

											// After success the OK button leaves for the purchase
											// menu, so the stale list here is not used again.
											final Intent intent = new Intent(
													ManageMonthlyDataBundlesActivity.this,
													ViewPurchaseMenuActivity.class);
											Bundle extras = new Bundle();
											extras.putString(
													"header",
													ManageMonthlyDataBundlesActivity.this
															.getIntent()
															.getExtras()
															.getString(
																	"parentHeader"));
											intent.putExtras(extras);

											startActivity(intent);
										}
									}).show();

				} else {
					// let the user know and clear the terms acceptance
					sendOmnitureError("Transaction", null, manageServiceResultOutDTO
							.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(
									manageServiceResultOutDTO.getUserMessages()
											.getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface pDialogInterface,
												int pClicked) {

											// A refused deactivation keeps the user on this page
											// with the same list, but with acceptance cleared.
											final CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);

											vTermsConditionsAccept
													.setChecked(false);
										}
									}).show();
				}
			}
		}
	}

	/**
	 * Sends the deactivation for the service code in selectedServiceInfoDTO and posts the outcome
	 * to its handler.
	 */
	private class DeactivateServiceThread extends Thread {
		private Handler handler;

		DeactivateServiceThread(Handler h) {
			this.handler = h;
		}

		@Override
		public void run() {
			Message message = handler.obtainMessage();

			try {

				// Call the services
				VasServicesDAO vasServicesDAO = new VasServicesDAO();

				VSPUser vspUser = BrivevikApplication.getInstance()
						.getVspUser(true);

				// selectedServiceInfoDTO is read here on the worker thread. It was assigned in
				// onPrepareDialog before start(), and Thread.start makes that write visible to
				// this thread.
				ManageServiceResultOutDTO manageServiceResultOutDTO = vasServicesDAO
						.deactivateService(mContext,
								"BUNDATAM",
								selectedServiceInfoDTO.getServiceCode());

				message.obj = manageServiceResultOutDTO;

			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageMonthlyDataBundlesActivity.class.getName(),
						e.getMessage(), e);
				message.obj = e;
			}

			// Sent on both paths, so the processing dialog is always dismissed by the handler if
			// it is still managed.
			handler.sendMessage(message);
		}
	}

}
