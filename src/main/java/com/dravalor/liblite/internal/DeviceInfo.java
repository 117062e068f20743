/*
 * Static helpers that gather device and caller details from the Android framework for the API
 * client. They build a config from ANDROID_ID, credentials from the starting intent, a user-agent
 * string and the current time-zone offset.
 */
package com.dravalor.liblite.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dravalor.liblite.activity.LibLiteActivity;
import com.dravalor.nix.api.model.ApiCredentials;
import com.dravalor.nix.api.model.ClientConfig;

import java.util.TimeZone;

/**
 * What the API client is told about the device and the calling app.
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID (16 hex digits) keys the encryption of the stored session data.
     */
    public static ClientConfig buildPhoneInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string, so ClientConfig never receives null.
        return new ClientConfig(androidId == null ? "" : androidId);
    }

    /**
     * The API key the host passed in IN_API_KEY, and the host's package.
     */
    public static ApiCredentials buildAppInfo(Activity activity) {
        // The key is null if the host did not set the extra.
        return new ApiCredentials(activity.getIntent().getStringExtra(LibLiteActivity.IN_API_KEY), activity.getPackageName());
    }

    public static String getUserAgent(Context context) {
        // Reads as "LibLite/<version> (<package>; Android <release>; <model>)".
        return "LibLite/" + LibLiteActivity.getVersion() + " (" + context.getPackageName() + "; Android "
                + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** Minutes east of UTC, now. */
    public static String getTimezoneOffset() {
        // getOffset includes daylight saving at the current moment, and dividing by 60000 turns
        // milliseconds into minutes. UTC+2 gives 7200000 / 60000 = "120"; zones west of UTC come
        // out negative.
        return Integer.toString(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }
}
