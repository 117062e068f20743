/*
 * Shows the PUK for a number chosen from a spinner of linked numbers, fetching it off the UI
 * thread. Each call to showDialog with the progress dialog id reaches onPrepareDialog, which
 * starts a fresh GetPinPukThread. That thread may first switch the active user to mNumberSelected,
 * then fetches the details and posts exactly one message to GetPinPukHandler. The handler
 * dismisses the dialog, then shows the PUK, shows an error, or sends the user to login.
 * mNumberSelected is shared: the UI thread writes it and the worker reads it.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import za.co.brivevik.android.app.dao.PinPukDAO;
import za.co.brivevik.android.app.dto.pinpuk.GetPinPukOutDTO;

public class PinAndPukActivity extends LoggedInActivity {
	private static final int GET_PIN_PUK_PROGRESS_DIALOG = 1;
	private ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage can touch views.
	 */
	private GetPinPukHandler getPinPukHandler = new GetPinPukHandler(this);
	private GetPinPukThread getPinPukThread;
	private Context mContext;
	/**
	 * Number to switch to before fetching; it stays null when the current user is the MAH number,
	 * and the worker then skips changeVspUser.
	 */
	private String mNumberSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pin_puk_page);
		
		TextView lHeadingTextView = (TextView) findViewById(R.id.pin_puk_heading);
		// Assumes the launching intent carries extras; if getExtras() returned null this would
		// throw, as would showLink.
		lHeadingTextView.setText(getIntent().getExtras().getString("header"));

		mContext = this;

		updatePageNavigation("view puk");
		
    	sendOmniture("Query");
    	
		Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.puk_mah_spinner);
		ArrayList<String> vLinkedMsisdnsCollection = BrivevikApplication
				.getInstance().getLinkedUsers();
		System.out
				.println("BrivevikApplication.getInstance().getVspUser().getMsisdn(): "
						+ BrivevikApplication.getInstance().getVspUser()
								.getMsisdn());
		System.out
				.println("BrivevikApplication.getInstance().getMAHMsisdn(): "
						+ BrivevikApplication.getInstance().getMAHMsisdn());
		// A number is preselected only when the current user differs from the MAH number, so an
		// initial fetch for the MAH number skips the user switch.
		if (!BrivevikApplication.getInstance().getVspUser().getMsisdn()
				.equals(BrivevikApplication.getInstance().getMAHMsisdn()))
			mNumberSelected = BrivevikApplication.getInstance().getVspUser()
					.getMsisdn();

		// With no linked users the spinner gets no adapter and keeps whatever visibility the
		// layout gives it; only the initial fetch runs.
		if (vLinkedMsisdnsCollection != null) {
			String[] vLinkedMsisdns = vLinkedMsisdnsCollection
					.toArray(new String[vLinkedMsisdnsCollection.size()]);
			ArrayAdapter<String> msisdnAdapter = new ArrayAdapter<String>(this,
					R.layout.brivevik_spinner_item, vLinkedMsisdns);
			msisdnAdapter
					.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			vLinkedMsisdnsSpinner.setAdapter(msisdnAdapter);
			int mSelectedPosition = 0;
			System.out.println("Setting selected position: "
					+ mSelectedPosition);
			// Preselects the current user's entry: with no match position 0 stays selected, and
			// with duplicates the last match wins.
			for (int i = 0; i < vLinkedMsisdns.length; i++) {
				if (vLinkedMsisdns[i].equals(BrivevikApplication.getInstance()
						.getVspUser().getMsisdn()))
					mSelectedPosition = i;
			}
			vLinkedMsisdnsSpinner.setSelection(mSelectedPosition);
			System.out.println("vLinkedMsisdnsSpinner.getSelectedItemPosition(): "
							+ vLinkedMsisdnsSpinner.getSelectedItemPosition());
			System.out.println("vLinkedMsisdnsSpinner.getSelectedItemPosition(): "
							+ vLinkedMsisdnsSpinner.getSelectedItem());
			vLinkedMsisdnsSpinner.setVisibility(View.VISIBLE);
			findViewById(R.id.puk_mah_textview).setVisibility(View.VISIBLE);
		}
		// Picking the number that is already active starts no fetch, so the preselected entry does
		// not trigger a second load after the one started at the end of onCreate.
		vLinkedMsisdnsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Stored before showDialog so the worker started from onPrepareDialog
						// reads the new number.
						mNumberSelected = (String) vLinkedMsisdnsSpinner
								.getSelectedItem();
						if (!mNumberSelected.equals(BrivevikApplication
								.getInstance().getVspUser().getMsisdn()))
							showDialog(GET_PIN_PUK_PROGRESS_DIALOG);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// The underline spans the whole text, from 0 to its length.
		final TextView vLink = (TextView) findViewById(R.id.pik_puk_link);
        final SpannableString content = new SpannableString(vLink.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        vLink.setText(content);
		// Starts the first fetch: showDialog leads to onPrepareDialog, which launches the worker.
		showDialog(GET_PIN_PUK_PROGRESS_DIALOG);
	}

	/**
	 * Opens WebScreenActivity with link key "Puk" and passes on this screen's header.
	 */
	public void showLink(View view) {
		final Intent intent = new Intent(this, WebScreenActivity.class);
		intent.putExtra("link", "Puk");
		intent.putExtra("header", getIntent().getExtras().getString("header"));
        startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
			case GET_PIN_PUK_PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
					.setMessage(getResources().getString(R.string.progress_msg_loading));
				dialog = progressDialog;
				break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case GET_PIN_PUK_PROGRESS_DIALOG:
			// A new thread is needed for each show because a Thread cannot be started twice; each
			// one posts its single result to the shared handler.
			getPinPukThread = new GetPinPukThread(getPinPukHandler);
			getPinPukThread.start();
			break;

		}

	}

	private class GetPinPukHandler extends Handler {
		private Context context;

		private GetPinPukHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			GetPinPukOutDTO vGetPinPukOutDTO = null;
			
			try {
				dismissDialog(GET_PIN_PUK_PROGRESS_DIALOG);
			} catch (Exception e) {
				// The progress dialog is no longer showing, so the result is dropped
				return;
			}

			// The timeout and invalid-token checks must stay ahead of the general Exception
			// branch, or they would be handled as a plain failure.
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Query", null, ((TimeoutException)(msg.obj)).getMessage());
				Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG)
						.show();
				// Both token cases drop the token and open LoginActivity; only the timeout also
				// shows a toast.
				BrivevikApplication.getInstance().invalidateToken();
				final Intent intent = new Intent(PinAndPukActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Query", null, ((InvalidTokenException)(msg.obj)).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				final Intent intent = new Intent(PinAndPukActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Query", null, ((Exception)(msg.obj)).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				// Any object that is not an exception is taken to be a GetPinPukOutDTO.
				vGetPinPukOutDTO = (GetPinPukOutDTO) msg.obj;

				if (vGetPinPukOutDTO.isSuccessfull()) {
					TextView vPukString = (TextView) findViewById(R.id.pik_puk_textview);
					System.out
							.println("vGetPinPukOutDTO.getPinPukOutDTO(): "
									+ vGetPinPukOutDTO.getPinPukOutDTO());
					// A successful reply without PIN/PUK data shows "Unavailable" after the
					// message prefix in place of a PUK.
					if (vGetPinPukOutDTO.getPinPukOutDTO() != null) {
						vPukString
								.setText(getResources().getString(
										R.string.pin_puk_message1_string)
										+ " "
										+ vGetPinPukOutDTO.getPinPukOutDTO()
												.getPuk());
					} else {
						vPukString
								.setText(getResources().getString(
										R.string.pin_puk_message1_string)
										+ " " + "Unavailable");
					}
					vPukString.setVisibility(View.VISIBLE);
					// The link is revealed only after a successful reply.
					findViewById(R.id.pik_puk_link).setVisibility(View.VISIBLE);
				} else {
					// On a failed reply its user message is both reported and shown.
					sendOmnitureError("Query", null, vGetPinPukOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(vGetPinPukOutDTO.getUserMessages()
									.getMessage())
							.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
				}
			}
		}

	}

	private class GetPinPukThread extends Thread {
		private Handler handler;

		GetPinPukThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Exactly one message is sent per run, on success or failure. This lets the handler
			// always dismiss the dialog.
			Message message = handler.obtainMessage();
			// A failure while switching the user is sent to the handler, and the PIN/PUK fetch
			// below is skipped.
			if (mNumberSelected != null)
				try {

					// Switches the application's active user to the selected number before the
					// fetch.
					BrivevikApplication.getInstance().changeVspUser(
							mNumberSelected);
				} catch (TimeoutException e) {
					// Timeouts are reported without logging, while other switch failures are also
					// logged.
					sendOmnitureError("Query", null, e.getMessage());
					message.obj = e;
					handler.sendMessage(message);
					return;
				} catch (Exception e) {
					sendOmnitureError("Query", null, e.getMessage());
					Log.e(AccountSummaryActivity.class.getName(),
							e.getMessage(), e);
					message.obj = e;
					handler.sendMessage(message);
					return;
				}

			try {
				PinPukDAO vPinPukDAO = new PinPukDAO();

				// Runs getVspUser(true) before the DAO call; its return value is not used here.
				BrivevikApplication.getInstance().getVspUser(true);

				// mNumberSelected can still be null here when no switch was needed.
				GetPinPukOutDTO vGetPinPukOutDTO = vPinPukDAO
						.getPinPukDetails(mContext, mNumberSelected);

				message.obj = vGetPinPukOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Query", null, e.getMessage());
				Log.e(PinAndPukActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}

			// A single send after the try covers both the result and the caught exception.
			handler.sendMessage(message);
		}

	}
	
    @Override
    public void onBackPressed() {
    	// Back always returns to HomeActivity and finishes this screen rather than popping the
    	// back stack.
    	final Intent intent = new Intent(this, HomeActivity.class);
		finish();
		startActivity(intent);
    }

}
