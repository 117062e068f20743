/*
 * Holds a log tag constant and a static deprecation-warning method.
 */
package za.co.brivevik.android.app.refresh.internal;

public class Utils {

    static final String LOG_TAG = "PullToRefresh";

    public static void warnDeprecation(String depreacted, String replacement) {
    }
}
