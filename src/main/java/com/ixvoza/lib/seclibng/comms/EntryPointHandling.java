/*
 * Runs home-document intent work in the background: enqueueWork waits a fixed delay and then
 * schedules this JobIntentService, and onHandleWork hands each delivered intent and the
 * application context to the CommonUtils singleton.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.ixvoza.lib.seclibng.network.LoadHomeDoc;

public class EntryPointHandling extends JobIntentService {

    /**
     * The same job id is used for every enqueue of this service.
     */
    private static final int UNIQUE_JOB_ID = 1001;

    @Override
    protected void onHandleWork(Intent intent) {
        CommonUtils.getInstance().onHandleHomeDocIntent(intent, getApplicationContext());
    }

    public static void enqueueWork(final Context context, final Intent intent) {
        // The inherited four-argument enqueueWork runs only after the home-document request delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enqueueWork(context, EntryPointHandling.class, UNIQUE_JOB_ID, intent);
            }
        }, LoadHomeDoc.HOMEDOC_REQUEST_DELAY_IN_MS);
    }
}
