/*
 * Loads the user's active once-off data bundles (service group "BUNDATAO") and lists them in a
 * spinner, then calls deactivateService on the chosen bundle once the terms checkbox is ticked.
 * Each call starts in onPrepareDialog when its progress dialog is shown. It runs on a worker
 * thread and posts its result or exception as Message.obj to a Handler created on the UI thread.
 * That handler dismisses the dialog and reacts. The selected bundle is passed to the worker
 * through a shared field set just before the thread starts. Timeout and invalid-token failures
 * clear the token and open the login screen.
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
 * This class handles the logic for deactivating service
 * 
 * 
 */
public class ManageOnceOffDataBundlesActivity extends PurchaseMenuActivity {

	/**
	 * Dialog ids also select the request: showing either dialog is what launches its background
	 * call in onPrepareDialog.
	 */
	private static final int GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG = 1;
	private static final int DEACTIVATE_SERVICE_PROGRESS_DIALOG = 2;

	/**
	 * Both dialog cases assign this field, so it holds whichever progress dialog was created last.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Handlers built here, during construction on the main thread, deliver their messages on the
	 * UI thread, so handleMessage may touch views.
	 */
	private GetActiveDataBundlesHandler getActiveDataBundlesHandler = new GetActiveDataBundlesHandler(this);
	private GetActiveDataBundlesThread getActiveDataBundlesThread;

	private DeactivateServiceHandler deactivateServiceHandler = new DeactivateServiceHandler(this);
	private DeactivateServiceThread deactivateServiceThread;

	private Context mContext;

	/**
	 * Written on the UI thread before DeactivateServiceThread.start(), which makes it visible to
	 * that thread; read only by the worker.
	 */
	private ServiceInfoDTO selectedServiceInfoDTO;

	/**
	 * This method is called when the activity is first created and loads and
	 * maintains the layout for the activity.
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the view for this activity
		setContentView(R.layout.manage_active_data_bundles);

		updatePageNavigation("purchase once off data bundles:manage");
		sendOmniture("Transaction");
		mContext = this;

		TextView header = (TextView) findViewById(R.id.manage_data_bundles_heading);
		// Requires the launching intent to carry extras; with no extras getExtras() returns null
		// and this line throws.
		header.setText(getIntent().getExtras().getString("header"));

		Button buyNowButton = (Button) findViewById(R.id.manage_data_button);
		
		buyNowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);

				// An unticked box only reports and toasts; no request is sent.
				if (!vTermsConditionsAccept.isChecked()) {
					sendOmnitureError("Transaction", null, getResources().getString(R.string.terms_not_accepted));
					Toast
							.makeText(
									mContext,
									getResources().getString(
											R.string.terms_not_accepted),
									Toast.LENGTH_LONG).show();
				} else {
					// The spinner's current selection is captured later, in onPrepareDialog, not
					// here.
					showDialog(DEACTIVATE_SERVICE_PROGRESS_DIALOG);
				}
			}
		});

		// Create and apply span to textview
		TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
		// Underlines the link's full text, from index 0 to its length.
		SpannableString content = new SpannableString(vTermsLink.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		vTermsLink.setText(content);

		// make the call to get the active bundles
		showDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);

	}

	/**
	 * Forwards this screen's header and its parent header so the terms screen receives both.
	 */
	public void showTerms(View pView) {
		// take user to terms page 
		Intent i = new Intent(this, WebScreenActivity.class);
		i.putExtra("link", "ManageOnceOff");
		i.putExtra("parentHeader", getIntent().getExtras().getString("header"));
		i.putExtra("parentParentHeader", getIntent().getExtras().getString("parentHeader"));
		startActivity(i);
	}

