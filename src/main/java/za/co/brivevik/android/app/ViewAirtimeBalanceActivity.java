/*
 * Shows the signed-in user's airtime balance, or, when no one is signed in, the balance handed
 * over in the launching intent's extras. On the signed-in path, onCreate opens a progress dialog,
 * onPrepareDialog starts a worker thread that fetches the extended account summary for the user's
 * MSISDN, and the worker posts either that result or the caught exception as message.obj to a
 * Handler on the UI thread. The handler dismisses the dialog and branches on the object's type:
 * token problems send the user to login, other exceptions show an alert, and a summary fills in
 * the balance text. Back returns to the account balances menu and forwards the extras.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.AccountSummaryDAO;
import za.co.brivevik.android.app.dto.account.summary.ExtendedAccountSummaryOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class ViewAirtimeBalanceActivity extends ViewBalancesMenuActivity {
	/**
	 * Shared id linking showDialog, onCreateDialog, onPrepareDialog and dismissDialog for the
	 * loading spinner.
	 */
	private static final int GET_AIRTIME_BALANCES_PROGRESS_DIALOG = 1;

	private ProgressDialog progressDialog;
	/**
	 * Built in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity; that is how the worker's results reach the UI thread.
	 */
	private GetAirtimeBalanceHandler getAirtimeBalanceHandler = new GetAirtimeBalanceHandler(this);
	private GetAirtimeBalanceThread getAirtimeBalanceThread;
	private VSPUser vspUser;
	/**
	 * Set in onCreate; the worker thread passes it to the DAO and the handler uses it for the
	 * Toast.
	 */
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updatePageNavigation("my balances:view airtime balances");
		
		sendOmniture("Query");

		mContext = this;
	
		setContentView(R.layout.view_airtime_balance_page);
	
		TextView heading = (TextView) findViewById(R.id.view_airtime_balance_heading);
		heading.setText(getIntent().getExtras().getString("header"));
		
		// Only the signed-in path fetches live data; otherwise the caller must supply an
		// "airtimeBalance" extra, shown as-is.
		if (BrivevikApplication.getInstance().isLoggedIn()) {
			// showDialog calls onCreateDialog once per id but onPrepareDialog on every show, and
			// onPrepareDialog is what starts the fetch.
			showDialog(GET_AIRTIME_BALANCES_PROGRESS_DIALOG);
		} else {
			TextView textView = (TextView) findViewById(R.id.view_airtime_balance_string);
			textView.setText("Airtime balance*: "+ getIntent().getExtras().getString("airtimeBalance"));
			textView = (TextView) findViewById(R.id.airtime_balance_note_field);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() { 
		// Finishing before starting the menu removes this screen from the back stack, so Back from
		// the menu does not return here.
		finish();
		Intent intent = new Intent(this, ViewAccountBalancesMenuActivity.class);
		intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
		
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtra("airtimeBalance", getIntent().getExtras().getString("airtimeBalance"));
			System.out.println("getIntent().getExtras().getSerializable(accountBalances): "+ getIntent().getExtras().getSerializable("accountBalances"));
			intent.putExtra("accountBalances", getIntent().getExtras().getSerializable("accountBalances"));
		}	
		
		startActivity(intent);
	}
	
	/**
	 * Only the spinner id yields a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {		
			case GET_AIRTIME_BALANCES_PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
				dialog = progressDialog;
				break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {		
			case GET_AIRTIME_BALANCES_PROGRESS_DIALOG:			
				// A fresh thread is started each time the dialog is prepared, so every show
				// triggers exactly one fetch.
				getAirtimeBalanceThread = new GetAirtimeBalanceThread(getAirtimeBalanceHandler);
				getAirtimeBalanceThread.start();			
				break;
		}
	}

	private class GetAirtimeBalanceThread extends Thread {
		private Handler handler;

		GetAirtimeBalanceThread(Handler h) {
			handler = h;
		}

		public void run() {
			// The message is taken before the try so both outcomes send it; obj carries either the
			// summary or the exception, and the handler tells them apart by type.
			Message message = handler.obtainMessage();
			
			try {
				vspUser = BrivevikApplication.getInstance().getVspUser(true);
		
				AccountSummaryDAO accountSummaryDAO = new AccountSummaryDAO();
				ExtendedAccountSummaryOutDTO extendedAccountSummaryOutDTO = accountSummaryDAO.getExtendedAccountSummary(mContext, vspUser.getMsisdn());
			
				message.obj = extendedAccountSummaryOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Query", null, e.getMessage());
				Log.e(ViewAirtimeBalanceActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}

			handler.sendMessage(message);
		}
	}

	private class GetAirtimeBalanceHandler extends Handler {
		private Context context;

		private GetAirtimeBalanceHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// If dismissing the dialog throws, the result is dropped and nothing is shown.
				dismissDialog(GET_AIRTIME_BALANCES_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			// The two token-related types are tested before the general Exception branch so they
			// get the login redirect instead of the generic alert.
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Query", null, ((TimeoutException)(msg.obj)).getMessage());
				Toast.makeText(mContext, ((TimeoutException)(msg.obj)).getMessage(), Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(ViewAirtimeBalanceActivity.this, LoginActivity.class);
				startActivity(intent);								
			} else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Query", null, ((InvalidTokenException)(msg.obj)).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(ViewAirtimeBalanceActivity.this, LoginActivity.class);
				startActivity(intent);								
			} else if (msg.obj instanceof Exception) {  
				sendOmnitureError("Query", null, ((Exception)(msg.obj)).getMessage());
				new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.error_msg_function_unavailable)).setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
			} else {
				// Anything that is not an exception is taken to be the summary the worker
				// produced.
				ExtendedAccountSummaryOutDTO extendedAccountSummaryOutDTO = (ExtendedAccountSummaryOutDTO) msg.obj; 

				if (extendedAccountSummaryOutDTO.isSuccessfull()) {
					// Contract data wins over prepaid when both are present; an integer balance of
					// -1 means not available. For example, integer part 12 and fraction 50 display
					// as "Airtime balance*: R12.50".
					if (extendedAccountSummaryOutDTO.getContractBean() != null) {
						if (extendedAccountSummaryOutDTO.getContractBean().getIntBalance() != -1) {
		    				((TextView) findViewById(R.id.view_airtime_balance_string)).setText("Airtime balance*: R"+ extendedAccountSummaryOutDTO.getContractBean().getIntBalance() +"."+ extendedAccountSummaryOutDTO.getContractBean().getFrBalance());
						} else {
		   					((TextView) findViewById(R.id.view_airtime_balance_string)).setText(getResources().getString(R.string.progress_msg_not_available));
						}
					} else if (extendedAccountSummaryOutDTO.getPrepaidBean() != null) {
						if (extendedAccountSummaryOutDTO.getPrepaidBean().getIntBalance() != -1) {
		    				((TextView) findViewById(R.id.view_airtime_balance_string)).setText("Airtime balance*: R"+ extendedAccountSummaryOutDTO.getPrepaidBean().getIntBalance() +"."+ extendedAccountSummaryOutDTO.getPrepaidBean().getFrBalance());
						} else {
		   					((TextView) findViewById(R.id.view_airtime_balance_string)).setText(getResources().getString(R.string.progress_msg_not_available));
						}
	    			} else {
	   					((TextView) findViewById(R.id.view_airtime_balance_string)).setText(getResources().getString(R.string.progress_msg_not_available));
	    			}	    			

	    			// The footnote marked by the asterisk is revealed only after a successful
	    			// summary.
	    			TextView textView = (TextView) findViewById(R.id.airtime_balance_note_field);
					textView.setVisibility(View.VISIBLE);
				} else {
					// On an unsuccessful summary, the server's user message is shown in the alert.
					sendOmnitureError("Query", null, extendedAccountSummaryOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context).setMessage(extendedAccountSummaryOutDTO.getUserMessages().getMessage()).setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
				}
			}
		}
	}
}
