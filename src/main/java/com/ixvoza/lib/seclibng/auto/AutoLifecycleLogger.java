/*
 * Holds two pieces of process-wide static state: a lazily created lifecycle logger, and the last
 * activity name passed to setCurrentActivityName. Callers read that name back only through
 * getOptionalActivityName, which puts a fixed placeholder in place of an unset or empty value.
 */
package com.ixvoza.lib.seclibng.auto;

import android.app.Application;
import android.text.TextUtils;

/**
 * Starts the activity lifecycle logging (RNLifecycleLogger) once per process, and keeps the name of
 * the current activity that lifecycle events and crash reports carry.
 */
public final class AutoLifecycleLogger {

    private static String currentActivityName;
    private static RNLifecycleLogger lifecycleLogger;

    private AutoLifecycleLogger() {
    }

    /**
     * Synchronized so two threads making the first call together cannot both see null and register
     * the callbacks twice. Every later call does nothing, even when it passes a different
     * Application.
     */
    public static synchronized void register(Application application) {
        if (lifecycleLogger == null) {
            lifecycleLogger = new RNLifecycleLogger(application);
            lifecycleLogger.registerActivityLifecycleCallbacks();
        }
    }

    /** The current activity's name, or "NA" before any activity was resumed. */
    public static String getOptionalActivityName() {
        return TextUtils.isEmpty(currentActivityName) ? "NA" : currentActivityName;
    }

    /**
     * Not synchronized. Passing null or an empty name makes getOptionalActivityName return "NA"
     * again.
     */
    public static void setCurrentActivityName(String name) {
        currentActivityName = name;
    }

    public static boolean isInMultiWindowMode() {
        return RNLifecycleLogger.isInMultiWindowMode();
    }
}
