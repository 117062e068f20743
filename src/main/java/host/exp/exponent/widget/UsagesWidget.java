/*
 * Drives a home-screen balance widget. Lifecycle callbacks and refresh calls either hand widget
 * ids to WidgetService.scheduleJob or read a ServiceStatus from WidgetBalanceApi and draw it into
 * RemoteViews. Drawing picks a layout from the widget's height and balance count, fills up to four
 * numbered balance slots in the order airtime, call usage, minutes, SMS, and wires tap actions
 * that broadcast to UsageBroadcastReceiver. When no access token is stored, or the status reports
 * an authentication or renegotiation failure, WidgetRefreshTask shows an open-app message instead.
 * The "access" shared preferences are the shared state: they hold the token, stored message texts,
 * subscriber settings and the last-refresh text that UiTimerTask later re-reads to age the "Last
 * Refresh" line.
 */
package host.exp.exponent.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.crashes.reporting.ErrorReporter;
import com.tracking.analytics.PageTracker;

import host.exp.exponent.sha256.Sha256Module;
import host.exp.exponent.widget.model.AccountInfo;
import host.exp.exponent.widget.model.AirtimeBalance;
import host.exp.exponent.widget.model.AuthMessages;
import host.exp.exponent.widget.model.CallUsage;
import host.exp.exponent.widget.model.MinutesUsage;
import host.exp.exponent.widget.model.ServiceStatus;
import host.exp.exponent.widget.model.SmsBalance;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.brivevik.android.app.R;

public class UsagesWidget extends AppWidgetProvider {

  /**
   * Refreshes every placed instance at once. Without a stored token it goes straight to the
   * open-app message. With a token it builds the balance summary synchronously on the calling
   * thread and renders it. Any exception leaves the balances as drawn but turns the spinner off
   * and the refresh button back on, so the widget does not stay in its loading state.
   */
  public static void refreshAll(Context context){
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName widget = new ComponentName(context, UsagesWidget.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
    // getAppWidgetIds gives an empty array when no instance is placed, and nothing is done then.
    if(appWidgetIds != null && appWidgetIds.length > 0){
      if(!hasAccessToken(context)) {
        new UsagesWidget.WidgetRefreshTask(context, appWidgetIds, false, false).execute(context);
      } else {
        try {
          ServiceStatus status = WidgetBalanceApi.buildBalanceSummary(context, false, null);
          UsagesWidget.applyStatusToAll(status, appWidgetIds, context, false);
        } catch (Exception exc) {
          ErrorReporter.logException(exc);
          for (int appWidgetId : appWidgetIds) {
            UsagesWidget.setLoadingVisible(appWidgetId, context, false);
          }
        }
      }
    }
  }

  /**
   * Renders nothing itself; it only passes the ids and the two flags to WidgetService.scheduleJob.
   * With isAll the passed array is ignored and replaced by every id of this provider, which is why
   * callers can pass a placeholder such as {0}.
   */
  public static void refreshWidgets(Context context, int[] appWidgetIds, boolean isAll, boolean showLoading, boolean callControlCenter){
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-Refresh");
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    if (isAll) {
      ComponentName widget = new ComponentName(context, UsagesWidget.class);
      appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
    }
    if (appWidgetIds != null && appWidgetIds.length > 0) {
      // Scheduling failures are logged and reported but not rethrown, so a lifecycle callback does
      // not fail because of them.
      try {
        WidgetService.scheduleJob(context, appWidgetIds, showLoading, callControlCenter);
      } catch (Exception ex) {
        Log.i("ACTIVITY-LIFE-CYCLE", "Widget-Start-Services-Crash" + ex.toString());
        ErrorReporter.logException(ex);
      }
    } else {
      Log.i("ACTIVITY-LIFE-CYCLE", "Widget-NoWidgets");
    }
  }

  /**
   * Routes one widget's status. An authentication failure shows the open-app message with
   * forceRefresh true and authRetry false. A renegotiation failure sets both to true. Anything
   * else, including a null status, goes to renderWidget. Both failure flags are Boolean, so null
   * counts as not failed.
   */
  public static void applyStatus(ServiceStatus status, int appWidgetId, Context context, boolean restartSettings){
    if (status != null) {
      if (status.getAuthFailed() != null && status.getAuthFailed()) {
        new UsagesWidget.WidgetRefreshTask(context, new int[] { appWidgetId }, true, false).execute(context);
        return;
      }
      if (status.getRenegotiationFailed() != null && status.getRenegotiationFailed()) {
        new UsagesWidget.WidgetRefreshTask(context, new int[] { appWidgetId }, true, true).execute(context);
        return;
      }
    }
    renderWidget(status, appWidgetId, context, restartSettings);
  }

  /**
   * Same routing as applyStatus, but the failure flags are checked once and a single task covers
   * all ids. Otherwise each id goes through applyStatus, whose own checks then pass because the
   * flags were already found unset.
   */
  public static void applyStatusToAll(ServiceStatus status, int[] appWidgetIds, Context context, boolean restartSettings){
    if (status != null) {
      if (status.getAuthFailed() != null && status.getAuthFailed()) {
        new UsagesWidget.WidgetRefreshTask(context, appWidgetIds, true, false).execute(context);
        return;
      }
      if (status.getRenegotiationFailed() != null && status.getRenegotiationFailed()) {
        new UsagesWidget.WidgetRefreshTask(context, appWidgetIds, true, true).execute(context);
        return;
      }
    }
    for(int appWidgetId : appWidgetIds){
      applyStatus(status, appWidgetId, context, restartSettings);
    }
  }

  /**
   * Turns a minimum height in dp into a row count, counting the first row as 40dp and each later
   * row as 70dp. It finds the first i from 2 whose total i*70-30 reaches the height and returns
   * i-1. Example: 110dp stops at i=2 (110 >= 110) and returns 1, while 111dp reaches i=3 (180 >=
   * 111) and returns 2. The smallest result is 1, also for a height of 0.
   */
  private static int cellCountForHeight(int appWidgetHeight) {
    for (int i = 2;; i++) {
      if ((i * 70) - 30 >= appWidgetHeight){
        //The first cell uses 30dp less than all the other cells.
        //Each cell, except the first, is 70dp.
        i = i-1;
        return i;
      }
    }
  }

  /**
   * Builds a layout resource name from the row count. Two or more rows give
   * "layout_usages_widget_4_x_2". One row gives the prefix "layout_usages_widget_4_x_1_", which
   * callers complete with a balance count or replace. hasError only affects the taller name,
   * adding "_left"; for example 150dp with hasError gives "layout_usages_widget_4_x_2_left". A
   * missing height option reads as 0 and selects the one-row prefix.
   */
  public static String layoutNameFor(Bundle appWidgetOptions, boolean hasError) {
    int appWidgetHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
    int cellCount = cellCountForHeight(appWidgetHeight);
    boolean singleBalance = cellCount > 1;
    String layoutName = "layout_usages_widget_4_x_" + (singleBalance ? "2" : "1_");
    if (singleBalance && hasError)
      layoutName = layoutName + "_left";
    return layoutName;
  }

  /**
   * Passes redraw false for each instance, so every spinner is hidden and every refresh button is
   * shown.
   */
  public static void showLoadingForAll(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName widget = new ComponentName(context, UsagesWidget.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
    if (appWidgetIds != null && appWidgetIds.length >= 1){
      for(int i : appWidgetIds){
        setLoadingVisible(i, context, false);
      }
    }
  }

  @Override
  public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-OnRestored" + oldWidgetIds.toString() + ":" + newWidgetIds.toString());
    super.onRestored(context, oldWidgetIds, newWidgetIds);
  }

  @Override
  public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-OnUpdate" + appWidgetIds.toString());
    // The manager argument is not used. The system-supplied ids go to the job scheduler with
    // showLoading and callControlCenter both false.
    refreshWidgets(context, appWidgetIds, false, false, false);
  }

