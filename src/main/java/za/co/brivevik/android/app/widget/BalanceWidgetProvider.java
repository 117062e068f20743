/*
 * Renders a home-screen widget that shows the signed-in number with its bill or airtime balance,
 * plus data, SMS and voice balances. Update broadcasts arrive at onReceive. It draws a base layout
 * on every widget of this provider, then does one of three things: shows a message (no stored
 * number, or injection disabled), paints cached details, or starts GetTokenTask to fetch details
 * off the main thread. The task shows a progress view before the fetch. When it finishes, it
 * passes the result, or the cache when the result is null or unsuccessful, to updateUsages.
 * updateUsages fills the RemoteViews and wires the refresh button to send an update broadcast with
 * a refreshData extra back to this provider. The Context from the latest callback is kept in
 * mContext, and every helper and the task read it from there.
 */
package za.co.brivevik.android.app.widget;

import android.annotation.SuppressLint;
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
import android.provider.ContactsContract;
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

public class BalanceWidgetProvider extends BrivevikWidget{
	
	private String PAGE_NAME = "MyBrivevikWidgetBalance";

	/**
	 * Context from the most recent onUpdate or onReceive call; getRemoteView, the click wiring,
	 * the contact lookup and GetTokenTask all read it, so it must be set before any of them runs.
	 */
	private Context mContext;
	
	public BalanceWidgetProvider(){}
	
	@Override
	public void onUpdate(Context pContext, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		// Only stores the context; all drawing is done in onReceive for update broadcasts.
		mContext = pContext;
	}

	@Override
	public void onReceive(Context pContext, Intent pIntent) 
    {
		mContext = pContext;
		// Only update broadcasts are handled and any other action is ignored; the refresh button
		// built in updateUsages sends this same action with a refreshData extra.
		if(pIntent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			WidgetPreLoginDetailsOutDTO vWidgetPreLoginDetailsOutDTO = null;
			
			// Draws the base layout first, with a tap opening the app and the progress view
			// hidden, so every widget shows something even when one of the early returns below
			// fires.
			RemoteViews remoteView = getRemoteView();

			setOpenAppClick(remoteView);
			remoteView.setViewVisibility(R.id.relProgress, View.GONE);

			// Get all ids
		    AppWidgetManager gm = AppWidgetManager.getInstance(mContext);
		    ComponentName thisWidget = new ComponentName(mContext, BalanceWidgetProvider.class);
		    // Every instance of this provider on the home screen receives the same RemoteViews;
		    // nothing here differs per widget id.
		    int[] allWidgetIds = gm.getAppWidgetIds(thisWidget);
				
			for (int widgetId : allWidgetIds) 
			{
				gm.updateAppWidget(widgetId, remoteView);
			}
			
			//ONLY IF LOGGED IN
			String vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();
			// Without a stored number nothing can be fetched, so only the no-data message is
			// shown.
			if(vMsisdn == null || vMsisdn.length() == 0 ){
				for (int widgetId : allWidgetIds) 
				{					
					remoteView.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
					gm.updateAppWidget(widgetId, remoteView);
				}									
				return;
			}
			
			
			// With injection disabled, all balance fields are hidden and the no-data view carries
			// the HTML widget_injection message instead.
			if(MyBrivevikApplication.getInstance().getInjectionEnabled() == false){
				for (int widgetId : allWidgetIds) 
				{					
					remoteView.setViewVisibility(R.id.textViewBillTitle, View.INVISIBLE);
					remoteView.setViewVisibility(R.id.textViewNumber, View.INVISIBLE);
					remoteView.setViewVisibility(R.id.textViewAmount, View.INVISIBLE);
					remoteView.setViewVisibility(R.id.textViewLastUpdated, View.INVISIBLE);
					remoteView.setViewVisibility(R.id.linearLayoutData, View.INVISIBLE);
					remoteView.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
					remoteView.setTextViewText(R.id.textViewNoData, Html.fromHtml(pContext.getString(R.string.widget_injection)));					
					gm.updateAppWidget(widgetId, remoteView);
				}
				return;
			}
			
			// A refreshData extra comes from the refresh button and is passed to the fetch as its
			// flag string, with a missing value becoming "false"; the extra is then removed from
			// this intent object.
			if(pIntent != null && pIntent.getExtras() != null && pIntent.hasExtra("refreshData")){	
				String vRefresh = pIntent.getExtras().getString("refreshData");				
				if(vRefresh == null) vRefresh = "false";
				GetTokenTask mGetTokenTask = new GetTokenTask();		
				mGetTokenTask.execute(new String[]{vRefresh});
				pIntent.removeExtra("refreshData");
				return;				
			} else if(pIntent.getExtras() != null && pIntent.getExtras().getBoolean("loadCache")){
				for (int widgetId : allWidgetIds) 
				{
					vWidgetPreLoginDetailsOutDTO = MyBrivevikApplication.getInstance().getWidgetDetailsFromCache(pContext);
					if(vWidgetPreLoginDetailsOutDTO != null){
						updateUsages(remoteView, vWidgetPreLoginDetailsOutDTO);
						gm.updateAppWidget(widgetId, remoteView);
					} else {
						GetTokenTask mGetTokenTask = new GetTokenTask();		
						mGetTokenTask.execute(new String[]{"false"});
					}
				}
				return;				
			} else {
				// Any other update broadcast starts a fetch with the refresh flag "false".
				GetTokenTask mGetTokenTask = new GetTokenTask();		
				mGetTokenTask.execute(new String[]{"false"});
			}
		}
    }
	
