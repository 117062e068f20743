/*
 * Wraps android.util.Log so that a message is emitted only when the instance returned by
 * getInstance() reports verbose status. Each tag is prefixed with "SecLib:" so library output can
 * be filtered together. Calls made while verbose is off are dropped, and the check runs on every
 * call, so a change in status applies at once.
 */
package com.ixvoza.lib.seclibng.comms;

import android.util.Log;

import com.ixvoza.lib.seclibng.SecLibInternal;

public class Logger extends SecLibInternal {
    final private static String SECLIB = "SecLib:";

    /**
     * The private constructor blocks instantiation, so all use goes through the static methods.
     */
    private Logger() {
    }

    public static void i(String tag, String msg) {
        if (getInstance().getVerboseStatus()) {
            Log.i(SECLIB + tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (getInstance().getVerboseStatus()) {
            Log.w(SECLIB + tag, msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (getInstance().getVerboseStatus()) {
            Log.w(SECLIB + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (getInstance().getVerboseStatus()) {
            Log.d(SECLIB + tag, msg, t);
        }
    }

    public static void d(String tag, String msg) {
        if (getInstance().getVerboseStatus()) {
            Log.d(SECLIB + tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {

        if (getInstance().getVerboseStatus()) {
            Log.e(SECLIB + tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (getInstance().getVerboseStatus()) {
            Log.e(SECLIB + tag, msg);
        }
    }

    /**
     * Package-private, so only classes in this package can log at verbose level.
     */
    static void v(String tag, String msg) {
        if (getInstance().getVerboseStatus()) {
            Log.v(SECLIB + tag, msg);
        }
    }
}
