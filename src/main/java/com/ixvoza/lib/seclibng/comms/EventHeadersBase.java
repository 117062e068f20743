/*
 * Collects device, app and session values on demand from system services, Build, SharedPref,
 * SecLibInternal and EventFlushHelper. getSmapiHeadersBase is the entry point: it calls most of
 * the other getters and puts their answers into one JSONObject, while the remaining getters stay
 * public for other callers. Lookups that touch system services catch their own errors and fall
 * back to the placeholder, so one unreadable value never stops the header set from being built.
 * The install id is the only value this class writes back to storage.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixvoza.lib.seclibng.SecLibInternal;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, app and session facts sent as "x-vf-trace-*" headers with every flush, and read for crash
 * reports. Any value that cannot be read is "NA".
 */
public class EventHeadersBase {

    protected EventHeadersBase() {
    }

    /**
     * Headers of a request to the collection server; the client assertion is added when given.
     */
    public static JSONObject getSmapiHeadersBase(Context context, String clientAssertion) {
        // If any put throws a JSONException, the headers added before it stay in place and the
        // partly filled object is still returned.
        JSONObject headers = new JSONObject();
        try {
            headers.put("x-vf-trace-source", getEventTraceSource(context));
            headers.put("x-vf-trace-source-version", getClientVersion());
            headers.put("x-vf-trace-user-id", EventFlushHelper.getUserId());
            // The session id is sent as a string, whatever type getAppSessionId returns.
            headers.put("x-vf-trace-session-id", String.valueOf(EventFlushHelper.getAppSessionId()));
            headers.put("x-vf-trace-install-id", getInstallId(context));
            headers.put("x-vf-trace-platform", getPlatform());
            headers.put("x-vf-trace-os-version", getOsName());
            headers.put("x-vf-trace-device-model", Build.MODEL);
            headers.put("x-vf-trace-network-type", getNetworkTypeName(context));
            headers.put("x-vf-trace-app-name", getApplicationName(context));
            // A null or empty assertion leaves the Authorization header out entirely, instead of
            // sending it empty.
            if (!TextUtils.isEmpty(clientAssertion)) {
                headers.put("Authorization", clientAssertion);
            }
        } catch (JSONException e) {
            Logger.e("EventHeaders", "getSmapiHeadersBase: " + e);
        }
        return headers;
    }

    /**
     * "android:" and the trace source (the app's package unless setPackageName set another).
     */
    public static String getEventTraceSource(Context context) {
        // A null or empty source from SecLibInternal falls back to the package name. For example,
        // package com.example.app gives "android:com.example.app". If the source is null and the
        // context is null too, the result is "android:null".
        String source = SecLibInternal.getInstance().getTraceSource();
        if (TextUtils.isEmpty(source) && context != null) {
            source = context.getPackageName();
        }
        return "android:" + source;
    }

    /**
     * Reads /proc/cpuinfo; "cpu_model" holds the processor name when the kernel gives one.
     */
    public static Map<String, String> getCPUInfo() throws IOException {
        Map<String, String> info = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        try {
            // Each line is split at its first colon. A line with no colon, or with a colon at
            // position 0, is skipped, so blank separator lines add nothing.
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Keys that repeat, such as one block per core, keep only their first value.
                if (!info.containsKey(key)) {
                    info.put(key, value);
                }
                // cpu_model takes whichever of "model name", "Hardware" or "Processor" appears
                // first in the file. If "model name" comes before "Hardware", the model name wins.
                if (!info.containsKey("cpu_model") && (key.equals("model name") || key.equals("Hardware")
                        || key.equals("Processor"))) {
                    info.put("cpu_model", value);
                }
            }
        } finally {
            // Closed in finally, so a read error still releases the file, while the IOException
            // itself goes on to the caller.
            reader.close();
        }
        return info;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getOsName() {
        return Build.VERSION.RELEASE;
    }

    /** The release with the build id, e.g. "15 (AP3A.240905.015)". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE + " (" + Build.ID + ")";
    }

    public static String getClientVersion() {
        return Config.SDK_VERSION;
    }

    /**
     * Read from the context's resources, so the width and height reflect that context's current
     * display metrics. A null context throws here, because there is no fallback.
     */
    public static int getWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkTypeName(Context context) {
        try {
            // Same lookup as Config.isOnline, but it returns the type name, such as "WIFI" or
            // "MOBILE", and never checks that the network is connected.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.getTypeName() != null) {
                return info.getTypeName();
            }
        } catch (Exception e) {
            Logger.e("EventHeaders", "getNetworkTypeName: " + e);
        }
        return "NA";
    }

    public static String getCarrierName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty operator name is treated as unreadable, the same as a missing service.
            if (tm != null && !TextUtils.isEmpty(tm.getNetworkOperatorName())) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            Logger.e("EventHeaders", "getCarrierName: " + e);
        }
        return "NA";
    }

    public static String getApplicationName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any exception, including one caused by a null context, gives the placeholder instead
            // of propagating.
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "NA" : label.toString();
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * A random id made on first use and kept in the config preferences.
     */
    public static String getInstallId(Context context) {
        // The id is created only when none is stored. apply writes to disk in the background, but
        // the preferences object holds the new value in memory at once, so a call made right after
        // returns the same id.
        String id = SharedPref.getConfigKeys(context, "install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPref.setConfigKeys(context, "install_id", id);
        }
        return id;
    }
}
