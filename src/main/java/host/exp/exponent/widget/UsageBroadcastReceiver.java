/*
 * Receives broadcasts for the usage widget and acts on the intent action. Refresh requests and
 * device boot redraw the widgets, a timer action runs a UI task, and the BUY, SETTINGS and OPEN
 * actions launch MainActivity with a deep link. An intent with no action, or with any other
 * action, is ignored.
 */
package host.exp.exponent.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.d.a.a_2;

public class UsageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "REFRESH":
                    UsagesWidget.refreshWidgets(context, new int[]{}, true, true, false);
                    break;
                // refreshAll runs first; a failure is handed to a_2.a, and the finally block
                // requests a widget refresh whether or not it threw. The QUICKBOOT_POWERON case
                // repeats this.
                case Intent.ACTION_BOOT_COMPLETED:
                    try {
                        UsagesWidget.refreshAll(context);
                    } catch (Exception e) {
                        a_2.a(e);
                    } finally {
                        UsagesWidget.refreshWidgets(context, new int[]{}, true, true, false);
                    }
                    break;
                case "android.intent.action.QUICKBOOT_POWERON":
                    try {
                        UsagesWidget.refreshAll(context);
                    } catch (Exception e) {
                        a_2.a(e);
                    } finally {
                        UsagesWidget.refreshWidgets(context, new int[]{}, true, true, false);
                    }
                    break;
                case "UPDATE_UI_TIMER":
                    new UsagesWidget.UiTimerTask().execute(context);
                    break;
                case "BUY":
                    // The received intent is reused to start the activity; FLAG_ACTIVITY_NEW_TASK
                    // is needed because a receiver's context is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    SharedPreferences sharedPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);

                    String buyMoreLink = sharedPreferences.getString("buyMoreLink", null);

                    // Used when widgetConfig never stored a buyMoreLink; Uri.encode turns the
                    // braces into percent escapes, giving the path segment %7B%7D.
                    if (buyMoreLink == null) {
                        buyMoreLink = "mycarrierapp://bundle/buy/selectBundle/" + Uri.encode("{}");
                    }

                    intent.setData(Uri.parse(buyMoreLink));
                    // setClassName makes the intent explicit, so MainActivity receives the deep
                    // link whatever the action string is.
                    intent.setClassName(context, "host.exp.exponent.MainActivity");
                    context.startActivity(intent);
                    break;
                case "SETTINGS":
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    SharedPreferences sharedPrefs = context.getSharedPreferences("access", Context.MODE_PRIVATE);

                    String settingsLink = sharedPrefs.getString("settingsLink", null);

                    // Same fallback scheme as BUY when no settingsLink was saved.
                    if (settingsLink == null) {
                        settingsLink = "mycarrierapp://core/settings/widgetSettings/" + Uri.encode("{}");
                    }
                    intent.setData(Uri.parse(settingsLink));
                    intent.setClassName(context, "host.exp.exponent.MainActivity");
                    context.startActivity(intent);
                    break;
                case "OPEN":
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The home deep link carries a percent-encoded JSON object whose origin field
                    // is widget.
                    intent.setData(Uri.parse("mycarrierapp://home/" + Uri.encode("{\"origin\":\"widget\"}")));

                    intent.setClassName(context, "host.exp.exponent.MainActivity");
                    context.startActivity(intent);
                    break;
                case "STOP_SPINNER":
                    UsagesWidget.showLoadingForAll(context);
                    break;
            }
        }
    }
}
