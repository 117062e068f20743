/*
 * Reacts only to the boot-completed broadcast. It hands the work to EventsIntentService with a
 * "boot_completed" action extra, which the service only logs.
 */
package com.ixvoza.lib.seclibng.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a boot, sends the events stored before it (EventsIntentService).
 */
public class BootBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            EventsIntentService.enqueueWork(context, new Intent(context, EventsIntentService.class)
                    .putExtra("action", "boot_completed"));
        }
    }
}
