/*
 * Drives a home-screen widget that shows the subscriber's number, a bill or airtime amount, and
 * data, SMS and voice balances as coloured progress bars. An update broadcast enters onReceive,
 * which checks the stored number and the injection setting. It then either draws cached details or
 * starts GetTokenTask, which shows a progress overlay, fetches details off the main thread and
 * passes them, or the cache if the fetch fails, to updateUsages and createIntents. Each step
 * builds a new RemoteViews from getRemoteView and pushes it to every instance of this provider.
 * The mContext field is shared by all of these, so onUpdate or onReceive must set it before any
 * helper or the task runs.
 */
package za.co.brivevik.android.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import za.co.brivevik.android.app.MainActivity;
import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikWidget;
import za.co.brivevik.android.app.dto.auth.WidgetPreLoginDetailsOutDTO;

public class Usages3WidgetProvider extends BrivevikWidget {

	/**
	 * Set on each onUpdate and onReceive call and read later by every helper and by GetTokenTask's
	 * callbacks, including after onReceive has returned.
	 */
	private Context mContext;
	
	private String PAGE_NAME = "MyVodacomWidgetUsages3";
	
	@Override
	public void onUpdate(Context pContext, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		mContext = pContext;
		
	}

	@Override
	public void onReceive(Context pContext, Intent pIntent) {

		mContext = pContext;

		// Only the standard update action is handled; any other broadcast that reaches this
		// provider leaves the widget unchanged.
		if (pIntent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

			RemoteViews remoteViews = getRemoteView();
			
			setOpenAppClick(remoteViews);
			
			// The first push hides the progress overlay and attaches the open-app tap, so the
			// widget responds to taps before any data is drawn.
			remoteViews.setViewVisibility(R.id.relProgress, View.GONE);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			ComponentName thisWidget = new ComponentName(mContext, Usages3WidgetProvider.class);
			// Each widget instance of this provider receives the same RemoteViews, here and in
			// every later loop.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			for (int widgetId : allWidgetIds) appWidgetManager.updateAppWidget(widgetId, remoteViews);
			
			// Without a stored number there is nothing to look up, so every widget only shows the
			// no-data text and processing stops.
			String vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();

			if (null == vMsisdn || vMsisdn.length() == 0) {
				
				for (int widgetId : allWidgetIds) {
					remoteViews.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
				
				return;
			}
			
			// With injection disabled, the bill, number, amount, data row and last-updated views
			// are hidden, and the widget_injection string is parsed as HTML into the no-data text.
			if (!MyBrivevikApplication.getInstance().getInjectionEnabled()) {

				for (int widgetId : allWidgetIds) {

					remoteViews.setViewVisibility(R.id.linearLayoutData1, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.textViewBillTitle, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.textViewNumber, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.textViewAmount, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.textViewLastUpdated, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.textViewNoData, View.VISIBLE);

					remoteViews.setTextViewText(R.id.textViewNoData, Html.fromHtml(pContext.getString(R.string.widget_injection)));

					appWidgetManager.updateAppWidget(widgetId, remoteViews);

				}

				return;
			}
						
			// Refresh path: the refresh button's PendingIntent, built in updateUsages, sets
			// refreshData to "true". That value becomes GetTokenTask's single argument, and a
			// missing value falls back to "false".
			if (null != pIntent.getExtras() && pIntent.hasExtra("refreshData")) {

				String vRefresh = pIntent.getExtras().getString("refreshData");

				if (null == vRefresh) vRefresh = "false";
				
				// update the widget
				new GetTokenTask().execute(vRefresh);
				
				// Removes the extra only from this intent object, after the task has already
				// received its value.
				pIntent.removeExtra("refreshData");

				return;
				
			} else if (null != pIntent.getExtras() && pIntent.getExtras().getBoolean("loadCache")) {
				
				// Cache path: the cache is read once per widget id. When it is empty, one fetch
				// task is started for each widget id rather than one in total.
				for (int widgetId : allWidgetIds) {
					
					WidgetPreLoginDetailsOutDTO vWidgetPreLoginDetailsOutDTO = MyBrivevikApplication.getInstance().getWidgetDetailsFromCache(pContext);

					if (vWidgetPreLoginDetailsOutDTO != null) {

						updateUsages(remoteViews, vWidgetPreLoginDetailsOutDTO);
						appWidgetManager.updateAppWidget(widgetId, remoteViews);

					} else {
						
						new GetTokenTask().execute("false");
					}
					
				}

				return;
			}

			// With neither extra present, a normal fetch runs with the refresh flag "false".
			new GetTokenTask().execute("false");

		}		

	}
	
	private RemoteViews getRemoteView() {
	
		// fontScale is read, but both branches inflate usages3_widget, so the same layout is
		// returned at any scale.
		final float scale = mContext.getResources().getConfiguration().fontScale;

		RemoteViews remoteViews = null;

		if (scale <= 1)
			remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.usages3_widget);
		else
			remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.usages3_widget);
		
