// Stand-in for an analytics SDK (com.tracking.analytics), unknown and not served; tracked states
// go to the log.
package com.tracking.analytics;

import android.util.Log;

import java.util.Map;

public class PageTracker {
    public static void trackState(String state, Map<String, Object> data) {
        Log.i("PageTracker", state + " " + data);
    }
}
