// Stand-in for a crash reporter whose class the app's shrinker renamed (com.d.a.a, "a_2" here);
// the SDK is unknown and not served. Reported exceptions go to the log.
package com.d.a;

import android.util.Log;

public class a_2 {
    /** logException(Throwable) */
    public static void a(Throwable throwable) {
        Log.w("CrashReporter", "reported", throwable);
    }
}