	/**
	 * Builds the balance widget RemoteViews; the same layout is used for every font scale.
	 */
	private RemoteViews getRemoteView(){
		
		RemoteViews remoteView;
		
		float fontSize = mContext.getResources().getConfiguration().fontScale;
		if(fontSize <= 1.0f){		
			remoteView = new RemoteViews(mContext.getPackageName(), R.layout.widget_balances);
		}else{			
			remoteView = new RemoteViews(mContext.getPackageName(), R.layout.widget_balances);
		}
		
		return remoteView;
	}

	/**
	 * Makes a tap on the widget open the app.
	 */
	private void setOpenAppClick(RemoteViews remoteView){
		// Opens MainActivity in a new task with the activities above it cleared, with extras
		// marking the widget as the source and no bundle purchase.
		Intent dialogBoxMain = new Intent(mContext, MainActivity.class);
		dialogBoxMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dialogBoxMain.putExtra("buyBundle", false);
		dialogBoxMain.putExtra("fromPage", "widget");
		dialogBoxMain.putExtra("buyBundleBundleType", "");
		// The fixed request code 90 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
		// with the same code, so the extras set above are the ones delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 90, dialogBoxMain, PendingIntent.FLAG_CANCEL_CURRENT);		 
		
		remoteView.setOnClickPendingIntent(R.id.widget_balance_layout, pendingIntent);
	}

	/*
	 * checks if it is a prepaid account
	 */
	public boolean isPrepaid(String subscriberProfile) {
		// True for "p" with surrounding spaces ignored, or for "prepaid" in any case; a null
		// profile would throw, so callers check for null first.
		return subscriberProfile.trim().equalsIgnoreCase("p")
				|| subscriberProfile.toLowerCase().equalsIgnoreCase("prepaid");
	}
	
	/*
	 * checks if it is a hybrid account
	 */
	public boolean isHybrid(String subscriberProfile){
		// Any profile beginning with h or H counts, so the "hybrid" comparison adds no further
		// case.
		return subscriberProfile.toLowerCase().startsWith("h") || subscriberProfile.equalsIgnoreCase("hybrid");
	}
	
	@SuppressLint("SimpleDateFormat")
	private void updateUsages(RemoteViews remoteViewd, WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO){
		
		// A null detail object leaves the other fields as already drawn and only shows the no-data
		// message.
		if(pWidgetPreLoginDetailsOutDTO == null){
			remoteViewd.setViewVisibility(R.id.textViewNoData, View.VISIBLE);
			return;
		} else remoteViewd.setViewVisibility(R.id.textViewNoData, View.GONE);

		
		if(pWidgetPreLoginDetailsOutDTO.getBillAmount() != null){
			remoteViewd.setViewVisibility(R.id.textViewAmount, View.VISIBLE);
			// Spaces are removed from the bill amount before drawing, e.g. "R 1 250.00" becomes
			// "R1250.00"; the built result is set as an image bitmap on the view.
			remoteViewd.setImageViewBitmap(R.id.textViewAmount, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getBillAmount().trim().replace(" ", ""), mContext.getResources().getColor(R.color.colour_dark_gray), 20f));
		}
		
		remoteViewd.setViewVisibility(R.id.textViewNumber, View.VISIBLE);
		String vMsisdn = MyBrivevikApplication.getInstance().getStoredMsisdn();
		String vLinkedMsisdn = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		// A linked number shorter than five characters is treated as absent, and the stored number
		// is shown instead.
		if(vLinkedMsisdn == null || vLinkedMsisdn.length() < 5){
			vLinkedMsisdn = vMsisdn;
		}
		
