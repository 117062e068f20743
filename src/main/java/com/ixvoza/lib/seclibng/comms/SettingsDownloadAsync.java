/*
 * The AsyncTask splits the work between threads. doInBackground performs the GET and returns the
 * body, or null for any failure: no stored link, a non-2xx answer or an I/O error. onPostExecute
 * parses and applies the result on the main thread, and writes the "settingsflag" key for success
 * and failure alike.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvoza.lib.seclibng.SecLibInternal;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Fetches SecLib's settings from the home document's settings link and applies them: SecLib on or
 * off ("smapi-enabled") and network monitoring on or off ("network-monitoring-enabled"). A success
 * clears the settings flag and restarts the weekly refresh period; a failure keeps the flag, so the
 * next check tries again.
 */
public class SettingsDownloadAsync extends AsyncTask<Void, Void, String> {

    private static final String TAG = "SettingsDownloadAsync";
    private final Context mContext;

    public SettingsDownloadAsync(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The link is the settings href that LoadHomeDoc stored under the relation key. Until the
        // home document has loaded there is no link, and no request is made.
        String link = SharedPref.getConfigKeys(mContext, Config.REL_SETTINGS, null);
        if (link == null) {
            Logger.i(TAG, "no settings link yet");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setRequestMethod("GET");
            // Only the trace source header is sent here, not the full header set from
            // getSmapiHeadersBase.
            connection.addRequestProperty("x-vf-trace-source", EventHeaders.getEventTraceSource(mContext));
            return Config.checkCode(connection.getResponseCode(), connection);
        } catch (Exception e) {
            Logger.e(TAG, "settings download failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including when checkCode throws for a non-2xx code.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            SharedPref.setConfigKeys(mContext, "settingsflag", "settings_flag_set");
            return;
        }
        try {
            JSONObject settings = new JSONObject(result);
            SecLibInternal secLib = SecLibInternal.getInstance();
            // A missing key keeps the current state. For example, {"smapi-enabled": false} turns
            // SecLib off and leaves monitoring as it was, because the monitoring default is the
            // inverse of the current disable switch.
            secLib.turnSMAPIONOFF(settings.optBoolean("smapi-enabled", secLib.getSMAPIStatus()));
            secLib.setNetworkMonitoring(settings.optBoolean("network-monitoring-enabled",
                    !SharedPref.isNetworkMonitoringDisable()));
            SharedPref.setConfigKeys(mContext, "settingsflag", "settings_flag_reset");
            // Stored as a decimal string of epoch milliseconds, because the config preferences
            // hold only strings; the refresh period is measured from here.
            SharedPref.setConfigKeys(mContext, "START_DATE_FOR_SETTINGS",
                    Long.toString(Calendar.getInstance().getTimeInMillis()));
            EventFlushHelper.setSettingAPIStatus(true);
            // Cleared before flush, so the stored events are sent once per refresh that comes due.
            if (Config.KEYNAME_RESEND_EVENTS) {
                Config.KEYNAME_RESEND_EVENTS = false;
                secLib.flush();
            }
        } catch (Exception e) {
            Logger.e(TAG, "settings not applied: " + e);
            // A malformed body, or any failure while applying, marks the settings as still due.
            // Settings applied before the exception stay applied.
            SharedPref.setConfigKeys(mContext, "settingsflag", "settings_flag_set");
        }
    }
}