  @Override
  public void onAppWidgetOptionsChanged (Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions){
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-OnAppWidgetOptionsChanged");
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    // A resize redraws at once. Without a token this widget gets the message. Otherwise the
    // summary is built synchronously and this widget is rendered at its new size. A refresh job is
    // then scheduled for every instance; the {0} array is discarded because isAll is true.
    if(!hasAccessToken(context)) {
      new UsagesWidget.WidgetRefreshTask(context, new int[] { appWidgetId }, false, false).execute(context);
    } else {
      ServiceStatus status = WidgetBalanceApi.buildBalanceSummary(context, false, null);
      UsagesWidget.applyStatus(status, appWidgetId, context, false);
      refreshWidgets(context, new int[] { 0 }, true, false, false);
    }
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-OnDelete");
  }

  @Override
  public void onEnabled(final Context context) {
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-OnEnabled");
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName widget = new ComponentName(context, UsagesWidget.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
    // With ids present and no token, the open-app message is shown. Otherwise, which includes the
    // case of no ids, each widget first gets the error state through a null status. A refresh job
    // for all instances is then scheduled with showLoading true.
    if (appWidgetIds.length != 0 && !hasAccessToken(context)) {
      new UsagesWidget.WidgetRefreshTask(context, appWidgetIds, false, false).execute(context);
    } else {
      applyStatusToAll(null, appWidgetIds, context, false);
      refreshWidgets(context, new int[] { 0 }, true, true, false);
    }
  }

  @Override
  public void onDisabled(Context context) {
    // Runs when the last instance is removed. The PendingIntent is rebuilt with the same receiver,
    // action and request code that buildWidgetState uses when setting the alarm, which is what
    // lets cancel match it. JobScheduler.cancel affects only the job scheduled under that exact
    // id.
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-OnDisabled");
    final Intent uiTimerIntent = new Intent(context, UsageBroadcastReceiver.class);
    uiTimerIntent.setAction("UPDATE_UI_TIMER");
    PendingIntent uiTimerPendingIntent = PendingIntent.getBroadcast(context, 0, uiTimerIntent, 0);
    AlarmManager uiTimerAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    uiTimerAlarmManager.cancel(uiTimerPendingIntent);
    final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    jobScheduler.cancel(51234560);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-OnRecived");
    // The superclass dispatches the standard widget broadcasts to onUpdate, onDeleted, onEnabled
    // and the other callbacks, so this call must stay.
    super.onReceive(context, intent);
  }

/**
 * Loads the open-app text off the main thread and then draws it over the given widgets. authRetry
 * takes precedence, then forceRefresh, then the plain case. The constructor takes forceRefresh
 * before authRetry, so check the argument order at call sites.
 */
public static class WidgetRefreshTask extends AsyncTask<Context, Void, AuthMessages> {

    private int[] appWidgetIds;
    /**
     * Kept so onPostExecute can build RemoteViews and PendingIntents after doInBackground has
     * returned.
     */
    private Context context;
    private boolean authRetry;
    private boolean forceRefresh;

    public WidgetRefreshTask(Context context, int[] appWidgetIds, boolean forceRefresh, boolean authRetry) {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        this.forceRefresh = forceRefresh;
        this.authRetry = authRetry;
    }

    @Override
    protected AuthMessages doInBackground(Context... params) {
      AuthMessages authMessages = null;
      try {
        // Any exception, not only the JSON errors that loadAuthMessages handles itself, falls back
        // to the built-in texts, so onPostExecute always receives a non-null AuthMessages.
        authMessages = loadAuthMessages(params[0], forceRefresh, authRetry);
      } catch (Exception e) {
        authMessages = defaultAuthMessages(forceRefresh, authRetry);
      }
      return authMessages;
    }

    @Override
    protected void onPostExecute(AuthMessages authMessages) {
      // Runs on the main thread, where the RemoteViews updates are posted.
      showMessages(authMessages);
    }

    protected void showMessages(AuthMessages authMessages) {
      // The layout is chosen from each widget's own size, but every one-row name is collapsed to
      // "layout_usages_widget_4_x_1_1". The update goes through the provider's ComponentName,
      // which replaces the views of every instance, not only this id.
      for (int appWidgetId : appWidgetIds) {
        ComponentName widget = new ComponentName(context, UsagesWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        String layoutName = layoutNameFor(appWidgetOptions, false);
        Resources resources = context.getResources();
        if (layoutName.startsWith("layout_usages_widget_4_x_1_"))
            layoutName = "layout_usages_widget_4_x_1_1";
        int layoutId = resources.getIdentifier(layoutName, "layout", context.getPackageName());
        // getIdentifier returns 0 when no layout has that name, and the one-row, one-balance
        // layout is used instead.
        if(layoutId == 0){ layoutId = R.layout.layout_usages_widget_4_x_1_1; }
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        // A stored message that is null or empty falls back to a built-in line.
        if(authMessages.getOpenAppMessage() != null && !authMessages.getOpenAppMessage().equals("")){
          views.setTextViewText(R.id.no_balances_text, authMessages.getOpenAppMessage());
        } else {
          views.setTextViewText(R.id.no_balances_text, "Issues loading.\nOpen the Example Mobile App.");
        }
        //Open Intent
        Intent openIntent = new Intent(context, UsageBroadcastReceiver.class);
        // The message area and the button both broadcast "OPEN". With the same receiver, action
        // and request code 0, getBroadcast gives the same PendingIntent for both.
        openIntent.setAction("OPEN");
        PendingIntent backPressedPendingIntent = PendingIntent.getBroadcast(context, 0, openIntent, 0);
        views.setOnClickPendingIntent(R.id.no_balances, backPressedPendingIntent);
        //Open Intent
        Intent openIntent2 = new Intent(context, UsageBroadcastReceiver.class);
        openIntent2.setAction("OPEN");
        PendingIntent backPressedPendingIntent2 = PendingIntent.getBroadcast(context, 0, openIntent2, 0);
        views.setOnClickPendingIntent(R.id.open_app, backPressedPendingIntent2);
        views.setViewVisibility(R.id.open_app, View.VISIBLE);
        views.setTextViewText(R.id.open_app, "OPEN APP");

        // Hides the spinner, info line and balances, leaving only the message panel and its
        // button.
        views.setViewVisibility(R.id.loading_spinner, View.INVISIBLE);
        views.setViewVisibility(R.id.no_balances, View.VISIBLE);
        views.setViewVisibility(R.id.infoText, View.INVISIBLE);
        views.setViewVisibility(R.id.main_wrapper, View.INVISIBLE);
        appWidgetManager.updateAppWidget(widget, views);
      }
    }
  }

  /**
   * Reads texts from the "widgetMessages" preference, a JSON object whose "NativeMap" field is
   * read as a string and parsed a second time. A missing preference, a missing key or malformed
   * JSON all end in defaultAuthMessages with the same flags; JSON errors are also reported. The
   * open-app text uses the same precedence as the defaults.
   */
  public static AuthMessages loadAuthMessages(Context context, boolean forceRefresh, boolean authRetry) {
    try {
      SharedPreferences sharedPref = context.getSharedPreferences("access", Context.MODE_PRIVATE);
      String widgetData = sharedPref.getString("widgetMessages", null);
      if (widgetData == null) {
        return defaultAuthMessages(forceRefresh, authRetry);
      }
      AuthMessages authMessages = new AuthMessages();
      JSONObject json = new JSONObject(widgetData);
      JSONObject nativeMap = new JSONObject(json.getString("NativeMap"));
      // This key is read before the branch, so if it is missing the whole result falls back to the
      // defaults even when the open-app keys exist.
      authMessages.setRefreshFailedMessage(nativeMap.getString("couldNotRefreshMessage"));
      if (authRetry) {
        authMessages.setOpenAppMessage(nativeMap.getString("openAppForAuthMessageRefreshFailed"));
      } else if (forceRefresh) {
        authMessages.setOpenAppMessage(nativeMap.getString("openAppForAuthMessageAuthFailed"));
      } else {
        authMessages.setOpenAppMessage(nativeMap.getString("openAppForAuthMessage"));
      }
      return authMessages;
    } catch (JSONException ex) {
      ErrorReporter.logException(ex);
      return defaultAuthMessages(forceRefresh, authRetry);
    }
  }

  /**
   * Built-in texts used when stored ones are unavailable. Example: authRetry true with
   * forceRefresh true gives the renegotiation text, because authRetry is tested first. The
   * refresh-failed text is the same in all three cases.
   */
  public static AuthMessages defaultAuthMessages(boolean forceRefresh, boolean authRetry) {
    AuthMessages authMessages = new AuthMessages();
    if (authRetry) {
      authMessages.setOpenAppMessage("There is an authentication re-negotiation issue.");
    } else if (forceRefresh) {
      authMessages.setOpenAppMessage("There is an authentication issue.");
    } else {
      authMessages.setOpenAppMessage("Please identify your cellphone number on the Example Mobile app.");
    }
    authMessages.setRefreshFailedMessage("Can't refresh right now.");
    return authMessages;
  }

  /**
   * Only checks that an "accessToken" entry exists, not whether it is still accepted. Any
   * exception while reading preferences counts as no token. The boxed result is never null.
   */
  public static Boolean hasAccessToken(Context context){
    try {
      SharedPreferences sharedPref = context.getSharedPreferences("access", Context.MODE_PRIVATE);
      return sharedPref.getString("accessToken", null) != null;
    } catch(Exception ex) {
      return false;
    }
  }

  /**
   * Draws one widget from a status. The layout name uses hasError true when exactly one balance is
   * present. One-row names get the balance count appended, so the prefix plus 3 gives
   * "layout_usages_widget_4_x_1_3". A null status, or any failure while filling, shows the error
   * state. Failures before that point, while reading options or naming the layout, are only
   * reported.
   */
  public static void renderWidget(ServiceStatus status, int appWidgetId, Context context, boolean restartSettings){
    try {
      ComponentName widget = new ComponentName(context, UsagesWidget.class);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
      // Below 60dp the widget counts as one-line, which shortens the refresh-failed prefix in
      // fillAccountInfo.
      boolean oneLineWidget = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) < 60;
      String layoutName = layoutNameFor(appWidgetOptions, status != null && status.getBalanceCount() == 1);
      try {
        SharedPreferences sharedPref = context.getSharedPreferences("access", Context.MODE_PRIVATE);
        int layoutId = 0;
        if (status != null) {
          layoutId = context.getResources().getIdentifier(layoutName.startsWith("layout_usages_widget_4_x_1_") ?
              layoutName + status.getBalanceCount() : layoutName, "layout", context.getPackageName());
        }
        // Also reached when status is null, because layoutId then stays 0.
        if(layoutId == 0){ layoutId = R.layout.layout_usages_widget_4_x_1_1; }
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        if(status == null){
          showErrorState(context, appWidgetManager, widget, layoutName);
        } else {
          // index counts the balances present, so slots are packed without gaps. With no airtime
          // but call usage and SMS present, call usage goes in slot 1 and SMS in slot 2. The fill
          // methods map each slot number to view ids by name.
          int index = 0;
          // Every slot and the bill line are hidden first, so a slot whose balance has disappeared
          // since the last render does not keep old content.
          views.setTextViewText(R.id.no_balances_text, "");
          views.setViewVisibility(R.id.bill_so_far_label, View.INVISIBLE);
          views.setViewVisibility(R.id.bill_so_far_value, View.INVISIBLE);
          views.setViewVisibility(R.id.layout_1, View.INVISIBLE);
          views.setViewVisibility(R.id.layout_2, View.INVISIBLE);
          views.setViewVisibility(R.id.layout_3, View.INVISIBLE);
          views.setViewVisibility(R.id.layout_4, View.INVISIBLE);
          views.setViewVisibility(R.id.main_refresh, View.VISIBLE);
          if(status.getAccountInfo() != null){
            fillAccountInfo(context, views, status, appWidgetId, restartSettings, oneLineWidget);
          }
          if(status.getAirtime() != null){
            index++;
            fillAirtime(context, views, status, index, appWidgetId, layoutName);
          }
          if(status.getCallUsage() != null){
            index++;
            fillCallUsage(context, views, status, index, appWidgetId, layoutName);
          }
          if(status.getMinutes() != null){
            index++;
            fillMinutes(context, views, status, index, appWidgetId, layoutName);
          }
          if(status.getSms() != null){
            index++;
            fillSms(context, views, status, index, appWidgetId, layoutName);
          }
          // Click intents go onto the same RemoteViews last. The updateAppWidget call below then
          // pushes the complete views with the panels switched.
          UsagesWidget.setClickIntents(context, views, appWidgetId);

          views.setViewVisibility(R.id.no_balances, View.INVISIBLE);
          views.setViewVisibility(R.id.main_wrapper, View.VISIBLE);
          views.setViewVisibility(R.id.loading_spinner, View.INVISIBLE);

          // A full update for this id only, unlike showErrorState, which updates every instance.
          appWidgetManager.updateAppWidget(appWidgetId, views);
        }
      } catch(Exception ex) {
        ErrorReporter.logException(ex);
        showErrorState(context, appWidgetManager, widget, layoutName);
      }
    } catch (Exception ex) {
      ErrorReporter.logException(ex);
    }
  }

  /**
   * Rewrites only the "Last Refresh" line through partiallyUpdateAppWidget, leaving balances and
   * click handlers in place. The age is dropped above 59 minutes. For example, 12 gives
   * lastUpdatedFailed + "Last Refresh: 12m ago at " + lastUpdated, while 60 gives only "Last
   * Refresh: " + lastUpdated after the prefix.
   */
  public static void updateInfoText(int appWidgetId, Context context, long minutesSinceUpdate, String lastUpdated, String lastUpdatedFailed){
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    if (appWidgetManager != null) {
      Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
      String layoutName = UsagesWidget.layoutNameFor(appWidgetOptions, false);
      if (layoutName.startsWith("layout_usages_widget_4_x_1_"))
        layoutName = "layout_usages_widget_4_x_1_1";
      int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
      if (layoutId == 0) {
        layoutId = R.layout.layout_usages_widget_4_x_1_1;
      }
      RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
      views.setTextViewText(R.id.infoText, lastUpdatedFailed + "Last Refresh: " + (minutesSinceUpdate > 59 ? "" : minutesSinceUpdate +
          "m ago at ") + lastUpdated);
      appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Switches between the spinner and the refresh button. redraw true shows the spinner and hides
   * the button; false does the reverse. Because it is a partial update, nothing else in the widget
   * changes.
   */
  public static void setLoadingVisible(int appWidgetId, Context context, boolean redraw){
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    if (appWidgetManager != null) {
      Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
      String layoutName = layoutNameFor(appWidgetOptions, false);
      if (layoutName.startsWith("layout_usages_widget_4_x_1_"))
        layoutName = "layout_usages_widget_4_x_1_1";
      int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
      if (layoutId == 0) {
        layoutId = R.layout.layout_usages_widget_4_x_1_1;
      }
      RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
      views.setViewVisibility(R.id.loading_spinner, redraw ? View.VISIBLE : View.INVISIBLE);
      views.setViewVisibility(R.id.main_refresh, !redraw ? View.VISIBLE : View.INVISIBLE);
      appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Shows the retry panel with a fixed error text. Names that do not start with
   * "layout_usages_widget_4_x_1" are replaced by the one-row, one-balance layout. A one-row name
   * that does not resolve gives 0 and falls back to that same layout. The update goes through the
   * ComponentName, so every instance shows this state.
   */
  public static void showErrorState(Context context, AppWidgetManager appWidgetManager, ComponentName widget, String layoutName){
    int layoutId = context.getResources().getIdentifier(!layoutName.startsWith("layout_usages_widget_4_x_1") ?
        "layout_usages_widget_4_x_1_1" : layoutName, "layout", context.getPackageName());
    if(layoutId == 0){ layoutId = R.layout.layout_usages_widget_4_x_1_1; }
    RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
    views.setViewVisibility(R.id.loading_spinner, View.INVISIBLE);
    views.setViewVisibility(R.id.main_wrapper, View.INVISIBLE);
    views.setViewVisibility(R.id.no_balances, View.VISIBLE);
    views.setTextViewText(R.id.no_balances_text, "We are unable to update your balances. Please try again later.");
    //Open Intent
    Intent openIntent = new Intent(context, UsageBroadcastReceiver.class);
    openIntent.setAction("OPEN");
    // Tapping the message broadcasts "OPEN". The button, relabelled "RETRY", broadcasts "REFRESH".
    PendingIntent backPressedPendingIntent = PendingIntent.getBroadcast(context, 0, openIntent, 0);
    views.setOnClickPendingIntent(R.id.no_balances, backPressedPendingIntent);
    //Refresh Intent
    Intent refreshIntent = new Intent(context, UsageBroadcastReceiver.class);
    refreshIntent.setAction("REFRESH");
    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
    views.setOnClickPendingIntent(R.id.open_app, refreshPendingIntent);
    views.setViewVisibility(R.id.open_app, View.VISIBLE);
    views.setTextViewText(R.id.open_app, "RETRY");
    appWidgetManager.updateAppWidget(widget, views);
  }

  /**
   * Fills the number, the "Last Refresh" line and the optional bill line, reading subscriberType,
   * product and billSoFarEnabled from the "access" preferences. It stores "lastUpdated" and
   * "lastUpdatedFailed", which buildWidgetState re-reads to age the info line between full
   * renders.
   */
  public static void fillAccountInfo(Context context, RemoteViews views, ServiceStatus status, int appWidgetId, boolean restartSettings, boolean oneLineWidget){
    AccountInfo accountInfo = status.getAccountInfo();
    SharedPreferences.Editor editor = context.getSharedPreferences("access", Context.MODE_PRIVATE).edit();
    SharedPreferences sharedPref = context.getSharedPreferences("access", Context.MODE_PRIVATE);
    String subscriberType = sharedPref.getString("subscriberType", null);

    int product = sharedPref.getInt("product", 0);
    boolean billSoFarEnabled = sharedPref.getBoolean("billSoFarEnabled", false);

    // The number row is made visible only when a non-empty number is present.
    if(accountInfo.getMsisdn() != null && !status.getAccountInfo().getMsisdn().equals(""))
    {
      views.setTextViewText(R.id.msisdn, accountInfo.getMsisdn());
      views.setViewVisibility(R.id.main_widget, View.VISIBLE);
    }
    if (accountInfo.getLastUpdated() != null && !status.getAccountInfo().getLastUpdated().equals(""))
    {
      String lastUpdatedFailed = "";
      // A null balance count is handled the same way as a failed refresh.
      if (status.isRefreshFailed() || status.getBalanceCount() == null) {
        lastUpdatedFailed = "Can't refresh right now.\n";
        // One-line widgets get a shorter prefix so the text fits on one line.
        if(oneLineWidget){ lastUpdatedFailed = "Failed,   "; }
        // Texts from the stored "NativeMap" replace the built-in ones above; any error reading them
        // keeps the built-in text.
        try {
          String widgetData = sharedPref.getString("widgetMessages", null);
          JSONObject json = new JSONObject(widgetData);
          JSONObject nativeMap = new JSONObject(json.getString("NativeMap"));
          String couldNotRefreshMessageShort = null;
          try {
            // The short text is optional; without it one-line widgets keep the built-in "Failed"
            // prefix. For taller widgets a missing long text throws to the outer catch, which
            // keeps the prefix set above.
            couldNotRefreshMessageShort = nativeMap.getString("couldNotRefreshMessageShort");
          } catch (Exception exc){}
          if (oneLineWidget) {
            lastUpdatedFailed = couldNotRefreshMessageShort != null && couldNotRefreshMessageShort.length() != 0 ?
                couldNotRefreshMessageShort : "Failed,   ";
          } else {
            lastUpdatedFailed = nativeMap.getString("couldNotRefreshMessage") + "\n";
          }
        } catch (Exception ex) { }
      }

      // 3,600,000 ms is one hour. After the division below it becomes 60 minutes, which hides the
      // "m ago" part whenever the age is not computed.
      long minutesSinceUpdate = 60 * 60 * 1000;

      String updated = accountInfo.getLastUpdated();
      // The age is computed only when restartSettings is set; otherwise the line shows just the
      // timestamp. The stored text must match "dd/MM/yyyy HH:mm". A parse failure is reported and
      // leaves the one-hour default.
      if(restartSettings){
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date lastUpdate = null;
        try { lastUpdate = format.parse(updated); } catch (Exception ex) { ErrorReporter.logException(ex); }
        if (lastUpdate != null){
          Calendar c = Calendar.getInstance();
          c.setTime(lastUpdate);
          long msLastUpdate = c.getTimeInMillis();
          long msCurrent = Calendar.getInstance().getTimeInMillis();
          minutesSinceUpdate = msCurrent - msLastUpdate;
        }
      }
      // Converts milliseconds to whole minutes by truncation; for example, 754,000 ms gives 12.
      minutesSinceUpdate = minutesSinceUpdate / 1000 / 60;
      // Ages of 59 minutes or more show only the timestamp; an age of 12 gives "12m ago at "
      // before the time.
      views.setTextViewText(R.id.infoText, lastUpdatedFailed + "Last Refresh: " + (minutesSinceUpdate >= 59 ? "" : minutesSinceUpdate +
          "m ago at ") + updated);
      views.setViewVisibility(R.id.infoText, View.VISIBLE);
      editor.putString("lastUpdated", status.getAccountInfo().getLastUpdated());
      editor.putString("lastUpdatedFailed", lastUpdatedFailed);
      // commit writes synchronously, so the values are stored before any timer task reads them.
      editor.commit();
    }
    // The bill line shows when the feature flag is on, or for product 0 with a HYBRID or CONTRACT
    // subscriber. In either case the status must supply both label and value and mark the line
    // visible.
    boolean isHybridContract = product == 0 && subscriberType != null && (subscriberType.equals("HYBRID") || subscriberType.equals("CONTRACT"));
    if((billSoFarEnabled || isHybridContract) && accountInfo.getBillSoFarLabel() != null && accountInfo.getBillSoFarValue() != null && status.isBillSoFarVisible()){
      views.setTextViewText(R.id.bill_so_far_label, accountInfo.getBillSoFarLabel() + ": ");
      views.setTextViewText(R.id.bill_so_far_value, accountInfo.getBillSoFarValue());
      views.setViewVisibility(R.id.bill_so_far_label, View.VISIBLE);
      views.setViewVisibility(R.id.bill_so_far_value, View.VISIBLE);
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    // Pushes the views built so far; renderWidget pushes them again after all slots are filled.
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Fills slot number index with the airtime balance. It resolves "label_N", "label_N_value",
   * "layout_N" and "borderN" by name, and a missing id resolves to 0. In a one-row layout with
   * more than two balances the label is left out. The slot is shown when a label exists, but its
   * border only when a value exists.
   */
  public static void fillAirtime(Context context, RemoteViews views, ServiceStatus status, Integer index, int appWidgetId, String layoutName){
    AirtimeBalance airtime = status.getAirtime();
    String packageName = context.getPackageName();
    int labelResourceId = context.getResources().getIdentifier("label_" + index.toString(), "id", packageName);
    int valueResourceId = context.getResources().getIdentifier("label_" + index.toString() + "_value", "id", packageName);
    int layoutResourceId = context.getResources().getIdentifier("layout_" + index.toString(), "id", packageName);
    int borderResourceId = context.getResources().getIdentifier("border" + index.toString(), "id", packageName);
    if(airtime.getLabel() != null && !airtime.getLabel().equals(""))
    {
      // getBalanceCount is unboxed here, so the status must carry a count.
      if (!(status.getBalanceCount() > 2 && layoutName.startsWith("layout_usages_widget_4_x_1_")))
        views.setTextViewText(labelResourceId, airtime.getLabel() + ": ");
      views.setViewVisibility(layoutResourceId, View.VISIBLE);
    }
    if(airtime.getValue() != null && !airtime.getValue().equals(""))
    {
      views.setTextViewText(valueResourceId, airtime.getValue());
      views.setViewVisibility(borderResourceId, View.VISIBLE);
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Uses the same slot resolution as fillAirtime. In the compact case (one-row layout, more than
   * two balances, non-empty label), a value of "limitless", compared trimmed and
   * case-insensitively, becomes the locale's infinity symbol plus " GB". The label is then skipped
   * and the method returns early. Otherwise the slot and border show when a label exists, and the
   * value is set when it is non-empty.
   */
  public static void fillCallUsage(Context context, RemoteViews views, ServiceStatus status, Integer index, int appWidgetId, String layoutName){
    CallUsage callUsage = status.getCallUsage();
    String packageName = context.getPackageName();
    int labelResourceId = context.getResources().getIdentifier("label_" + index.toString(), "id", packageName);
    int valueResourceId = context.getResources().getIdentifier("label_" + index.toString() + "_value", "id", packageName);
    int layoutResourceId = context.getResources().getIdentifier("layout_" + index.toString(), "id", packageName);
    int borderResourceId = context.getResources().getIdentifier("border" + index.toString(), "id", packageName);
    if (status.getBalanceCount() > 2 && layoutName.startsWith("layout_usages_widget_4_x_1_") && callUsage.getLabel() != null && !callUsage.getLabel().equals("") && callUsage.getValue().trim().toLowerCase().equals("limitless")) {
      views.setTextViewText(valueResourceId, DecimalFormatSymbols.getInstance().getInfinity() + " GB");
      views.setViewVisibility(layoutResourceId, View.VISIBLE);
      views.setViewVisibility(borderResourceId, View.VISIBLE);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      appWidgetManager.updateAppWidget(appWidgetId, views);
      return;
    }
    if(callUsage.getLabel() != null && !callUsage.getLabel().equals(""))
    {
      if (!(status.getBalanceCount() > 2 && layoutName.startsWith("layout_usages_widget_4_x_1_")))
        views.setTextViewText(labelResourceId, callUsage.getLabel() + ": ");
      views.setViewVisibility(layoutResourceId, View.VISIBLE);
      views.setViewVisibility(borderResourceId, View.VISIBLE);
    }
    if(callUsage.getValue() != null && !callUsage.getValue().equals(""))
    {
      views.setTextViewText(valueResourceId, callUsage.getValue());
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Mirrors fillCallUsage for minutes, except the compact "limitless" check needs a non-null value
   * instead of a label, and the text ends in " mins".
   */
  public static void fillMinutes(Context context, RemoteViews views, ServiceStatus status, Integer index, int appWidgetId, String layoutName){
    MinutesUsage minutes = status.getMinutes();
    String packageName = context.getPackageName();
    int labelResourceId = context.getResources().getIdentifier("label_" + index.toString(), "id", packageName);
    int valueResourceId = context.getResources().getIdentifier("label_" + index.toString() + "_value", "id", packageName);
    int layoutResourceId = context.getResources().getIdentifier("layout_" + index.toString(), "id", packageName);
    int borderResourceId = context.getResources().getIdentifier("border" + index.toString(), "id", packageName);
    if(status.getBalanceCount() > 2 && layoutName.startsWith("layout_usages_widget_4_x_1_") && minutes.getValue() != null && minutes.getValue().trim().toLowerCase().equals("limitless")) {
      views.setTextViewText(valueResourceId, DecimalFormatSymbols.getInstance().getInfinity() + " mins");
      views.setViewVisibility(layoutResourceId, View.VISIBLE);
      views.setViewVisibility(borderResourceId, View.VISIBLE);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      appWidgetManager.updateAppWidget(appWidgetId, views);
      return;
    }
    if(minutes.getLabel() != null && !minutes.getLabel().equals(""))
    {
      if (!(status.getBalanceCount() > 2 && layoutName.startsWith("layout_usages_widget_4_x_1_")))
        views.setTextViewText(labelResourceId, minutes.getLabel() + ": ");
      views.setViewVisibility(layoutResourceId, View.VISIBLE);
      views.setViewVisibility(borderResourceId, View.VISIBLE);
    }
    if(minutes.getValue() != null && !minutes.getValue().equals(""))
    {
      views.setTextViewText(valueResourceId, minutes.getValue());
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Mirrors fillMinutes, with " sms" in the compact unlimited case. A normal value also gets "
   * sms" appended in one-row layouts, while "layout_usages_widget_4_x_2" layouts show it bare. A
   * layout name matching neither leaves the value unset.
   */
  public static void fillSms(Context context, RemoteViews views, ServiceStatus status, Integer index, int appWidgetId, String layoutName){
    SmsBalance sms = status.getSms();
    String packageName = context.getPackageName();
    int labelResourceId = context.getResources().getIdentifier("label_" + index.toString(), "id", packageName);
    int valueResourceId = context.getResources().getIdentifier("label_" + index.toString() + "_value", "id", packageName);
    int layoutResourceId = context.getResources().getIdentifier("layout_" + index.toString(), "id", packageName);
    int borderResourceId = context.getResources().getIdentifier("border" + index.toString(), "id", packageName);
    if(status.getBalanceCount() > 2 && layoutName.startsWith("layout_usages_widget_4_x_1_") && sms.getValue() != null && sms.getValue().trim().toLowerCase().equals("limitless")) {
      views.setTextViewText(valueResourceId, DecimalFormatSymbols.getInstance().getInfinity() + " sms");
      views.setViewVisibility(layoutResourceId, View.VISIBLE);
      views.setViewVisibility(borderResourceId, View.VISIBLE);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      appWidgetManager.updateAppWidget(appWidgetId, views);
      return;
    }
    if(sms.getLabel() != null && !sms.getLabel().equals(""))
    {
      if (!(status.getBalanceCount() > 2 && layoutName.startsWith("layout_usages_widget_4_x_1_")))
        views.setTextViewText(labelResourceId, sms.getLabel() + ": ");
      views.setViewVisibility(layoutResourceId, View.VISIBLE);
      views.setViewVisibility(borderResourceId, View.VISIBLE);
    }
    if(sms.getValue() != null && !sms.getValue().equals(""))
    {
      if (layoutName.startsWith("layout_usages_widget_4_x_1_")) {
        views.setTextViewText(valueResourceId, sms.getValue() + " sms");
      }
      if (layoutName.startsWith("layout_usages_widget_4_x_2")) {
        views.setTextViewText(valueResourceId, sms.getValue());
      }
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Sends a page-view event for the widget with fixed app fields plus values from the "access"
   * preferences. Preferences that are absent are put into the map as null values.
   */
  public static void trackWidgetView(Context context){
    SharedPreferences sharedPref = context.getSharedPreferences("access", Context.MODE_PRIVATE);
    String msisdn = sharedPref.getString("msisdn", null);
    String loginStatus = sharedPref.getString("loginStatus", null);
    String appId = sharedPref.getString("appId", null);
    String subscriberType = sharedPref.getString("subscriberType", null);
    String deviceId = sharedPref.getString("deviceId", null);
    HashMap<String, Object> translatedData = new HashMap<>();
    translatedData.put("myvodacomapp.pageview", "1");
    translatedData.put("myvodacom.appstarted", "1");
    translatedData.put("myvodacom.appfinished", "1");
    translatedData.put("myvodacom.appname", "widget (query)");
    translatedData.put("myvodacom.apptype", "query");
    translatedData.put("pagename", "examplemobileapp: widget");
    translatedData.put("myvodacom.platform", "android");
    translatedData.put("myvodacom.deviceplatform", "android");
    if (msisdn != null) {
      // The customer id is the Sha256Module hash of "0" followed by the characters at positions 2
      // through 10 of the stored number, so the stored value must be at least 11 characters long.
      // A null or empty hash leaves both id fields out.
      String hashedMsisdn = Sha256Module.sha256Hash("0" + msisdn.substring(2, 11));
      if (hashedMsisdn != null && !hashedMsisdn.equals("")) {
        translatedData.put("myvodacom.customerid", hashedMsisdn);
        translatedData.put("myvodacomprop.customerid", hashedMsisdn);
      }
    }
    translatedData.put("myvodacom.subtype", subscriberType);
    translatedData.put("myvodacom.deviceName", deviceId);
    translatedData.put("myvodacom.appid", appId);
    translatedData.put("myvodacom.loginstatus", loginStatus);

    PageTracker.trackState("examplemobileapp: widget", translatedData);
  }

  /**
   * Attaches tap actions that all broadcast to UsageBroadcastReceiver. The icon and number send
   * "SETTINGS", the balances and info text send "OPEN", and the refresh button sends "REFRESH".
   * Each intent carries this widget's id as a single int under EXTRA_APPWIDGET_IDS.
   */
  public static void setClickIntents(Context context, RemoteViews views, int appWidgetId){
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

    //Icon Intent
    Intent iconIntent = new Intent(context, UsageBroadcastReceiver.class);
    iconIntent.setAction("SETTINGS");
    iconIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
    // The icon and number intents share receiver and action, so getBroadcast with request code 0
    // returns the same PendingIntent for both.
    PendingIntent iconPendingIntent = PendingIntent.getBroadcast(context, 0, iconIntent, 0);
    views.setOnClickPendingIntent(R.id.iconContainer, iconPendingIntent);
    // Msisdn Intent
    Intent msisdnIntent = new Intent(context, UsageBroadcastReceiver.class);
    msisdnIntent.setAction("SETTINGS");
    msisdnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
    PendingIntent msisdnPendingIntent = PendingIntent.getBroadcast(context, 0, msisdnIntent, 0);
    views.setOnClickPendingIntent(R.id.msisdnContainer, msisdnPendingIntent);
    //Balances Intent
    Intent balancesIntent = new Intent(context, UsageBroadcastReceiver.class);
    balancesIntent.setAction("OPEN");
    balancesIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
    PendingIntent balancesPendingIntent = PendingIntent.getBroadcast(context, 0, balancesIntent, 0);
    views.setOnClickPendingIntent(R.id.balances_layout, balancesPendingIntent);
    //Info Text Intent
    Intent infoTextIntent = new Intent(context, UsageBroadcastReceiver.class);
    infoTextIntent.setAction("OPEN");
    infoTextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
    PendingIntent infoPendingIntent = PendingIntent.getBroadcast(context, 0, infoTextIntent, 0);
    views.setOnClickPendingIntent(R.id.info_text_layout, infoPendingIntent);
    //Refresh Intent
    Intent refreshIntent = new Intent(context, UsageBroadcastReceiver.class);
    refreshIntent.setAction("REFRESH");
    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
    views.setOnClickPendingIntent(R.id.main_refresh, refreshPendingIntent);
    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  /**
   * Reads the stored refresh text and computes its age in minutes for the UI timer; it returns
   * null when no instance is placed. The one-hour default becomes 60 minutes when the stored time
   * is missing or unparsable, and a null string makes parse throw, which is reported. Ages of 7 to
   * 11 minutes re-arm the timer. Ages above 59 cancel it. Other ages leave the alarm as it is.
   */
  public static WidgetState buildWidgetState(Context context) {
    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-UpdateUITimer");
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName widgetComponent = new ComponentName(context, UsagesWidget.class);
    int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
    if (widgetIds.length < 1) {
      return null;
    }
    SharedPreferences sharedPref = context.getSharedPreferences("access", Context.MODE_PRIVATE);
    String lastUpdated = sharedPref.getString("lastUpdated", null);
    String lastUpdatedFailed = sharedPref.getString("lastUpdatedFailed", "");
    long minutesSinceUpdate = 60 * 60 * 1000;

    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    Date lastUpdate = null;
    try {
      lastUpdate = format.parse(lastUpdated);
    } catch (Exception ex) {
      ErrorReporter.logException(ex);
    }
    if (lastUpdate != null) {
      Calendar c = Calendar.getInstance();
      c.setTime(lastUpdate);
      long msLastUpdate = c.getTimeInMillis();
      long msCurrent = Calendar.getInstance().getTimeInMillis();
      minutesSinceUpdate = msCurrent - msLastUpdate;
    }
    minutesSinceUpdate = minutesSinceUpdate / 1000 / 60;
    if (minutesSinceUpdate > 59) {
      final Intent uiTimerIntent = new Intent(context, UsageBroadcastReceiver.class);
      uiTimerIntent.setAction("UPDATE_UI_TIMER");
      PendingIntent uiTimerPendingIntent = PendingIntent.getBroadcast(context, 0, uiTimerIntent, 0);
      AlarmManager uiTimerAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      uiTimerAlarmManager.cancel(uiTimerPendingIntent);
      // 60 is above the 59-minute cut-off in updateInfoText, so the line shows only the timestamp.
      minutesSinceUpdate = 60;
    } else if(minutesSinceUpdate >= 7 && minutesSinceUpdate <= 11) {
      // Re-arm the UI timer to repeat every ten minutes
      final Intent uiTimerIntent = new Intent(context, UsageBroadcastReceiver.class);
      uiTimerIntent.setAction("UPDATE_UI_TIMER");
      PendingIntent uiTimerPendingIntent = PendingIntent.getBroadcast(context, 0, uiTimerIntent, 0);
      AlarmManager uiTimerAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      uiTimerAlarmManager.cancel(uiTimerPendingIntent);
      // Sets an inexact repeating alarm on elapsed time that fires first 600,000 ms (ten minutes)
      // from now and then about every ten minutes. ELAPSED_REALTIME does not wake the device. The
      // cancel just before ensures only one such alarm exists.
      uiTimerAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
          SystemClock.elapsedRealtime() + (1000 * 60 * 10), (1000 * 60 * 10), uiTimerPendingIntent);
    }

    WidgetState widgetState = new WidgetState();
    widgetState.context = context;
    widgetState.minutesSinceUpdate = minutesSinceUpdate;
    widgetState.lastUpdatedFailed = lastUpdatedFailed;
    widgetState.lastUpdated = lastUpdated;
    widgetState.appWidgetIds = widgetIds;
    return widgetState;
  }

  /**
   * Runs buildWidgetState off the main thread, including its alarm changes. Then, on the main
   * thread, it rewrites the info line of every instance. A null state, meaning no instances, does
   * nothing.
   */
  public static class UiTimerTask extends AsyncTask<Context, Void, WidgetState> {

    public UiTimerTask() {
    }

    @Override
    protected WidgetState doInBackground(Context... params) {
      WidgetState widgetState = null;
      widgetState = loadState(params[0]);
      return widgetState;
    }

    @Override
    protected void onPostExecute(WidgetState state) {
      applyState(state);
    }

    protected WidgetState loadState(Context context) {
      return UsagesWidget.buildWidgetState(context);
    }

    protected void applyState(WidgetState state) {
      if (state != null) {
        for (int appWidgetId : state.appWidgetIds) {
          updateInfoText(appWidgetId, state.context, state.minutesSinceUpdate, state.lastUpdated, state.lastUpdatedFailed);
        }
      }
    }
  }

  /**
   * Plain holder passed from doInBackground to onPostExecute. Its fields are package-private and
   * set directly by buildWidgetState.
   */
  public static class WidgetState {
    Context context;
    long minutesSinceUpdate;
    String lastUpdatedFailed;
    String lastUpdated;
    int[] appWidgetIds;
  }
}