		remoteViewd.setImageViewBitmap(R.id.textViewNumber, buildVodafonRg(mContext, formatNumber(vLinkedMsisdn) + " (" + getName(vLinkedMsisdn) + ")",mContext.getResources().getColor(R.color.colour_black), 13f));
		
		
		String billtitle = "Bill so far:";
		// Prepaid and hybrid profiles get the airtime balance title; any other or missing profile
		// keeps the bill title.
		if((pWidgetPreLoginDetailsOutDTO.getSubscriberProfile()!= null) && (isPrepaid(pWidgetPreLoginDetailsOutDTO.getSubscriberProfile()) || isHybrid(pWidgetPreLoginDetailsOutDTO.getSubscriberProfile()))) {
			remoteViewd.setViewVisibility(R.id.textViewBillTitle, View.VISIBLE);
			billtitle = "Airtime balance:";
		} else {
			remoteViewd.setViewVisibility(R.id.textViewBillTitle, View.VISIBLE);			
		}
		
		remoteViewd.setImageViewBitmap(R.id.textViewBillTitle, buildVodafonLt(mContext, billtitle, mContext.getResources().getColor(R.color.colour_black), 16f));

		// Get all ids
	    AppWidgetManager gm = AppWidgetManager.getInstance(mContext);
	    ComponentName thisWidget = new ComponentName(mContext, BalanceWidgetProvider.class);
	    int[] allWidgetIds = gm.getAppWidgetIds(thisWidget);
	    
		// Each iteration sets the same button on the one RemoteViews, so the pending intent built
		// for the last widget id, which uses that id as its request code, is the one kept. A tap
		// broadcasts an update with refreshData "true", which onReceive turns into a fetch with
		// that flag.
		for (int widgetId : allWidgetIds) {
			Intent vIntent = new Intent(mContext, BalanceWidgetProvider.class);
			vIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    	vIntent.putExtra("refreshData", "true");
	    	PendingIntent pi = PendingIntent.getBroadcast(mContext, widgetId, vIntent, 0);
	    	remoteViewd.setOnClickPendingIntent(R.id.widget_balance_button_refresh, pi);
		}
	    
