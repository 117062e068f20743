/*
 * Shows and hides one spinner progress dialog on the given context, shows alert dialogs for an
 * expired session or an unavailable service, and opens a URL with the system's view action. The
 * stored context is the only shared state: every method uses it, and hideDialog casts it to
 * Activity, so the context passed in must be an Activity. The WebView argument is accepted but not
 * kept. Both alert dialogs share the same Ok handling, which closes the dialog and starts
 * MainActivity.
 */
package za.co.brivevik.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class WebAppInterface {

	private Context mContext;

	/**
	 * Holds the most recent spinner so hideDialog can dismiss it; showDialog replaces it only when
	 * none exists or the current one is no longer showing, so repeated calls while it is visible
	 * do not stack spinners.
	 */
	ProgressDialog progressDialog = null;

	/** Instantiate the interface and set the context */
	public WebAppInterface(WebView pWebview, Context pContext) {

		mContext = pContext;

	}

	public void showDialog() {

		if (progressDialog == null) {

			progressDialog = new ProgressDialog(mContext);
			// Touching outside the dialog does not close the spinner.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(mContext.getResources().getString(
					R.string.progress_msg_loading));
			progressDialog.show();

		} else if (!progressDialog.isShowing()) {

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(mContext.getResources().getString(
					R.string.progress_msg_loading));
			progressDialog.show();
		}

	}

	public void hideDialog() {
		// Skips dismissal while the activity is finishing; the cast throws ClassCastException if
		// the context is not an Activity.
		if (!((Activity) mContext).isFinishing())

			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {

				}
			}
	}

	public void showMessage(String pMessage) {

	}

	public void callOmniture(String pOmnitureString) {

	}

	public void sessionTimeout() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the neutral "Ok" button is handled: it closes the dialog and then starts
				// MainActivity.
				switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					Intent vIntent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(vIntent);
					break;
				}
			}
		};
		new AlertDialog.Builder(mContext)
				.setMessage("Your session has expired, redirecting to Login.")
				.setNeutralButton("Ok", dialogClickListener).show();

	}

	public void serviceUnavail() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					dialog.dismiss();
					Intent vIntent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(vIntent);
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(
				mContext.getResources().getString(
						R.string.error_msg_service_unavailable))
				.setNeutralButton("Ok", dialogClickListener).show();
	}

	public void showDeal(String pUrl) {

		// The system chooses the handler for the parsed URL; an Intent with no matching activity
		// throws ActivityNotFoundException from startActivity.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(pUrl));
		mContext.startActivity(browserIntent);

	}
}
