/*
 * Follows activity lifecycle callbacks to record the current page name and to emit application
 * background and foreground events. Only resume and pause do work. Both store the activity's name
 * through AutoLifecycleLogger.setCurrentActivityName along with its multi-window state. Pause also
 * logs an "Application enters background" event and then flushes SecLibInternal. Callbacks arrive
 * only after registerActivityLifecycleCallbacks; both register and unregister do nothing when no
 * Application is set. The app reference, session id and multi-window flag are static, so every
 * instance shares them.
 */
package com.ixvoza.lib.seclibng.auto;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoza.lib.seclibng.Event;
import com.ixvoza.lib.seclibng.SecLibInternal;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.Logger;

import java.util.List;

/**
 * RNLifecycleLogger is to log Activity life cycle state.
 */

public class RNLifecycleLogger extends SecLibInternal implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = RNLifecycleLogger.class.getName();
    private final String tagLifecycleLogger = "AutoLifecycleLogger";
    private final boolean mLogCreatedDestroyed = true;
    private final boolean mLogStartedStopped = true;
    private final boolean mLogResumedPaused = true;
    /**
     * Static, so each constructor call replaces the application used by every instance.
     */
    private static Application mApp;
    private int mSessionDepth;
    private long onCreateTime = 0;
    private static String sSessionId;
    private static long lastEventCreationTime;
    private static String currentActivityName;
    private static boolean isInMultiWindowMode;
    /**
     * Starts true, so isAppIsInBackground flushes only after it has first seen the app in the
     * foreground and then sees it in the background.
     */
    private boolean isAppInBackground = true;
    public enum ActivityLifecycle {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED,foreground,background
    }

    RNLifecycleLogger(Application app) {
        mApp = app;
        mSessionDepth = 0;
    }

    /**
     * Create event with given activity status.
     */
    private Event createApplicationEvent(Activity activity, String activityStatus) {
        Event evt = new Event(Event.EventType.APPLICATION, mApp.getApplicationContext());
        evt.addPayload("event-description", activityStatus);
        evt.addPayload("event-element", "NA");
        // getLocalClassName gives the class name relative to the app package.
        evt.addPayload("page-name", activity.getLocalClassName());
        evt.addPayload("subpage-name", EventFlushHelper.getCurrentFragmentName());
        return evt;
    }

    private Event createEvent(String activityStatus) {
        Event evt = new Event(Event.EventType.APPLICATION, mApp.getApplicationContext());
        // The text comes from the enum constant's name. For example, background gives "Application
        // enters background", keeping its lower case.
        evt.addPayload("event-description", "Application enters "+activityStatus);
        evt.addPayload("event-element", "NA");
        evt.addPayload("page-name", AutoLifecycleLogger.getOptionalActivityName());
        evt.addPayload("subpage-name", "NA");
        return evt;
    }

    public void foregroundEvent() {
        // Uses the same event shape as the pause path, with "foreground" in place of "background".
        SecLibInternal.getInstance().logEvent(createEvent(ActivityLifecycle.foreground.name()));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (mLogResumedPaused) {
            Log.d("seclib","onActivityResumed");
        }
        // Records the resumed activity so later events name the page now shown.
        setActivity(activity);

    }


    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("seclib","onActivityPaused");
        // The paused activity is the page the background event names (SecLib may have been set up after it resumed).
        setActivity(activity);
        try {
            // The event is logged before flush is called. Any exception is caught here, so the
            // callback never throws into the framework.
            SecLibInternal.getInstance().logEvent(createEvent(ActivityLifecycle.background.name()));
            SecLibInternal.getInstance().flush();
        } catch (Exception err) {
            Logger.e("AutoLifecycleLogger", "Error while creating event for onActivityPaused");
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Saves the static session id under "sessionID". It is null when no session has been set.
        onCreateTime = 0;
        outState.putString("sessionID", sSessionId);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    void registerActivityLifecycleCallbacks() {
        if (mApp == null)
            return;
        mApp.registerActivityLifecycleCallbacks(this);
    }

    void unregisterActivityLifecycleCallbacks() {
        if (mApp == null)
            return;
        mApp.unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Multi-window state is read only on API 24 and above; on older versions the last stored value
     * stays. The name falls back to the fully qualified class name when the local name is empty.
     */
    private static void setActivity(final Activity activity) {

        if (activity != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setIsInMultiWindowMode(activity.isInMultiWindowMode());
                }
                if (!TextUtils.isEmpty(activity.getLocalClassName())) {
                    AutoLifecycleLogger.setCurrentActivityName(activity.getLocalClassName());
                } else if (!TextUtils.isEmpty(activity.getClass().getName())) {
                    AutoLifecycleLogger.setCurrentActivityName(activity.getClass().getName());
                }
            } catch (Exception e) {
                Logger.e(TAG,"Exception in setActivity name:"+e.toString());
            }
        }

    }

    public static String getsSessionId() {
        return sSessionId;
    }
    public static void setsSessionId(String sSessionId) {
        RNLifecycleLogger.sSessionId = sSessionId;
    }

    public static long getLastEventCreationTime() {
        return lastEventCreationTime;
    }

    public static void setLastEventCreationTime(long lastEventCreationTime) {
    }

    public static boolean isInMultiWindowMode() {
        return isInMultiWindowMode;
    }

    public static void setIsInMultiWindowMode(boolean isInMultiWindowMode) {
        RNLifecycleLogger.isInMultiWindowMode = isInMultiWindowMode;
    }

    private void resetWhenAppTerminated() {
        setsSessionId(null);
        setLastEventCreationTime(0);
    }

    /**
     * On API levels above 20, the app counts as foreground when any process with foreground
     * importance lists this package in pkgList. Older versions compare the package of the top
     * activity in the first running task. Only a change from foreground to background triggers a
     * flush: previous false and now true flushes, while true then true does nothing.
     */
    private void isAppIsInBackground(Context context,Activity activity) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean isInBackground = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                if (runningProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : processInfo.pkgList) {
                                if (activeProcess.equals(context.getPackageName())) {
                                    isInBackground = false;
                                }
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> myTasks = am.getRunningTasks(1);
                if (myTasks != null && myTasks.get(0).topActivity.getPackageName().equals(context.getPackageName()))
                    isInBackground = false;
            }
            if (isAppInBackground != isInBackground) {
                isAppInBackground = isInBackground;
                if (isAppInBackground) {
                    Logger.i(TAG,"App enters into background:"+isAppInBackground);
                    SecLibInternal.getInstance().flush();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG,"Exception in isAppIsInBackground"+e.toString());
        }

    }
}