		// The data row is filled only for a successful result, while the SMS and voice rows below
		// are filled either way.
		if(pWidgetPreLoginDetailsOutDTO != null && pWidgetPreLoginDetailsOutDTO.isSuccessfull()){			
			long remaining = 0, available = 0;
			remoteViewd.setViewVisibility(R.id.linearLayoutData, View.VISIBLE);
			remoteViewd.setImageViewBitmap(R.id.textViewDataTitle, buildVodafonLt(mContext, "Data", mContext.getResources().getColor(R.color.colour_black), 17f));
			remoteViewd.setImageViewBitmap(R.id.textViewSMSTitle, buildVodafonLt(mContext, "SMS", mContext.getResources().getColor(R.color.colour_black), 17f));
			remoteViewd.setImageViewBitmap(R.id.textViewVoiceTitle, buildVodafonLt(mContext, "Voice", mContext.getResources().getColor(R.color.colour_black), 17f));
			
			
			if(pWidgetPreLoginDetailsOutDTO.getDataBalanceBean() != null){
				remaining = pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaininginmetric();		
				available = pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getAvailableinmetric();
				// usedPercent is the consumed share of the allowance and progress is the remaining
				// share. For example, available 1000 and remaining 150 give usedPercent 85 and
				// progress 15, so the text is red; remaining 400 gives 40, orange. Values above 97
				// are snapped to 100, which stays green.
				float usedPercent =   (float) (available - remaining) / (float) available * 100.0F;
				// Colour by remaining share: red up to 20%, orange up to 50%, green above
				int progress =  Math.round(100 - usedPercent); 
	            if(progress > 97) progress = 100;	            
	            if(progress <= 20 ) {
	            	remoteViewd.setImageViewBitmap(R.id.textViewData, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_red), 17f));
	        	}else if(progress <= 50){ 
	        		remoteViewd.setImageViewBitmap(R.id.textViewData, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_orange), 17f));
	        	}else {
	            	remoteViewd.setImageViewBitmap(R.id.textViewData, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getDataBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_green), 17f));
	        	}
			} else {				
				// Without a data balance the row shows "0 MB" in red.
				remoteViewd.setImageViewBitmap(R.id.textViewData, buildVodafonRgB(mContext, "0 MB", mContext.getResources().getColor(R.color.colour_red), 17f));
			}
		}
		
		// SMS	
		if(pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean() != null){
			long remaining = pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaininginmetric();		
			long available = pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getAvailableinmetric();
			// Same banding as for data; with available and remaining both zero the division gives
			// NaN, Math.round returns 0, and the text is red.
			float usedPercent =   (float) (available - remaining) / (float) available * 100.0F;
	        int progress =  Math.round(100 - usedPercent); 
	        if(progress > 97) progress = 100;
	        if(progress <= 20 ) {
	        	remoteViewd.setImageViewBitmap(R.id.textViewSMS, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_red),17f));
	    	}else if(progress <= 50){ 
	    		remoteViewd.setImageViewBitmap(R.id.textViewSMS, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_orange), 17f));
	    	}else {
	    		remoteViewd.setImageViewBitmap(R.id.textViewSMS, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getSmsBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_green), 17f));
	    	}
		}else {			
        	// Without an SMS balance the row shows "0" in red.
        	remoteViewd.setImageViewBitmap(R.id.textViewSMS, buildVodafonRgB(mContext, "0", mContext.getResources().getColor(R.color.colour_red), 17f));
		}
		
		// Voice
		if(pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean() != null){
			long remaining = pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaininginmetric();		
			long available = pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getAvailableinmetric();
			// Voice uses the same remaining-share bands as data and SMS.
			float usedPercent =   (float) (available - remaining) / (float) available * 100.0F;
	        int progress =  Math.round(100 - usedPercent); 
	        if(progress > 97) progress = 100;	            
	        if(progress <= 20 ) {
	        	remoteViewd.setImageViewBitmap(R.id.textViewVoice, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_red), 17f));
	    	}else if(progress <= 50){ 
	    		remoteViewd.setImageViewBitmap(R.id.textViewVoice, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_orange), 17f));
	    	}else {
	    		remoteViewd.setImageViewBitmap(R.id.textViewVoice, buildVodafonRgB(mContext, pWidgetPreLoginDetailsOutDTO.getFreeMinutesBalanceBean().getRemaining(), mContext.getResources().getColor(R.color.colour_green), 17f));
	    	}
		} else {			
			// Without a voice balance the row shows "0m 0s" in red.
			remoteViewd.setImageViewBitmap(R.id.textViewVoice, buildVodafonRgB(mContext, "0m 0s", mContext.getResources().getColor(R.color.colour_red), 17f));
		}
		
		// The timestamp is the device's local time when the view is drawn, including when the
		// details come from the cache.
		Date dteLastUpdate = Calendar.getInstance().getTime();

		SimpleDateFormat formatterD = new SimpleDateFormat("dd/MM/yyyy");
		// H:mm gives the hour without a leading zero and two-digit minutes, e.g. 9:05 or 21:05.
		SimpleDateFormat formatterT = new SimpleDateFormat("H:mm");
		String lastUpdatedDate = formatterD.format(dteLastUpdate).toUpperCase();
		String lastUpdatedTime = formatterT.format(dteLastUpdate);
		
		String lastUpdatedTxt = "Last updated on " +  lastUpdatedDate + " at " + lastUpdatedTime;
		
		remoteViewd.setImageViewBitmap(R.id.textViewLastUpdated,buildVodafonLt(mContext, lastUpdatedTxt, mContext.getResources().getColor(R.color.colour_black), 14f));
		
		remoteViewd.setViewVisibility(R.id.textViewLastUpdated, View.VISIBLE);
    }
	
	public String formatNumber(String num)
    {
		// A null number falls back to the linked number held by the application.
		if (num == null)
			num = MyBrivevikApplication.getInstance().getLinkedMsisdn();		
		
		String phoneUnformatted = getFormattedNumber(num);
		
		// Ten-character results are split 3-3-4, e.g. "0123456789" becomes "012 345 6789"; any
		// other length is returned as getFormattedNumber produced it.
		if (phoneUnformatted.length() == 10)			
			return phoneUnformatted.substring(0, 3) + " " + phoneUnformatted.substring(3, 6) + " " + phoneUnformatted.substring(6);
		else
			return phoneUnformatted;
    }
	
	public String getFormattedNumber(String num)
    {
    	String fnum = num;
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try
		{
			// Parses with ZA as the default region and rebuilds the national form with a leading
			// 0, which the long national number drops. For example, "+27123456789" gives 123456789
			// and then "0123456789". Any exception leaves the input unchanged.
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(num, "ZA");
			long nat = phoneNumber.getNationalNumber();
			fnum = "0" + nat;
			phoneNumber.clear();
		}
		catch (Exception e)
		{}
		return fnum;
    }
	
	protected String getName(String num){
		// The number saved under "msisdn" in the default shared preferences is the user's own; a
		// null argument falls back to it and is therefore labelled my_phone.
		SharedPreferences vKvPest = PreferenceManager.getDefaultSharedPreferences(mContext);
		String strNumber = vKvPest.getString("msisdn", "");		
		if(num == null) num = strNumber;
		String name = "";
		if(num.equals(strNumber)){
			name = mContext.getString(R.string.my_phone);
		} else {
			name = getContactDisplayNameByNumber(num);			
			// A contact name shorter than two characters, including the empty string from a failed
			// lookup, is replaced by "Other".
			if(name.length() > 1){
			} else {
				name = "Other";
			}
		}
		return name;
	}
	
	private String getContactDisplayNameByNumber(String number) {
        // PhoneLookup matches the number against stored contacts; only the first matching row's
        // display name is used, and the cursor is closed in finally whether or not a row was read.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "";
        	
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {BaseColumns._ID,ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
       try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
               }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
	}
	
	/**
	 * Fetches widget details off the main thread: onPreExecute shows the progress view,
	 * doInBackground asks the application for details with the refresh flag string, and
	 * onPostExecute redraws every widget from the result.
	 */
	private class GetTokenTask extends AsyncTask<String, String, WidgetPreLoginDetailsOutDTO>{
		WidgetPreLoginDetailsOutDTO vWidgetPreLoginDetailsOutDTO;
		@Override
		protected WidgetPreLoginDetailsOutDTO doInBackground(String... params) {
			try {
				// Any exception is swallowed, leaving the field null, so onPostExecute falls back
				// to the cache.
				vWidgetPreLoginDetailsOutDTO = MyBrivevikApplication.getInstance().getWidgetPreLoginDetailsOutDTO(mContext, params[0]);
			} catch (Exception e) {}

			return vWidgetPreLoginDetailsOutDTO;
		}
		
		protected void onPreExecute() {
			// A fresh layout with the progress view visible replaces each widget's content until
			// onPostExecute redraws it.
			RemoteViews remoteViewd = getRemoteView();
			remoteViewd.setViewVisibility(R.id.relProgress, View.VISIBLE);
			// Get all ids
		    AppWidgetManager gm = AppWidgetManager.getInstance(mContext);
		    ComponentName thisWidget = new ComponentName(mContext, BalanceWidgetProvider.class);
		    int[] allWidgetIds = gm.getAppWidgetIds(thisWidget);
		    
			for (int widgetId : allWidgetIds) 
			{
				gm.updateAppWidget(widgetId, remoteViewd);
			}

		}

		protected void onPostExecute(WidgetPreLoginDetailsOutDTO pWidgetPreLoginDetailsOutDTO) {
			// Get all ids
		    AppWidgetManager gm = AppWidgetManager.getInstance(mContext);
		    ComponentName thisWidget = new ComponentName(mContext, BalanceWidgetProvider.class);
		    int[] allWidgetIds = gm.getAppWidgetIds(thisWidget);
		    
		    // Starts again from a fresh layout, with progress and no-data hidden and the open-app
		    // tap bound again.
		    RemoteViews remoteViewd = getRemoteView();
			remoteViewd.setViewVisibility(R.id.relProgress, View.GONE);			
			remoteViewd.setViewVisibility(R.id.textViewNoData, View.GONE);
			setOpenAppClick(remoteViewd);
		    
			// Fall back to the cached details when the fresh request failed
			if(pWidgetPreLoginDetailsOutDTO == null || pWidgetPreLoginDetailsOutDTO.isSuccessfull() == false){
				for (int widgetId : allWidgetIds) 
				{			
					// The cache may also be empty, in which case updateUsages only shows the
					// no-data message.
					pWidgetPreLoginDetailsOutDTO = MyBrivevikApplication.getInstance().getWidgetDetailsFromCache(mContext);
					updateUsages(remoteViewd, pWidgetPreLoginDetailsOutDTO);
					gm.updateAppWidget(widgetId, remoteViewd);
				}
				return;
			}
			
			for (int widgetId : allWidgetIds) 
			{
				// updateUsages fills the shared RemoteViews the same way for each widget id, so
				// every widget shows the same values.
				updateUsages(remoteViewd, pWidgetPreLoginDetailsOutDTO);

				// Tell the AppWidgetManager to perform an update on the current app widget				
				gm.updateAppWidget(widgetId, remoteViewd);	
			}

		}
	}
}