		return remoteViews;
	}

	/**
	 * Makes a tap on the widget open the app.
	 */
	private void setOpenAppClick(RemoteViews remoteViews) {
		Intent clickIntent = new Intent(mContext, MainActivity.class);
		
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		clickIntent.putExtra("buyBundle", false);
		clickIntent.putExtra("fromPage", "widget");
		clickIntent.putExtra("buyBundleBundleType", "");
		
		// Request code 92 keeps this PendingIntent apart from the buy intent (94), since
		// PendingIntent matching ignores extras. FLAG_CANCEL_CURRENT replaces any earlier one so
		// the current extras are used.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 92, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget_balance_layout, pendingIntent);
	}
	
	/**
	 * Example: "  P " trims to "p" and returns true; "Prepaid" matches the second test
	 * case-insensitively. A null profile would throw here, which is why updateUsages checks for
	 * null before calling.
	 */
	public boolean isPrepaid(String subscriberProfile){
		
		return (subscriberProfile.trim().equalsIgnoreCase("p") || subscriberProfile.toLowerCase().equalsIgnoreCase("prepaid"));
	} 
	
	/**
	 * Any profile whose lowercase form starts with "h", such as "H" or "Hybrid", counts as hybrid.
	 */
	public boolean isHybrid(String subscriberProfile){
		
		return ((subscriberProfile.toLowerCase().startsWith("h") || subscriberProfile.equalsIgnoreCase("hybrid")));
	}
	
	public void createIntents(RemoteViews remoteViews, WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO) {
		
		Intent vBuyMinuteIntent = new Intent(mContext, MainActivity.class);
		vBuyMinuteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		vBuyMinuteIntent.putExtra("buyBundle", true);
		vBuyMinuteIntent.putExtra("fromPage", "widget");
		
		// One PendingIntent, with request code 94, opens MainActivity with buyBundle true. The
		// data, SMS and voice buttons all share it, so each of them opens the same screen.
		PendingIntent vBuyMinutePendingIntent = PendingIntent.getActivity(mContext, 94, vBuyMinuteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		remoteViews.setOnClickPendingIntent(R.id.buttonData1, vBuyMinutePendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.buttonSMS1, vBuyMinutePendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.buttonVoice1, vBuyMinutePendingIntent);
	}

	/**
	 * Fills the given RemoteViews in place, and the caller pushes it to the widgets afterwards. A
	 * null DTO, for example an empty cache, only makes the no-data text visible and leaves every
	 * other view untouched.
	 */
	private void updateUsages(RemoteViews remoteViews, WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO) {
		
		// If there is no cached data then we have to show NO DATA message
		if (null == pWidgetPreLoginDetailsOutDTO) {
			
			remoteViews.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
			
		} else {
			
			remoteViews.setViewVisibility(R.id.textViewNoData, View.GONE);
			
			// If the amount is not null populate it into the widget
			if (null != pWidgetPreLoginDetailsOutDTO.getBillAmount()) {

				remoteViews.setViewVisibility(R.id.textViewAmount, View.VISIBLE);
				// Spaces are removed before drawing, so "12 345" is shown as "12345"; the text is
				// drawn into an image view as a bitmap at size 20.
				remoteViews.setImageViewBitmap(R.id.textViewAmount, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getBillAmount().trim().replace(" ", ""), mContext.getResources().getColor(R.color.colour_dark_gray),  20));
			}

			remoteViews.setViewVisibility(R.id.textViewNumber, View.VISIBLE);

			String vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();
			String vLinkedMsisdn = MyBrivevikApplication.getInstance().getLinkedMsisdn();
			// A linked number of at least 5 characters replaces the stored one. The label is the
			// formatted number followed by the contact name in parentheses.
			if (vLinkedMsisdn != null && vLinkedMsisdn.length() >= 5)
				vMsisdn = vLinkedMsisdn;

			remoteViews.setImageViewBitmap(R.id.textViewNumber, buildVodafonRg(mContext, formatNumber(vMsisdn) +  " (" + getName(vMsisdn) + ")", mContext.getResources().getColor(R.color.colour_black), 13));

			String bill;

			// Prepaid or hybrid profiles get "Airtime balance:"; any other profile, including a
			// null one, gets "Bill so far:".
			if (null != pWidgetPreLoginDetailsOutDTO.getSubscriberProfile() && (isPrepaid(pWidgetPreLoginDetailsOutDTO.getSubscriberProfile()) || isHybrid(pWidgetPreLoginDetailsOutDTO.getSubscriberProfile()))) {
				
				remoteViews.setViewVisibility(R.id.textViewBillTitle, View.VISIBLE);

				bill = "Airtime balance:";

			} else {
				
				remoteViews.setViewVisibility(R.id.textViewBillTitle, View.VISIBLE);

				bill = "Bill so far:";
			}

			remoteViews.setImageViewBitmap(R.id.textViewBillTitle, buildVodafonLt(mContext, bill, mContext.getResources().getColor(R.color.colour_black), 16));

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			ComponentName thisWidget = new ComponentName(mContext, Usages3WidgetProvider.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			// Each widget id gets its own refresh broadcast, using the widget id as request code.
			// The broadcast carries the update action with refreshData "true" back to this
			// provider, and onReceive routes it to GetTokenTask.
			for (int widgetId : allWidgetIds) {

				Intent vIntent = new Intent(mContext, Usages3WidgetProvider.class);
				vIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				vIntent.putExtra("refreshData", "true");

				PendingIntent pi = PendingIntent.getBroadcast(mContext, widgetId, vIntent, 0);
				remoteViews.setOnClickPendingIntent(R.id.widget_balance_button_refresh, pi);

			}

			// Balance sections are drawn only for a successful DTO; otherwise the data, SMS and
			// voice views are not touched here.
			if (null != pWidgetPreLoginDetailsOutDTO && pWidgetPreLoginDetailsOutDTO.isSuccessfull()) {

				remoteViews.setViewVisibility(R.id.linearLayoutData1, View.VISIBLE);

				// Update data usages if the data balance is not null, otherwise hide the data views
				if (null != pWidgetPreLoginDetailsOutDTO.getDataBalanceBean()) {

					// progr is the remaining share as a rounded percentage. Example: 30 remaining
					// of 100 gives perc = 70 used and progr = 30.
					long rem = pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaininginmetric();
					long tot = pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getAvailableinmetric();
					float perc = ((float) (tot - rem)) / tot * 100;
					int progr = Math.round(100 - perc);
					int pro = progr;
					// The bars run to a maximum of 97, so pro is capped there, and any value of 97
					// or more draws a full bar.
					if (pro > 97) pro = 97;

					remoteViews.setImageViewBitmap(R.id.textViewDataHead, buildVodafonLt(mContext, "Data", mContext.getResources().getColor(R.color.colour_black), 25));

					remoteViews.setViewVisibility(R.id.relData, View.VISIBLE);

					// All three coloured bars get the same value; the checks below decide which
					// one is visible.
					remoteViews.setProgressBar(R.id.progressDataBarG, 97, pro, false);
					remoteViews.setProgressBar(R.id.progressDataBarO, 97, pro, false);
					remoteViews.setProgressBar(R.id.progressDataBarR, 97, pro, false);

					remoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_slope);

					// Thresholds: 20 or less shows the red bar and red text, 21 to 50 shows
					// orange, and anything above shows green. Each time, the other two bars are
					// hidden.
					if (progr <= 20) {
						remoteViews.setViewVisibility(R.id.progressDataBarR, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressDataBarG, View.GONE);
						remoteViews.setViewVisibility(R.id.progressDataBarO, View.GONE);
						remoteViews.setImageViewBitmap(R.id.textViewDataRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_red), 20));
					} else if (progr <= 50) {
						remoteViews.setViewVisibility(R.id.progressDataBarO, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressDataBarG, View.GONE);
						remoteViews.setViewVisibility(R.id.progressDataBarR, View.GONE);
						remoteViews.setImageViewBitmap(R.id.textViewDataRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_orange), 20));
					} else {
						remoteViews.setViewVisibility(R.id.progressDataBarG, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressDataBarO, View.GONE);
						remoteViews.setViewVisibility(R.id.progressDataBarR, View.GONE);
						// Above 97, for example 99 remaining of 100 (progr 99), the slope image
						// becomes pbar_green_slope99 and the bars switch to 100 of 100. A value of
						// 98 uses slope98, and 100 or more uses pbar_green_slope.
						if (progr > 97) {
							if (progr == 98) {
								remoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_green_slope98);
							} else if (progr == 99) {
								remoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_green_slope99);
							} else {
								remoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_green_slope);
							}
							remoteViews.setProgressBar(R.id.progressDataBarG, 100, 100, false);
							remoteViews.setProgressBar(R.id.progressDataBarO, 100, 100, false);
							remoteViews.setProgressBar(R.id.progressDataBarR, 100, 100, false);
						}
						remoteViews.setImageViewBitmap(R.id.textViewDataRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_green), 20));
					}

				} else {

					remoteViews.setViewVisibility(R.id.relData, View.GONE);

				}

				// Update sms usages if the SMS balance is not null, otherwise hide the SMS views
				if (null != pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean()) {

					// Same calculation, capping and colour thresholds as the data section, applied
					// to the SMS views.
					long rem = pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaininginmetric();
					long tot = pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getAvailableinmetric();
					float perc = ((float) (tot - rem)) / tot * 100;
					int progr = Math.round(100 - perc);
					int pro = progr;
					if (pro > 97) pro = 97;

					remoteViews.setImageViewBitmap(R.id.textViewSMSHead, buildVodafonLt(mContext, "SMS", mContext.getResources().getColor(R.color.colour_black), 25));
					remoteViews.setViewVisibility(R.id.relSMS, View.VISIBLE);
					remoteViews.setProgressBar(R.id.progressSMSBarG, 97, pro, false);
					remoteViews.setProgressBar(R.id.progressSMSBarO, 97, pro, false);
					remoteViews.setProgressBar(R.id.progressSMSBarR, 97, pro, false);

					remoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_slope);

					if (progr <= 20) {
						remoteViews.setViewVisibility(R.id.progressSMSBarR, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressSMSBarG, View.GONE);
						remoteViews.setViewVisibility(R.id.progressSMSBarO, View.GONE);
						remoteViews.setImageViewBitmap(R.id.textViewSMSRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_red), 20));
					} else if (progr <= 50) {
						remoteViews.setViewVisibility(R.id.progressSMSBarO, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressSMSBarG, View.GONE);
						remoteViews.setViewVisibility(R.id.progressSMSBarR, View.GONE);
						remoteViews.setImageViewBitmap(R.id.textViewSMSRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_orange), 20));
					} else {
						remoteViews.setViewVisibility(R.id.progressSMSBarG, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressSMSBarO, View.GONE);
						remoteViews.setViewVisibility(R.id.progressSMSBarR, View.GONE);
						if (progr > 97) {
							if (progr == 98) {
								remoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_green_slope98);
							} else if (progr == 99) {
								remoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_green_slope99);
							} else {
								remoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_green_slope);
							}
							remoteViews.setProgressBar(R.id.progressSMSBarG, 100, 100, false);
							remoteViews.setProgressBar(R.id.progressSMSBarO, 100, 100, false);
							remoteViews.setProgressBar(R.id.progressSMSBarR, 100, 100, false);
						}
						remoteViews.setImageViewBitmap(R.id.textViewSMSRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_green), 20));
					}

				} else {

					remoteViews.setViewVisibility(R.id.relSMS, View.GONE);

				}

				// Update voice usages if the free minutes balance is not null, otherwise hide the voice views
				if (null != pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean()) {

					// Same calculation, capping and colour thresholds as the data section, applied
					// to the voice views.
					long rem = pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaininginmetric();
					long tot = pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getAvailableinmetric();
					float perc = ((float) (tot - rem)) / tot * 100;
					int progr = Math.round(100 - perc);
					int pro = progr;
					if (pro > 97) pro = 97;

					remoteViews.setImageViewBitmap(R.id.textViewVoiceHead, buildVodafonLt(mContext, "Voice", mContext.getResources().getColor(R.color.colour_black), 25));
					remoteViews.setViewVisibility(R.id.relVoice, View.VISIBLE);
					remoteViews.setProgressBar(R.id.progressVoiceBarG, 97, pro, false);
					remoteViews.setProgressBar(R.id.progressVoiceBarO, 97, pro, false);
					remoteViews.setProgressBar(R.id.progressVoiceBarR, 97, pro, false);

					remoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_slope);

					if (progr <= 20) {
						remoteViews.setViewVisibility(R.id.progressVoiceBarR, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressVoiceBarG, View.GONE);
						remoteViews.setViewVisibility(R.id.progressVoiceBarO, View.GONE);
						remoteViews.setImageViewBitmap(R.id.textViewVoiceRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_red), 20));
					} else if (progr <= 50) {
						remoteViews.setViewVisibility(R.id.progressVoiceBarO, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressVoiceBarG, View.GONE);
						remoteViews.setViewVisibility(R.id.progressVoiceBarR, View.GONE);
						remoteViews.setImageViewBitmap(R.id.textViewVoiceRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_orange), 20));
					} else {
						remoteViews.setViewVisibility(R.id.progressVoiceBarG, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.progressVoiceBarO, View.GONE);
						remoteViews.setViewVisibility(R.id.progressVoiceBarR, View.GONE);
						if (progr > 97) {
							if (progr == 98) {
								remoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_green_slope98);
							} else if (progr == 99) {
								remoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_green_slope99);
							} else {
								remoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_green_slope);
							}
							remoteViews.setProgressBar(R.id.progressVoiceBarG, 100, 100, false);
							remoteViews.setProgressBar(R.id.progressVoiceBarO, 100, 100, false);
							remoteViews.setProgressBar(R.id.progressVoiceBarR, 100, 100, false);
						}
						remoteViews.setImageViewBitmap(R.id.textViewVoiceRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_green), 20));
					}

				} else {

					remoteViews.setViewVisibility(R.id.relVoice, View.GONE);
				}

			}

			// The stamp records when the views were drawn, not when the data was fetched, so
			// cached details also show the current time. The format is day/month/year, then
			// 24-hour time without a leading zero on the hour.
			Date dteLastUpdate = Calendar.getInstance().getTime();
			SimpleDateFormat formatterD = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat formatterT = new SimpleDateFormat("H:mm");
			String date = formatterD.format(dteLastUpdate).toUpperCase();
			String time = formatterT.format(dteLastUpdate);

			String last = "Last updated on " + date + " at " + time;

			remoteViews.setImageViewBitmap(R.id.textViewLastUpdated, buildVodafonLt(mContext, last, mContext.getResources().getColor(R.color.colour_black),  13));
			remoteViews.setViewVisibility(R.id.textViewLastUpdated, View.VISIBLE);

		}
		
	}
	
	public String formatNumber(String number) {

		// A null number falls back to the linked number before normalising.
		if (number == null) number = MyBrivevikApplication.getInstance().getLinkedMsisdn();

		number = getFormattedNumber(number);

		// Only 10-digit results are split 3-3-4, so "0123456789" becomes "012 345 6789"; any other
		// length is returned as normalised.
		if (number.length() == 10) {

			number = number.substring(0, 3) + " " + number.substring(3, 6) + " " + number.substring(6);
		}

		return number;
	}

	public String getFormattedNumber(String number) {

		String fnum = number;

		PhoneNumberUtil instance = PhoneNumberUtil.getInstance();

		try {
			// Parsing uses "ZA" as the default region, and the result is rebuilt as "0" plus the
			// national number. For example, "+27123456789" becomes "0123456789". If parsing
			// throws, the input is returned unchanged.
			Phonenumber.PhoneNumber num = instance.parse(number, "ZA");

			fnum = "0" + num.getNationalNumber();

			num.clear();

		} catch (Exception e) {
		}

		return fnum;

	}
	
	protected String getName(String msisdn) {
		// The number saved under the "msisdn" preference defaults to "", and a null argument is
		// replaced by it, which then matches in the next check.
		String strNumber = PreferenceManager.getDefaultSharedPreferences(mContext).getString("msisdn", "");

		if (msisdn == null) msisdn = strNumber;

		String name = "";

		// The user's own number is labelled with the my_phone string, and no contact lookup is
		// made for it.
		if (msisdn.equals(strNumber)) {

			name = mContext.getString(R.string.my_phone);

		} else {

			name = getContactDisplayNameByNumber(msisdn);

			// An empty result from the contact lookup, or a single character, is shown as "Other".
			if (name.length() <= 1) {

				name = "Other";
			}
		}

		return name;
	}

	private String getContactDisplayNameByNumber(String number) {

		// define the base Uri object
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

		String name = "";

		// query contact displayname using this defined Uri
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,PhoneLookup.DISPLAY_NAME}, null, null, null);

		try {

			if (contactLookup != null && contactLookup.getCount() > 0) {

				// Only the first matching contact is used. A null cursor or no rows leaves the
				// result as "", which getName then turns into "Other".
				contactLookup.moveToNext();

				name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}

		} finally {

			if (contactLookup != null) {
				// The cursor is closed in finally, so it is released even if reading the column
				// throws.
				contactLookup.close();
			}
		}

		return name;

	}
	
	/**
	 * Runs on Android's AsyncTask thread model: onPreExecute and onPostExecute run on the main
	 * thread, and only doInBackground runs off it. The callbacks read the provider's mContext and
	 * rebuild the views from scratch each time.
	 */
	private class GetTokenTask extends AsyncTask<String, String, WidgetPreLoginDetailsOutDTO>{

		@Override
		protected WidgetPreLoginDetailsOutDTO doInBackground(String... uri) {

			WidgetPreLoginDetailsOutDTO vPreLoginDetailsOutDTO = null;

			try {

				// uri[0] is the refresh flag, "true" or "false", taken from onReceive. Any
				// exception leaves the result null, and onPostExecute then falls back to the
				// cache.
				vPreLoginDetailsOutDTO = MyBrivevikApplication.getInstance().getWidgetPreLoginDetailsOutDTO(mContext, uri[0]);

			} catch (Exception e) {
			}

			return vPreLoginDetailsOutDTO;
		}

		@Override
		protected void onPreExecute() {
			
			// A fresh view with only the progress overlay visible is pushed to every widget while
			// the fetch runs.
			RemoteViews remoteViews = getRemoteView();
			remoteViews.setViewVisibility(R.id.relProgress, View.VISIBLE);
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			ComponentName thisWidget = new ComponentName(mContext, Usages3WidgetProvider.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			
			
			for (int widgetId : allWidgetIds) appWidgetManager.updateAppWidget(widgetId, remoteViews);
			
		}

		@Override
		protected void onPostExecute(WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO) {

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			ComponentName thisWidget = new ComponentName(mContext, Usages3WidgetProvider.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			RemoteViews remoteViews = getRemoteView();
			
			// Overlay and no-data text are hidden first; updateUsages shows the no-data text again
			// if it receives null.
			remoteViews.setViewVisibility(R.id.relProgress, View.GONE);
			remoteViews.setViewVisibility(R.id.textViewNoData, View.GONE);
			setOpenAppClick(remoteViews);
			
			// A null or unsuccessful fetch draws the cached details instead. If the cache is also
			// empty, updateUsages shows only the no-data text, and createIntents still wires the
			// buy buttons.
			if (null == pWidgetPreLoginDetailsOutDTO || !pWidgetPreLoginDetailsOutDTO.isSuccessfull()) {

				for (int widgetId : allWidgetIds) {
					
					updateUsages(remoteViews, MyBrivevikApplication.getInstance().getWidgetDetailsFromCache(mContext));
					createIntents(remoteViews, MyBrivevikApplication.getInstance().getWidgetDetailsFromCache(mContext));

					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
				
			} else {

				WidgetPreLoginDetailsOutDTO vWidgetPreLoginDetailsOutDTO = pWidgetPreLoginDetailsOutDTO;

				for (int widgetId : allWidgetIds) {

					updateUsages(remoteViews, vWidgetPreLoginDetailsOutDTO);
					createIntents(remoteViews, vWidgetPreLoginDetailsOutDTO);

					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}

			}
			
				
		}

	}

}
