/*
 * Exposes start and stop to JavaScript as a React Native native module that listens for a
 * retrieved SMS broadcast. start checks a result code first and resolves its promise with false
 * when the code is not 0. Otherwise it attaches two callbacks to a task: one registers an
 * SmsBroadcastReceiver for the SMS_RETRIEVED action and resolves true, the other unregisters any
 * receiver and resolves false. The receiver field is shared by those callbacks and stop, which
 * unregisters and clears it.
 */
package com.cydelio.sms;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.common.d;
import com.cydelio.utilities.Logger;

import o.e.b.f.a.a.d.a;
import o.e.b.f.l.f;
import o.e.b.f.l.i;

public class SmsListenerModule extends ReactContextBaseJavaModule  {

    private final String TAG = "SmsListenerModule";
    /**
     * Null while no receiver is registered; set by the success callback in start and cleared by
     * the failure callback or stop.
     */
    private BroadcastReceiver receiver;

    SmsListenerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    void start(final Promise promise) {
        Logger.log(Log.DEBUG, "Initializing sms retriever task");
        d googleApiAvailability = d.r();
        int resultCode = googleApiAvailability.i(getReactApplicationContext());
        // 0 means Google Play Services are available
        if (resultCode != 0) {
            // Failure is reported by resolving with false rather than rejecting, so JavaScript
            // callers test a boolean.
            promise.resolve(false);
            Logger.log(Log.ERROR,"Google Play Services is not available.");
            return;
        }

        // Get the SMS retriever client and start listening for a matching SMS message.
        // The matching SMS message is delivered via a broadcast with the SMS_RETRIEVED action.
        i task = a.b(getReactApplicationContext()).x();
        task.g((f<Void>) aVoid -> {
            receiver = new SmsBroadcastReceiver(getReactApplicationContext());
            IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            // Registration uses the React application context, the same context that later
            // unregisters the receiver.
            getReactApplicationContext().registerReceiver(receiver, intentFilter);
            promise.resolve(true);
            Logger.log(Log.DEBUG, "Successfully initialized sms retriever task");
        });

        // Listen for failures.
        task.e(e -> {
            // The null check skips unregistering when the success callback never ran.
            if(receiver != null) {
                getReactApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            }
            Logger.log(Log.ERROR, "Failed to initialize sms retriever task");
            promise.resolve(false);
        });
    }

    @ReactMethod
    void stop() {
        // With the null check and reset, calling stop before start or twice in a row does nothing.
        if(receiver != null) {
            getReactApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "SmsListenerModule";
    }
}
