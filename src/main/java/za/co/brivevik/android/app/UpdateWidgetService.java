/*
 * Redraws the app's home-screen widgets. Each start spawns a thread that, for every widget id in
 * the start intent, picks the full or the simple layout depending on whether a login token exists.
 * For the full layout it fetches the account summary over the network. It makes the widget open
 * LoginActivity when tapped, pushes the views to AppWidgetManager and finally stops the service.
 * updateWithAccountSummary fills four text fields and falls back to a "not available" string for
 * each one it cannot fill.
 */
package za.co.brivevik.android.app;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Currency;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.AccountSummaryDAO;
import za.co.brivevik.android.app.dto.account.summary.ExtendedAccountSummaryOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class UpdateWidgetService extends Service {
	/**
	 * Binding is not supported; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Every start runs its own thread; the intent is final so that thread can read it.
	 */
	@Override
	public void onStart(final Intent intent, int startId) {
		// The account summary comes over the network, which the main thread may not use.
		new Thread() {
			public void run() {
				AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());

				// A restart by the system hands no intent, and so no ids to update.
				int[] appWidgetIds = intent == null || !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ? new int[0] : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				RemoteViews updateViews;
		
				ComponentName thisWidget = new ComponentName(getApplicationContext(), BrivevikAppWidgetProvider.class);
				// These ids are only logged next to the intent's count; the loop below updates
				// only the ids from the intent.
				int[] allWidgetIds3 = manager.getAppWidgetIds(thisWidget);
				Log.w(UpdateWidgetService.class.getName(), "From Intent " + String.valueOf(appWidgetIds.length));
				Log.w(UpdateWidgetService.class.getName(), "Direct " + String.valueOf(allWidgetIds3.length));
				// With no ids the loop is skipped and the service stops at once.
				for (int widgetId : appWidgetIds) {
					// Full widget with account figures only when logged in
					if (BrivevikApplication.getInstance().getToken() != null){
						updateViews  = new RemoteViews(getApplicationContext().getPackageName(), R.layout.brivevik_appwidget);
						updateWithAccountSummary(updateViews);
					}else
						updateViews  = new RemoteViews(getApplicationContext().getPackageName(), R.layout.brivevik_appwidget_simple);
			
					Intent intentClick = new Intent(UpdateWidgetService.this, LoginActivity.class);
					// The same request code and intent are used for every widget, so all of them
					// share one pending intent.
					PendingIntent pendingIntent = PendingIntent.getActivity(UpdateWidgetService.this, 0, intentClick, 0);
					updateViews.setOnClickPendingIntent(R.id.main_widget_layout, pendingIntent);		              
					manager.updateAppWidget(widgetId, updateViews);
				}
				// The updates above run in turn on this thread, so the service can stop as soon as the loop ends.
				stopSelf();
			}
		}.start();
		super.onStart(intent, startId);
	}
	
	/**
	 * Fetches the extended summary for the current user's msisdn. A missing contract bean turns
	 * each field into "not available" on its own, while an IOException sets all four fields that
	 * way. Other exceptions are not caught here.
	 */
	private void updateWithAccountSummary(RemoteViews updateViews){
		AccountSummaryDAO accountSummaryDAO = new AccountSummaryDAO();
		try {
			VSPUser vspUser = BrivevikApplication.getInstance().getVspUser(true);			
			ExtendedAccountSummaryOutDTO extendedAccountSummaryOutDTO = accountSummaryDAO.getExtendedAccountSummary(getApplicationContext(), vspUser.getMsisdn());

			// Free minutes are shown only when the value is non-null and non-empty.
			if (extendedAccountSummaryOutDTO.getContractBean() != null && extendedAccountSummaryOutDTO.getContractBean().getFreeMinutes() != null && extendedAccountSummaryOutDTO.getContractBean().getFreeMinutes().length() > 0)
				updateViews.setTextViewText(R.id.free_min_remain_value_textview,extendedAccountSummaryOutDTO.getContractBean().getFreeMinutes());	
			else
				updateViews.setTextViewText(R.id.free_min_remain_value_textview,getResources().getString(R.string.progress_msg_not_available));
			
			if (extendedAccountSummaryOutDTO.getContractBean() != null){
				// The whole rand part is formatted with the currency sign and grouping of the
				// default locale. ".", followed by the fractional part as the bean holds it, is
				// appended: a fractional part of "07" ends the text with ".07".
				NumberFormat format = NumberFormat.getCurrencyInstance();
				format.setCurrency(Currency.getInstance("ZAR"));
				// No fraction digits, so the formatter adds no cents of its own next to the
				// appended ones.
				format.setMaximumFractionDigits(0);
				format.setMinimumIntegerDigits(1);
				updateViews.setTextViewText(R.id.account_balance_value_textview,new StringBuilder(String.valueOf(format.format(extendedAccountSummaryOutDTO.getContractBean().getIntBalance()))).append(".").append(extendedAccountSummaryOutDTO.getContractBean().getFrBalance()).toString());
			}else
				updateViews.setTextViewText(R.id.account_balance_value_textview,getResources().getString(R.string.progress_msg_not_available));
				
			// Shown as the amount, a space and then its unit.
			if (extendedAccountSummaryOutDTO.getContractBean() != null && extendedAccountSummaryOutDTO.getContractBean().getDataTotal() != null)
				updateViews.setTextViewText(R.id.data_remaining_value_textview,extendedAccountSummaryOutDTO.getContractBean().getDataTotal().getByte()+ " " + extendedAccountSummaryOutDTO.getContractBean().getDataTotal().getUnit());
			else
				updateViews.setTextViewText(R.id.data_remaining_value_textview,getResources().getString(R.string.progress_msg_not_available));
		
			if (extendedAccountSummaryOutDTO.getContractBean() != null)
				updateViews.setTextViewText(R.id.sms_remaining_value_textview,Integer.toString(extendedAccountSummaryOutDTO.getContractBean().getSMSTotal()));
			else
				updateViews.setTextViewText(R.id.sms_remaining_value_textview,getResources().getString(R.string.progress_msg_not_available));
		} catch (ClientProtocolException e) {	
			Log.e(UpdateWidgetService.class.getName(),e.getMessage(), e);
			updateViews.setTextViewText(R.id.free_min_remain_value_textview,getResources().getString(R.string.progress_msg_not_available));
			updateViews.setTextViewText(R.id.account_balance_value_textview,getResources().getString(R.string.progress_msg_not_available));
			updateViews.setTextViewText(R.id.data_remaining_value_textview,getResources().getString(R.string.progress_msg_not_available));
			updateViews.setTextViewText(R.id.sms_remaining_value_textview,getResources().getString(R.string.progress_msg_not_available));
		} catch (IOException e) {
			Log.e(UpdateWidgetService.class.getName(),e.getMessage(), e);
			updateViews.setTextViewText(R.id.free_min_remain_value_textview,getResources().getString(R.string.progress_msg_not_available));
			updateViews.setTextViewText(R.id.account_balance_value_textview,getResources().getString(R.string.progress_msg_not_available));
			updateViews.setTextViewText(R.id.data_remaining_value_textview,getResources().getString(R.string.progress_msg_not_available));
			updateViews.setTextViewText(R.id.sms_remaining_value_textview,getResources().getString(R.string.progress_msg_not_available));
		}
	}
}
