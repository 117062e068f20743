/*
 * Gathers library-wide constants and two request helpers. The first helper checks connectivity and
 * answers false instead of throwing. The second turns a connection's 2xx body into a string. The
 * mutable resend flag is shared static state; SettingsDownloadAsync reads and clears it after a
 * successful settings download.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Shared constants of SecLib and the two helpers every request to the collection server uses.
 */
public final class Config {

    /** Indent of JSON written for headers and logs. */
    public static final int JSON_INTENT = 2;

    /** Set when the weekly settings refresh is due: stored events are sent again after it. */
    public static boolean KEYNAME_RESEND_EVENTS = false;

    /** Link relations of the home document; their hrefs are kept as config keys by LoadHomeDoc. */
    public static final String REL_SUBMIT_EVENTS = "http://a42.ixvoza.com/rels/sec/submit-events";
    public static final String REL_SETTINGS = "http://a42.ixvoza.com/rels/sec/settings";

    /** Version of this library, sent with every event. */
    public static final String SDK_VERSION = "1.0";

    private Config() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        // A null context, or any exception from the service lookup, is logged and reported as
        // offline, so callers need no try block of their own.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a network that is already connected counts; one that is still coming up is
            // reported as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.e("Config", "isOnline: " + e);
            return false;
        }
    }

    /**
     * Returns the response body of a 2xx answer; any other code throws ProtocolException.
     */
    public static String checkCode(int responseCode, HttpURLConnection connection) throws ProtocolException, IOException {
        // The range check comes before getInputStream, so a code such as 404 ends in
        // throwProtocolException instead of the IOException that HttpURLConnection raises from
        // getInputStream on error codes.
        if (responseCode < 200 || responseCode > 299) {
            CommonUtils.throwProtocolException(responseCode, connection);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body in chunks of up to 4096 bytes until read returns -1, so a 10000-byte
        // body needs at least three reads. Decoding as UTF-8 happens once, after all bytes are in,
        // so a multi-byte character split across two chunks is still decoded correctly.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
