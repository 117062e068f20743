/*
 * Draws a home-screen widget showing the subscriber's number, a bill or airtime amount, and
 * remaining data, SMS and voice balances as coloured progress bars. onReceive handles only update
 * broadcasts. It first pushes a base view to every instance, then either shows a message (no
 * stored number, injection disabled), draws cached details when the "loadCache" extra is set, or
 * starts GetTokenTask. The task shows a spinner, fetches details off the UI thread, then builds a
 * fresh view with updateUsages and createIntents, falling back to cached details when the fetch
 * fails. mContext is shared by every helper and the task, so it must be set before any of them
 * runs.
 */
package za.co.brivevik.android.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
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

/**
 * Widget Home Screen (Remaining Data Usages and Others) Class 
 **/
public class UsagesWidgetProvider extends BrivevikWidget {

	private String PAGE_NAME = "MyBrivevikWidgetUsages";
	/**
	 * Context from the latest onUpdate or onReceive call; GetTokenTask reads it even after
	 * onReceive has returned.
	 */
	private Context mContext;

	@Override
	public void onUpdate(Context pContext, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		mContext = pContext;
		
	}

	/**
	 * Each call returns a new RemoteViews on usages_widget, so nothing set on an earlier instance
	 * carries over; both fontScale branches inflate the same layout.
	 */
	private RemoteViews getRemoteView() {
		float fontScale = mContext.getResources().getConfiguration().fontScale; 
		
		RemoteViews aRemoteViews;
		if(fontScale <= 1){
			aRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.usages_widget);	
		}else{
			aRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.usages_widget);	
		}
		return aRemoteViews;
	}

	/**
	 * Makes a tap on the widget open the app.
	 */
	private void setOpenAppClick(RemoteViews aRemoteViews) {
		Intent anIntent = new Intent(mContext, MainActivity.class);
		anIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		anIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// These extras tell MainActivity the launch came from the widget and that no bundle
		// purchase should open, unlike the intent built in createIntents.
		anIntent.putExtra("buyBundle", false);
		anIntent.putExtra("fromPage", "widget");
		anIntent.putExtra("buyBundleBundleType", "");
		// Request code 91 differs from the 93 in createIntents; extras do not count when matching
		// PendingIntents, so sharing a code would merge the two intents. FLAG_CANCEL_CURRENT
		// replaces any existing match so the new extras take effect.
		PendingIntent aPendingIntent = PendingIntent.getActivity(mContext, 91, anIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		aRemoteViews.setOnClickPendingIntent(R.id.widget_balance_layout, aPendingIntent);
	}

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		mContext = pContext;
		// Other actions are ignored.
		if (pIntent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			
			
			// A base view with the spinner hidden and tap-to-open wired is pushed to every
			// instance before any early return below, so each path starts from it.
			RemoteViews aRemoteViews = getRemoteView();
			setOpenAppClick(aRemoteViews);
			aRemoteViews.setViewVisibility(R.id.relProgress, View.GONE);
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			ComponentName thisWidget = new ComponentName(mContext, UsagesWidgetProvider.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			
			for (int widgetId : allWidgetIds) {
				appWidgetManager.updateAppWidget(widgetId, aRemoteViews);
			}
			
			final String vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();
			
			// Without a stored number nothing can be fetched, so only the no-data text is shown
			// and no task starts.
			if(null == vMsisdn || (vMsisdn.length() == 0)){
				for (int widgetId : allWidgetIds) {
				aRemoteViews.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
				appWidgetManager.updateAppWidget(widgetId, aRemoteViews);
				}
				return;
			}
			
			// With injection disabled, the balance, title, number, amount and timestamp views are
			// hidden and the widget_injection string, parsed as HTML, fills the no-data view
			// instead.
			if(!MyBrivevikApplication.getInstance().getInjectionEnabled()) {
				for (int widgetId : allWidgetIds) {
					aRemoteViews.setViewVisibility(R.id.linearLayoutData1, View.INVISIBLE);
					aRemoteViews.setViewVisibility(R.id.textViewBillTitle, View.INVISIBLE);
					aRemoteViews.setViewVisibility(R.id.textViewNumber, View.INVISIBLE);
					aRemoteViews.setViewVisibility(R.id.textViewAmount, View.INVISIBLE);
					aRemoteViews.setViewVisibility(R.id.textViewLastUpdated, View.INVISIBLE);
					aRemoteViews.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
					aRemoteViews.setTextViewText(R.id.textViewNoData, Html.fromHtml(pContext.getString(R.string.widget_injection)));
					appWidgetManager.updateAppWidget(widgetId, aRemoteViews);
				}	
				return;
			}
			
			// The refresh button set in updateUsages sends "true" here; a missing value becomes
			// "false". The value goes to the task as its only parameter, and the extra is removed
			// after the task starts.
			if (null != pIntent.getExtras() && pIntent.hasExtra("refreshData")) {
				String vRefresh = pIntent.getExtras().getString("refreshData");
				vRefresh = null != vRefresh ? vRefresh : "false";
				new GetTokenTask().execute(new String[] { vRefresh });
				pIntent.removeExtra("refreshData");
				return;
			}
			else if (null != pIntent.getExtras() && pIntent.getExtras().getBoolean("loadCache")) {
				for (int widgetId : allWidgetIds) {
					final WidgetPreLoginDetailsOutDTO vWidgetPreLoginDetailsOutDTO = MyBrivevikApplication
							.getInstance().getWidgetDetailsFromCache(pContext);
					if (vWidgetPreLoginDetailsOutDTO != null) {
						updateUsages(aRemoteViews, vWidgetPreLoginDetailsOutDTO);
						appWidgetManager.updateAppWidget(widgetId, aRemoteViews);
					} else {
						String vRefresh = pIntent.getExtras().getString("refreshData");
						vRefresh = null != vRefresh ? vRefresh : "false";
						new GetTokenTask().execute(new String[] { vRefresh });
					}
				}
				return;
			}
			
			
			
			// Default path for a plain update broadcast: fetch without forcing a refresh.
			new GetTokenTask().execute(new String[] { "false" });
		}
		
	}

	/**
	 * Get refresh information from server
	 **/
	private class GetTokenTask extends AsyncTask<String, String, WidgetPreLoginDetailsOutDTO> {

		/**
		 * uri[0] is the refresh flag passed by onReceive. Any exception is swallowed and leaves
		 * the result null, which onPostExecute treats as a failed fetch.
		 */
		protected WidgetPreLoginDetailsOutDTO doInBackground(String... uri) {
			WidgetPreLoginDetailsOutDTO vPreLoginDetailsOutDTO = null;
			try {
				vPreLoginDetailsOutDTO = MyBrivevikApplication.getInstance().getWidgetPreLoginDetailsOutDTO(mContext, uri[0]);
			} catch (Exception e) {	}
			return vPreLoginDetailsOutDTO;
		}

		@Override
		protected void onPreExecute() {
			RemoteViews aRemoteViews = getRemoteView();
			aRemoteViews.setViewVisibility(R.id.relProgress, View.VISIBLE);
		
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			ComponentName thisWidget = new ComponentName(mContext, UsagesWidgetProvider.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : allWidgetIds) {
				appWidgetManager.updateAppWidget(widgetId, aRemoteViews);			
			}
		}

		@Override
		protected void onPostExecute(final WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO) {
			final AppWidgetManager vAppWidgetManager = AppWidgetManager.getInstance(mContext);
			final ComponentName vThisWidget = new ComponentName(mContext, UsagesWidgetProvider.class);
			final int[] vAllWidgetIds = vAppWidgetManager.getAppWidgetIds(vThisWidget);
			RemoteViews vRemoteViews = getRemoteView();
			vRemoteViews.setViewVisibility(R.id.relProgress, View.GONE);
			vRemoteViews.setViewVisibility(R.id.textViewNoData, View.GONE);
			setOpenAppClick(vRemoteViews);
			if (pWidgetPreLoginDetailsOutDTO != null && pWidgetPreLoginDetailsOutDTO.isSuccessfull()) {
				WidgetPreLoginDetailsOutDTO vWidgetPreLoginDetailsOutDTO = pWidgetPreLoginDetailsOutDTO;
				for (int widgetId : vAllWidgetIds) {
					updateUsages(vRemoteViews, vWidgetPreLoginDetailsOutDTO);
					createIntents(vRemoteViews, vWidgetPreLoginDetailsOutDTO);
					vAppWidgetManager.updateAppWidget(widgetId, vRemoteViews);
				}
			} else {
				for (int widgetId : vAllWidgetIds) {
					updateUsages(vRemoteViews, MyBrivevikApplication.getInstance().getWidgetDetailsFromCache(mContext));
					createIntents(vRemoteViews, MyBrivevikApplication.getInstance().getWidgetDetailsFromCache(mContext));
					vAppWidgetManager.updateAppWidget(widgetId, vRemoteViews);
				}
			}
		}
	}

	/**
	 * True for "p" after trimming, or for "prepaid" in any case. For example " P " gives true and
	 * "pre" gives false. A null argument throws, so callers check for null first, as updateUsages
	 * does.
	 */
	public boolean isPrepaid(String pPrepaid) {
		if (pPrepaid.trim().equalsIgnoreCase("p") || pPrepaid.toLowerCase().equalsIgnoreCase("prepaid"))
			return true;
		else
			return false;
	}

	/**
	 * Any value starting with h or H counts, so "Hybrid", "h" and "home" all give true.
	 */
	public boolean isHybrid(String pHybrid) {
		if (pHybrid.toLowerCase().startsWith("h") || pHybrid.equalsIgnoreCase("hybrid"))
			return true;
		else
			return false;
	}

	/**
	 * Data, SMS and Voice share one PendingIntent with request code 93, so it stays separate from
	 * the open-app intent with code 91.
	 */
	public void createIntents(RemoteViews pRemoteViews, WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO)
	{
		Intent anIntent = new Intent(mContext, MainActivity.class);
		anIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		anIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		anIntent.putExtra("buyBundle", true);
		anIntent.putExtra("fromPage", "widget");
	

		// Data, SMS and Voice buttons all open the bundle purchase screen
		PendingIntent aPendingIntent = PendingIntent.getActivity(mContext, 93, anIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		pRemoteViews.setOnClickPendingIntent(R.id.buttonData1, aPendingIntent);
		pRemoteViews.setOnClickPendingIntent(R.id.buttonSMS1, aPendingIntent);
		pRemoteViews.setOnClickPendingIntent(R.id.buttonVoice1, aPendingIntent);
	}

	/**
	 * A null detail object only reveals the no-data text and returns, leaving every other view at
	 * its layout default.
	 */
	private void updateUsages(RemoteViews pRemoteViews, WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO) {
	

		String textLabel = "";
		if (pWidgetPreLoginDetailsOutDTO == null) {
			pRemoteViews.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
			return;
		} else {
			pRemoteViews.setViewVisibility(R.id.textViewNoData, View.GONE);
		}
		// Spaces are removed from the amount before it is drawn, so "1 234.50" is shown as
		// "1234.50".
		if (null != pWidgetPreLoginDetailsOutDTO.getBillAmount()) {
			pRemoteViews.setViewVisibility(R.id.textViewAmount, View.VISIBLE);
			pRemoteViews.setImageViewBitmap(R.id.textViewAmount, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getBillAmount().trim().replace(" ", ""),
					mContext.getResources().getColor(R.color.colour_dark_gray), 20f));
		}
		pRemoteViews.setViewVisibility(R.id.textViewNumber, View.VISIBLE);
		String vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();
		// A linked number of at least five characters replaces the stored one; shorter or null
		// linked values keep the stored number.
		vMsisdn = MyBrivevikApplication.getInstance().getLinkedMsisdn() != null && MyBrivevikApplication.getInstance().getLinkedMsisdn().length() >= 5 ? MyBrivevikApplication.getInstance()
				.getLinkedMsisdn() : vMsisdn;

		pRemoteViews.setImageViewBitmap(R.id.textViewNumber, buildVodafonRg(mContext, this.formatNumber(vMsisdn) + " (" + this.getName(vMsisdn) + ")",
				mContext.getResources().getColor(R.color.colour_black), 13f));

		// Prepaid or hybrid profiles get the airtime label. Every other profile, including a null
		// one, gets the bill label.
		if (null != pWidgetPreLoginDetailsOutDTO.getSubscriberProfile() && (isPrepaid(pWidgetPreLoginDetailsOutDTO.getSubscriberProfile()) || isHybrid(pWidgetPreLoginDetailsOutDTO.getSubscriberProfile()))) {
			pRemoteViews.setViewVisibility(R.id.textViewBillTitle, View.VISIBLE);
			textLabel = "Airtime balance:";
		} else {
			pRemoteViews.setViewVisibility(R.id.textViewBillTitle, View.VISIBLE);
			textLabel = "Bill so far:";
		}
		pRemoteViews.setImageViewBitmap(R.id.textViewBillTitle, buildVodafonLt(mContext, textLabel, mContext.getResources().getColor(R.color.colour_black), 16f));

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
		final ComponentName thisWidget = new ComponentName(mContext, UsagesWidgetProvider.class);
		final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		// Each refresh intent uses its widget id as request code, so the PendingIntents stay
		// distinct. Because one RemoteViews is shared, after the loop the button holds the intent
		// for the last id. Tapping it re-sends the update broadcast with refreshData "true".
		for (final int widgetId : allWidgetIds) {
			Intent anIntent = new Intent(mContext, UsagesWidgetProvider.class);
			anIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			anIntent.putExtra("refreshData", "true");
			PendingIntent aPendingIntent = PendingIntent.getBroadcast(mContext, widgetId, anIntent, 0);
			pRemoteViews.setOnClickPendingIntent(R.id.widget_balance_button_refresh, aPendingIntent);
		}

	

			// Balance sections are filled only for a successful result, so a cached object that is
			// not marked successful shows just the number, label, amount and timestamp.
			if (pWidgetPreLoginDetailsOutDTO != null && pWidgetPreLoginDetailsOutDTO.isSuccessfull()) {
				pRemoteViews.setViewVisibility(R.id.linearLayoutData1, View.VISIBLE);
				if (pWidgetPreLoginDetailsOutDTO.getDataBalanceBean() != null) {
					long remaininginmetric = pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaininginmetric();
					long availableinmetricused = pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getAvailableinmetric();

					// progr is the percent remaining. With available 1000 and remaining 250,
					// percent = 750 / 1000 × 100 = 75 and progr = round(100 − 75) = 25. The float
					// cast stops integer division from rounding the ratio to zero.
					float percent = (availableinmetricused - remaininginmetric) / (float)availableinmetricused;
					percent *= 100;
					int progr = Math.round(100 - percent);
					int pro = progr;
					// The bars use 97 as their maximum, so pro is capped there. The last few
					// percent are drawn by the slope images chosen below.
					if (pro > 97)
						pro = 97;
					pRemoteViews.setImageViewBitmap(R.id.textViewDataHead, buildVodafonLt(mContext, "Data", mContext.getResources().getColor(R.color.colour_black), 15f));
					pRemoteViews.setViewVisibility(R.id.relData, View.VISIBLE);

					// All three coloured bars get the same value, and the branches below show only
					// one of them, so switching colour never needs the bar values reset.
					pRemoteViews.setProgressBar(R.id.progressDataBarG, 97, pro, false);
					pRemoteViews.setProgressBar(R.id.progressDataBarO, 97, pro, false);
					pRemoteViews.setProgressBar(R.id.progressDataBarR, 97, pro, false);
					pRemoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_slope);

					// 20 or below is red, 21 to 50 is orange, and anything above is green. In the
					// example above, 25 selects orange. The remaining-text bitmap uses the same
					// colour as the bar.
					if (progr <= 20) {
						pRemoteViews.setViewVisibility(R.id.progressDataBarR, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressDataBarG, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressDataBarO, View.GONE);

						pRemoteViews.setImageViewBitmap(R.id.textViewDataRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext
								.getResources().getColor(R.color.colour_red), 15f));
					}
					else if (progr <= 50) {
						pRemoteViews.setViewVisibility(R.id.progressDataBarO, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressDataBarG, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressDataBarR, View.GONE);

						pRemoteViews.setImageViewBitmap(R.id.textViewDataRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext
								.getResources().getColor(R.color.colour_orange), 15f));
					} else {
						pRemoteViews.setViewVisibility(R.id.progressDataBarG, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressDataBarO, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressDataBarR, View.GONE);

						// From 98 up, the bars fill completely at 100/100 and a green slope image
						// marks the level. Available 1000 with remaining 990 gives percent 1 and
						// progr 99, which selects pbar_green_slope99.
						if (progr > 97) {
							if (progr == 98) {
								pRemoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_green_slope98);
							} else if (progr == 99) {
								pRemoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_green_slope99);
							} else {
								pRemoteViews.setImageViewResource(R.id.imageViewData1, R.drawable.pbar_green_slope);
							}
							pRemoteViews.setProgressBar(R.id.progressDataBarG, 100, 100, false);
							pRemoteViews.setProgressBar(R.id.progressDataBarO, 100, 100, false);
							pRemoteViews.setProgressBar(R.id.progressDataBarR, 100, 100, false);
						}
						pRemoteViews.setImageViewBitmap(R.id.textViewDataRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext
								.getResources().getColor(R.color.colour_green), 15f));
					}
				} else {
					pRemoteViews.setViewVisibility(R.id.relData, View.GONE);
				}

				// SMS follows the same percent, cap, colour and slope rules as data, drawing into
				// the SMS views.
				if (pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean() != null) {

					long remaininginmetric = pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaininginmetric();
					long surPlusAvailableSize = pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getAvailableinmetric();

					// With available 200 and remaining 30, percent = 85 and progr = 15, so the red
					// bar and red text are used.
					float percent = (surPlusAvailableSize - remaininginmetric) / (float)surPlusAvailableSize;
					percent *= 100.0;
					int progr = Math.round(100 - percent);
					int pro = progr;
					if (pro > 97)
						pro = 97;
					pRemoteViews.setImageViewBitmap(R.id.textViewSMSHead, buildVodafonLt(mContext, "SMS", mContext.getResources().getColor(R.color.colour_black), 15f));
					pRemoteViews.setViewVisibility(R.id.relSMS, View.VISIBLE);

					pRemoteViews.setProgressBar(R.id.progressSMSBarG, 97, pro, false);
					pRemoteViews.setProgressBar(R.id.progressSMSBarO, 97, pro, false);
					pRemoteViews.setProgressBar(R.id.progressSMSBarR, 97, pro, false);
					pRemoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_slope);

					if (progr <= 20) {
						pRemoteViews.setViewVisibility(R.id.progressSMSBarR, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressSMSBarG, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressSMSBarO, View.GONE);

						pRemoteViews.setImageViewBitmap(R.id.textViewSMSRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext
								.getResources().getColor(R.color.colour_red), 15f));

					}
					else if (progr <= 50) {
						pRemoteViews.setViewVisibility(R.id.progressSMSBarO, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressSMSBarG, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressSMSBarR, View.GONE);

						pRemoteViews.setImageViewBitmap(R.id.textViewSMSRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext
								.getResources().getColor(R.color.colour_orange), 15f));

					}
					else {
						pRemoteViews.setViewVisibility(R.id.progressSMSBarG, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressSMSBarO, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressSMSBarR, View.GONE);
						if (progr > 97) {
							if (progr == 98) {
								pRemoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_green_slope98);
							} else if (progr == 99) {
								pRemoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_green_slope99);
							} else {
								pRemoteViews.setImageViewResource(R.id.imageViewSMS1, R.drawable.pbar_green_slope);
							}

							pRemoteViews.setProgressBar(R.id.progressSMSBarG, 100, 100, false);
							pRemoteViews.setProgressBar(R.id.progressSMSBarO, 100, 100, false);
							pRemoteViews.setProgressBar(R.id.progressSMSBarR, 100, 100, false);
						}
						pRemoteViews.setImageViewBitmap(R.id.textViewSMSRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext
								.getResources().getColor(R.color.colour_green), 15f));

					}
				} else {
					pRemoteViews.setViewVisibility(R.id.relSMS, View.GONE);
				}

				// Voice uses the free-minutes balance with the same rules as data and SMS.
				if (null != pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean()) {
					long remaininginmetric = pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaininginmetric();
					long surPlusAvailableSize = pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getAvailableinmetric();

					float percent = (surPlusAvailableSize - remaininginmetric) / (float)surPlusAvailableSize;
					percent *= 100.0;
					int progr = Math.round(100 - percent);
					int pro = progr;
					if (pro > 97)
						pro = 97;

					pRemoteViews.setImageViewBitmap(R.id.textViewVoiceHead, buildVodafonLt(mContext, "Voice", mContext.getResources().getColor(R.color.colour_black), 15f));
					pRemoteViews.setViewVisibility(R.id.relVoice, View.VISIBLE);

					pRemoteViews.setProgressBar(R.id.progressVoiceBarG, 97, pro, false);
					pRemoteViews.setProgressBar(R.id.progressVoiceBarO, 97, pro, false);
					pRemoteViews.setProgressBar(R.id.progressVoiceBarR, 97, pro, false);
					pRemoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_slope);

					if (progr <= 20) {
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarR, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarG, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarO, View.GONE);

						pRemoteViews.setImageViewBitmap(R.id.textViewVoiceRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(),
								mContext.getResources().getColor(R.color.colour_red), 15f));

					}
					else if (progr <= 50) {
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarO, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarG, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarR, View.GONE);

						pRemoteViews.setImageViewBitmap(R.id.textViewVoiceRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(),
								mContext.getResources().getColor(R.color.colour_orange), 15f));

					} else {
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarG, View.VISIBLE);
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarO, View.GONE);
						pRemoteViews.setViewVisibility(R.id.progressVoiceBarR, View.GONE);
						if (progr > 97) {
							if (progr == 98) {
								pRemoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_green_slope98);
							} else if (progr == 99) {
								pRemoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_green_slope99);
							} else {
								pRemoteViews.setImageViewResource(R.id.imageViewVoice1, R.drawable.pbar_green_slope);
							}

							pRemoteViews.setProgressBar(R.id.progressVoiceBarG, 100, 100, false);
							pRemoteViews.setProgressBar(R.id.progressVoiceBarO, 100, 100, false);
							pRemoteViews.setProgressBar(R.id.progressVoiceBarR, 100, 100, false);
						}
						pRemoteViews.setImageViewBitmap(R.id.textViewVoiceRem, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(),
								mContext.getResources().getColor(R.color.colour_green), 15f));
					}
				} else {
					pRemoteViews.setViewVisibility(R.id.relVoice, View.GONE);
				}
			}
			// last update

			Date dteLastUpdate = Calendar.getInstance().getTime();
			// The stamp records the moment of drawing, so a view drawn from cached details also
			// shows the current local time. The "H:mm" pattern gives times like 9:05 without a
			// leading zero.
			SimpleDateFormat formatterD = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat formatterT = new SimpleDateFormat("H:mm");

			String strLastUpdatedDate = formatterD.format(dteLastUpdate).toUpperCase();
			String strLastUpdatedTime = formatterT.format(dteLastUpdate);
			String strLastUpdated = "Last updated on " + strLastUpdatedDate + " at " + strLastUpdatedTime;
			pRemoteViews.setImageViewBitmap(R.id.textViewLastUpdated, buildVodafonLt(mContext, strLastUpdated, mContext.getResources().getColor(R.color.colour_black), 13f));
			pRemoteViews.setViewVisibility(R.id.textViewLastUpdated, View.VISIBLE);
		
	}

	/**
	 * A null input falls back to the linked number. The result is normalised to national form, and
	 * only a 10-character result is grouped 3-3-4: "+27821234567" becomes "0821234567" and then
	 * "082 123 4567".
	 */
	public String formatNumber(String vMsisdn) {
		if (vMsisdn == null)
			vMsisdn = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		vMsisdn = this.getFormattedNumber(vMsisdn);
		if (vMsisdn.length() == 10) {
			vMsisdn = vMsisdn.substring(0, 3) + " " + vMsisdn.substring(3, 6) + " " + vMsisdn.substring(6);
		}
		return vMsisdn;
	}

	/**
	 * libphonenumber parses the input with region ZA. The national number is a long with no
	 * leading zero, so "0" is prepended. If parsing fails, the input comes back unchanged.
	 */
	public String getFormattedNumber(String vMsisdn) {
		String fnum = vMsisdn;
		PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber rawPhoneNumber = pnu.parse(vMsisdn, "ZA");
			fnum = "0" + rawPhoneNumber.getNationalNumber();
			rawPhoneNumber.clear();
		} catch (Exception e) {
			// do nothing.incorrect formatting
		}
		return fnum;
	}

	/**
	 * A null number falls back to the "msisdn" preference. When the number equals that preference,
	 * the my_phone string is returned; otherwise the contact name is used. Names of one character
	 * or less, including the empty result when no contact is found, become "Other".
	 */
	protected String getName(String number) {
		String name = "";
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String strNumber = defaultSharedPreferences.getString("msisdn", "");
		if (number == null)
			number = strNumber;
		if (number.equals(strNumber)) {
			name = mContext.getString(R.string.my_phone);
		} else {
			name = this.getContactDisplayNameByNumber(number);
			if (name.length() <= 1) {
				name = "Other";
			}
		}
		return name;
	}

	/**
	 * The number is looked up through the contacts phone-lookup filter URI, and the display name
	 * of the first matching row is used. No match or a null cursor gives an empty string. The
	 * cursor is closed in finally, even when reading the name throws.
	 */
	private String getContactDisplayNameByNumber(String number) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String name = "";
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, new String[] { BaseColumns._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
		try {
			if (contactLookup != null && contactLookup.getCount() > 0) {
				contactLookup.moveToNext();
				name = contactLookup.getString(contactLookup.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}
		} finally {
			if (contactLookup != null) {
				contactLookup.close();
			}
		}
		return name;
	}
}
