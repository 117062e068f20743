// Stand-in for an error-reporting SDK (com.crashes.reporting), unknown and not served; reports go
// to the log.
package com.crashes.reporting;

import android.util.Log;

public class ErrorReporter {
    public static void logException(Throwable throwable) {
        Log.w("ErrorReporter", "reported", throwable);
    }
}
