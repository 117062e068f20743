/*
 * Runs on JobIntentService's worker thread. Every enqueued intent, whatever its action extra, ends
 * in the same sendEvents call.
 */
package com.ixvoza.lib.seclibng.internal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.ixvoza.lib.seclibng.SecLibInternal;
import com.ixvoza.lib.seclibng.comms.Logger;

/**
 * Background job that sends the stored events (after a boot, or the daily "no_user_id_data" run of
 * CommonUtils.deleteOldData), even when the app itself is not running.
 */
public class EventsIntentService extends JobIntentService {

    /**
     * All work uses this one job id, so enqueued intents share one queue and are handled one after
     * another.
     */
    private static final int UNIQUE_JOB_ID = 1002;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, EventsIntentService.class, UNIQUE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Logger.i("EventsIntentService", "onHandleWork: " + intent.getStringExtra("action"));
        SecLibInternal secLib = SecLibInternal.getInstance();
        // When the job starts in a fresh process no context has been set yet, so the service's
        // application context is supplied before sending.
        if (secLib.getAppContext() == null) {
            secLib.setContext(getApplicationContext());
        }
        secLib.sendEvents();
    }
}
