/*
 * Wraps one private preferences file named "config", looked up again on each call. Config values
 * are kept there as strings, and the certificate pins as a string set. The network monitoring
 * switch lives only in a static field, so it goes back to enabled whenever the process restarts.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SecLib's stored configuration: the "config" preferences (home-doc links, settings state) and the
 * network monitoring switch.
 */
public final class SharedPref {

    private static final String PREFS = "config";
    private static boolean networkMonitoringDisable = false;

    private SharedPref() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getConfigKeys(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setConfigKeys(Context context, String key, String value) {
        // apply saves to disk in the background, but getConfigKeys sees the new value immediately.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Keeps the certificate pins of the home document.
     */
    public static void setKeys(Context context) {
        // Stores whatever set EventFlushHelper holds when this is called, replacing any earlier
        // set under "sha_keys".
        prefs(context).edit().putStringSet("sha_keys", EventFlushHelper.getShaKeys()).apply();
    }

    public static boolean isNetworkMonitoringDisable() {
        return networkMonitoringDisable;
    }

    public static void setNetworkMonitoringDisable(boolean disable) {
        networkMonitoringDisable = disable;
    }
}
