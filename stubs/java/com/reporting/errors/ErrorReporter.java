// Stand-in for an error-reporting SDK (com.reporting.errors), unknown and not served; reports go
// to the log.
package com.reporting.errors;

import android.util.Log;

public class ErrorReporter {
    public static void report(Throwable throwable) {
        Log.w("ErrorReporter", "reported", throwable);
    }
}
