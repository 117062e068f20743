/*
 * Forwards SMS retriever broadcasts to JavaScript. The receiver keeps the React context it was
 * built with, ignores every other action, and emits the message body as a device event.
 */
package com.cydelio.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cydelio.utilities.Logger;

/**
 * Receives the SMS that Play services' SMS retriever matched and hands its text to JavaScript as
 * the "SmsListener" event.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private final ReactApplicationContext reactContext;

    public SmsBroadcastReceiver(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null one, returns early. Because equals is called on the
        // constant, a null action cannot throw.
        if (!"com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
        Logger.log(Log.DEBUG, "Sms retrieved", true);
        // The log line carries no message text, and an intent without the message extra emits
        // nothing.
        if (message != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("SmsListener", message);
        }
    }
}