	/**
	 * Creates an activity progress dialog based on the dialog id
	 */
	protected Dialog onCreateDialog(int id) {
		// Under managed dialogs the framework calls this once per id and caches the result. Later
		// showDialog calls reuse the dialog and only rerun onPrepareDialog.
		Dialog dialog = null;
		switch (id) {
		case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_loading));
			dialog = progressDialog;
			break;
		case DEACTIVATE_SERVICE_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(
					R.string.progress_msg_processing));
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;

	}

	/**
	 * Before showing dialogs apply specific logic
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog, unlike onCreateDialog, so each button tap or load starts a
		// fresh thread.
		switch (id) {
		case GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG:
			getActiveDataBundlesThread = new GetActiveDataBundlesThread(
					getActiveDataBundlesHandler);
			getActiveDataBundlesThread.start();
			break;
		case DEACTIVATE_SERVICE_PROGRESS_DIALOG:
			Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_active_data_bundles_type_spinner);
			// With no adapter set, as after an empty bundle list, this is null. The worker's
			// getServiceCode call then throws and arrives at the handler as a generic Exception.
			selectedServiceInfoDTO = (ServiceInfoDTO) availDataBundlesSpinner.getSelectedItem();
			deactivateServiceThread = new DeactivateServiceThread(deactivateServiceHandler);
			deactivateServiceThread.start();

			break;
		}
	}

	/**
	 * Closes this activity and returns to the purchase menu
	 **/
	@Override
	public void onBackPressed() {
		// Finishes this screen and reopens the purchase menu, passing this screen's parent header
		// as the menu's header.
		finish();
		Intent intent = new Intent(this, ViewPurchaseMenuActivity.class);
		intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		startActivity(intent);
	}

	/**
	 * This class handles the response for deactivating service request
	 * 
	 * 
	 * 
	 */
	private class DeactivateServiceHandler extends Handler {

		/**
		 * The activity itself, used as the owner context for alert dialogs.
		 */
		private Context context;

		private DeactivateServiceHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(final Message msg) {
			// dismissDialog throws when the dialog was never shown through showDialog; in that
			// case the result is dropped entirely.
			try {
				dismissDialog(DEACTIVATE_SERVICE_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}
			// The specific exception types are tested before Exception; any subtype of Exception
			// would otherwise fall into the generic branch.
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				// The token is cleared before the login screen starts, so login cannot reuse the
				// stale session.
				BrivevikApplication.getInstance().invalidateToken();
				Intent i = new Intent(ManageOnceOffDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(i);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent i = new Intent(ManageOnceOffDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(i);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				// A generic failure shows the unavailable message, and OK unticks the terms box so
				// the user must accept again before retrying.
				new AlertDialog.Builder(context)
						.setMessage(
								getResources().getString(
										R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface pDialogInterface,
											int pClicked) {
										CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);
										vTermsConditionsAccept.setChecked(false);
									}
								}).show();
			} else {
				// Any non-exception result is shown by its service message, whatever its outcome;
				// getUserMessages() must not be null here. OK again clears the terms box.
				ManageServiceResultOutDTO manageServiceResultOutDTO = (ManageServiceResultOutDTO) msg.obj;
				sendOmnitureError("Transaction", null, manageServiceResultOutDTO.getUserMessages().getMessage());
				new AlertDialog.Builder(context).setMessage(manageServiceResultOutDTO.getUserMessages().getMessage())
						.setNeutralButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface pDialogInterface,
									int pClicked) {
								CheckBox vTermsConditionsAccept = (CheckBox) findViewById(R.id.purchase_data_accept_term);
								vTermsConditionsAccept.setChecked(false);
							}
						}).show();
			}
		}
	}

	/**
	 * This class handles the thread for deactivating service request.
	 * It is run in the background.
	 * 
	 * 
	 * 
	 */
	private class DeactivateServiceThread extends Thread {

		/**
		 * Handler for the UI thread; the worker never touches views itself.
		 */
		private Handler handler;

		DeactivateServiceThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			// The message is obtained up front and sent after the try, so the handler always gets
			// exactly one message, holding either a result or the exception.
			Message message = handler.obtainMessage();
			try {
				VasServicesDAO vasServicesDAO = new VasServicesDAO();
				VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
				// Uses the same service group code as the load, and the code of the bundle
				// captured in onPrepareDialog.
				ManageServiceResultOutDTO manageServiceResultOutDTO = vasServicesDAO
						.deactivateService(mContext,
								"BUNDATAO",
								selectedServiceInfoDTO.getServiceCode());
				message.obj = manageServiceResultOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageOnceOffDataBundlesActivity.class.getName(), e.getMessage(), e);
				// The caught exception becomes the payload, letting the handler branch on its
				// type.
				message.obj = e;
			}
			handler.sendMessage(message);
		}

	}

	/**
	 * This class handles the response for getting active data bundles
	 * 
	 * 
	 * 
	 */
	private class GetActiveDataBundlesHandler extends Handler {

		/**
		 * Activity context used to build the result dialogs.
		 */
		private Context context;

		private GetActiveDataBundlesHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(final Message msg) {
			try {
				// The same guard as the deactivate handler: if the load dialog cannot be
				// dismissed, the list is not filled.
				dismissDialog(GET_ACTIVE_DATA_BUNDLES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Transaction", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(),
						Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent i = new Intent(ManageOnceOffDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(i);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Transaction", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent i = new Intent(ManageOnceOffDataBundlesActivity.this,
						LoginActivity.class);
				startActivity(i);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Transaction", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(
								getResources().getString(
										R.string.error_msg_function_unavailable))
						.setNeutralButton(
								getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				// Non-exception payloads are always an ActiveServicesOutDTO from
				// GetActiveDataBundlesThread.
				ActiveServicesOutDTO vActiveServicesOutDTO = (ActiveServicesOutDTO) msg.obj;
				if (vActiveServicesOutDTO.isSuccessfull()) {

					Spinner availDataBundlesSpinner = (Spinner) findViewById(R.id.manage_active_data_bundles_type_spinner);

					ServiceInfoDTO defaultService = new ServiceInfoDTO();
					defaultService.setServiceName("Choose a bundle ...");

					TextView vTermsLink = (TextView) findViewById(R.id.view_terms_link);
					// The terms link becomes clickable only after a successful load.
					vTermsLink.setClickable(true);

					// A null or empty service list shows a message whose OK leads back to the
					// purchase menu.
					if (vActiveServicesOutDTO == null || vActiveServicesOutDTO.getActiveServices() == null
							|| vActiveServicesOutDTO.getActiveServices().length == 0) {
						sendOmnitureError("Transaction", null, "You do not have any bundles to manage.");
						new AlertDialog.Builder(context).setMessage("You do not have any bundles to manage.")
								.setNeutralButton(getResources().getString(R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface pDialogInterface,
													int pClicked) {
												Intent intent = new Intent(ManageOnceOffDataBundlesActivity.this, ViewPurchaseMenuActivity.class);
												intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
												startActivity(intent);
											}
										}).show();
					} else {
						{
							// ArrayAdapter labels each row with ServiceInfoDTO.toString(), and the
							// adapter is backed by the returned array in its given order.
							ArrayAdapter<ServiceInfoDTO> dataBundlesAdapter = new ArrayAdapter<ServiceInfoDTO>(
									context,
									R.layout.brivevik_spinner_item,
									vActiveServicesOutDTO.getActiveServices());

							dataBundlesAdapter
									.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
							availDataBundlesSpinner.setAdapter(dataBundlesAdapter);
						}
					}
				} else if (vActiveServicesOutDTO.getUserMessages().getMessage() != null
						&& vActiveServicesOutDTO.getUserMessages().getMessage().length() > 0) {
					sendOmnitureError("Transaction", null, vActiveServicesOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context).setMessage(vActiveServicesOutDTO.getUserMessages().getMessage())
							.setNeutralButton(
									getResources().getString(R.string.dialog_ok),
									null).show();
				} else {
					// A failed call without a message falls back to a fixed text. OK opens the
					// purchase menu without finishing this activity.
					sendOmnitureError("Transaction", null, "This function is currently unavailable. Please try again later.");
					new AlertDialog.Builder(context).setMessage("This function is currently unavailable. Please try again later.")
							.setNeutralButton(getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface pDialogInterface, int pClicked) {
											Intent intent = new Intent(ManageOnceOffDataBundlesActivity.this, ViewPurchaseMenuActivity.class);
											intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
											startActivity(intent);
										}
									}).show();
				}
			}
		}
	}

	/**
	 * This class handles the thread for getting active data bundles.
	 * It is run in the background.
	 * 
	 * 
	 * 
	 */
	private class GetActiveDataBundlesThread extends Thread {

		/**
		 * Handler for the UI thread, receiving the load result.
		 */
		private Handler handler;

		GetActiveDataBundlesThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			// As in DeactivateServiceThread, one message is always sent, carrying either the DTO
			// or the caught exception.
			Message message = handler.obtainMessage();
			try {
				VasServicesDAO vVasServicesDAO = new VasServicesDAO();
				VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
				// Fetches active services for the "BUNDATAO" group; deactivation uses the same
				// code.
				ActiveServicesOutDTO vActiveServicesOutDTO = vVasServicesDAO.getActiveVasServices(mContext,
						"BUNDATAO");
				message.obj = vActiveServicesOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Transaction", null, e.getMessage());
				Log.e(ManageOnceOffDataBundlesActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}
			handler.sendMessage(message);
		}
	}

}
