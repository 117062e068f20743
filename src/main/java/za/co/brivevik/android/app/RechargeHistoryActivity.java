/*
 * Shows the user's last recharge details. onCreate shows a progress dialog, and onPrepareDialog
 * starts a RechargeHistoryThread each time that dialog is shown. The thread fetches the history
 * through RechargeDAO on a background thread and always posts exactly one Message to
 * RechargeHistoryHandler, carrying either the result DTO or the caught exception. The handler
 * dismisses the dialog and either fills the on-screen fields or routes the error to a toast, an
 * alert or the login screen. mContext, set in onCreate, is shared with the worker thread as the
 * DAO's context.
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

import java.math.BigDecimal;
import java.math.RoundingMode;

import za.co.brivevik.android.app.dao.RechargeDAO;
import za.co.brivevik.android.app.dto.recharge.RechargeHistoryOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class RechargeHistoryActivity extends LoggedInActivity{
	/**
	 * One id links showDialog, onCreateDialog, onPrepareDialog and dismissDialog for the loading
	 * spinner.
	 */
	private static final int RECHARGE_HISTORY_PROGRESS_DIALOG = 1;
	/**
	 * Replaced by a new thread every time the dialog is prepared.
	 */
	private RechargeHistoryThread getRechargeHistoryThread;
	/**
	 * Read by the worker thread, so it must be assigned before showDialog starts the fetch.
	 */
	private Context mContext;
	private ProgressDialog progressDialog;
	
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity, and the worker's messages are handled there.
	 */
	private RechargeHistoryHandler  rechargeHistoryHandler = new RechargeHistoryHandler(this);
	
	/**
	 * Expects the starting intent to carry a "header" string extra, which becomes the page
	 * heading.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history_page);        
        mContext = this;
        
        updatePageNavigation("my last recharge");
        
        sendOmniture("Query");
        
        ((TextView)findViewById(R.id.recharge_history_heading)).setText(getIntent().getExtras().getString("header"));
    	
    	// The first call goes through onCreateDialog and then onPrepareDialog, which is what
    	// actually starts the fetch.
    	showDialog(RECHARGE_HISTORY_PROGRESS_DIALOG);
	}
	
	/**
	 * Built once per id and reused on later showDialog calls; unknown ids get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case RECHARGE_HISTORY_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
			return progressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Runs before every showing, so each showDialog of this id begins a fresh fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case RECHARGE_HISTORY_PROGRESS_DIALOG:
			// Loading starts each time the progress dialog is shown
			getRechargeHistoryThread = new RechargeHistoryThread(rechargeHistoryHandler);
			getRechargeHistoryThread.start();
			break;
		}
	}
	
	/**
	 * Back leaves this screen for HomeActivity instead of returning to whatever was below it.
	 */
	@Override
	public void onBackPressed(){
		finish();
		Intent intent = new Intent(RechargeHistoryActivity.this, HomeActivity.class);
		startActivity(intent);
	}
	
	private class RechargeHistoryHandler extends Handler {
		private Context context;

		private RechargeHistoryHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// If the dialog is not currently managed, dismissDialog throws; the handler then
			// returns and the result in msg is dropped without touching any view.
			try{
				dismissDialog(RECHARGE_HISTORY_PROGRESS_DIALOG);
			}catch(Exception e){
				return;
			}
			// TimeoutException is an Exception, so this test must come before the generic
			// Exception branch. Here the token is dropped and login reopened.
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Query", null,((TimeoutException) msg.obj).getMessage());
				Toast.makeText(context, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(RechargeHistoryActivity.this, LoginActivity.class);
				startActivity(intent);
			}else if (msg.obj instanceof InvalidTokenException) {
				sendOmnitureError("Query", null,((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(RechargeHistoryActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Query", null,((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
				.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
				.setNeutralButton(getResources().getString(R.string.dialog_ok), null)
				.show();
			} else {
				// The worker sends only a DTO or an exception, so anything that is not an
				// exception is taken to be the DTO.
				RechargeHistoryOutDTO vRechargeHistoryOutDTO = (RechargeHistoryOutDTO) msg.obj;
				// Each value and its label are made visible only in this branch, after a
				// successful response.
				if (vRechargeHistoryOutDTO.isSuccessfull()) {

					((TextView)findViewById(R.id.recharge_history_airtime_balance)).setText("R " + round(vRechargeHistoryOutDTO.getRechargeBean().getAirtimeBalance()) );
		    		findViewById(R.id.recharge_history_airtime_balance_msg).setVisibility(View.VISIBLE);
		    		findViewById(R.id.recharge_history_airtime_balance).setVisibility(View.VISIBLE);

					((TextView)findViewById(R.id.recharge_history_last_rech_date)).setText(vRechargeHistoryOutDTO.getRechargeBean().getRechargeDate());
		    		findViewById(R.id.recharge_history_last_rech_date_msg).setVisibility(View.VISIBLE);
		    		findViewById(R.id.recharge_history_last_rech_date).setVisibility(View.VISIBLE);

					((TextView)findViewById(R.id.recharge_history_current_voucher_type)).setText(vRechargeHistoryOutDTO.getRechargeBean().getVoucherType());
		    		findViewById(R.id.recharge_history_current_voucher_type_msg).setVisibility(View.VISIBLE);
		    		findViewById(R.id.recharge_history_current_voucher_type).setVisibility(View.VISIBLE);

					((TextView)findViewById(R.id.recharge_history_current_voucher_value)).setText("R " + round(vRechargeHistoryOutDTO.getRechargeBean().getVoucherValue()) );
		    		findViewById(R.id.recharge_history_current_voucher_value_msg).setVisibility(View.VISIBLE);
		    		findViewById(R.id.recharge_history_current_voucher_value).setVisibility(View.VISIBLE);

					((TextView)findViewById(R.id.recharge_history_current_voucher_number)).setText(vRechargeHistoryOutDTO.getRechargeBean().getVoucherNumber());
		    		findViewById(R.id.recharge_history_current_voucher_number_msg).setVisibility(View.VISIBLE);
		    		findViewById(R.id.recharge_history_current_voucher_number).setVisibility(View.VISIBLE);

					((TextView)findViewById(R.id.recharge_history_expirydate)).setText(vRechargeHistoryOutDTO.getRechargeBean().getVoucherExpiryDate());
					findViewById(R.id.recharge_history_expirydate_msg).setVisibility( View.VISIBLE);
					findViewById(R.id.recharge_history_expirydate).setVisibility(View.VISIBLE);
				} else {
					sendOmnitureError("Query", null,vRechargeHistoryOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
					.setMessage(vRechargeHistoryOutDTO.getUserMessages().getMessage())
					.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
				}
			}
		}
		
		/**
		 * Parses a decimal string and fixes it to two places, half up: "12.345" gives "12.35" and
		 * "5" gives "5.00". A null or non-numeric string makes the BigDecimal constructor throw.
		 */
		public String round(String pAmount){
			BigDecimal vDisplayDouble = new BigDecimal(pAmount);
			
			return vDisplayDouble.setScale(2, RoundingMode.HALF_UP).toString();
		}
	}
	
	private class RechargeHistoryThread extends Thread {
		private Handler handler;

		RechargeHistoryThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			// Obtaining the message from the handler makes the handler its target.
			Message message = handler.obtainMessage();
			try {
				RechargeDAO vRechargeDAO = new RechargeDAO();
				VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);
				RechargeHistoryOutDTO vRechargeHistoryOutDTO = vRechargeDAO.getRechargeHistory(mContext);
				message.obj = vRechargeHistoryOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Query", null,e.getMessage());
				Log.e(RechargeHistoryActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}
			// Reached on both paths, so the handler always gets one message per run.
			handler.sendMessage(message);
		}
	};
}
