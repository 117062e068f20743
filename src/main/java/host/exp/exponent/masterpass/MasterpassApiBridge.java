/*
 * Exposes a React Native module named "MasterpassApiBridge". checkoutWithCode writes the code, API
 * key and test flag to the "masterpass" preferences and then starts MasterPassActivity, which
 * reads them back in its onCreate. sendEvent lets that activity push results to JavaScript through
 * the device event emitter, using the context held in a static field. The most recently
 * constructed module sets that field, and events sent before any module exists are dropped.
 */
package host.exp.exponent.masterpass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class MasterpassApiBridge extends ReactContextBaseJavaModule {
    /**
     * Static so that MasterPassActivity can emit events without holding a module reference; each
     * new module instance overwrites it.
     */
    private static ReactApplicationContext newReactContext;

    public MasterpassApiBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        newReactContext = reactContext;
    }

    @ReactMethod
    public void checkoutWithCode(String code, String apiKey, Boolean isTesting) {
        SharedPreferences.Editor editor = newReactContext.getSharedPreferences("masterpass", Context.MODE_PRIVATE).edit();
        // Null or empty arguments skip the write, so the value stored by an earlier checkout stays
        // and is reused.
        if (code != null && !code.equals("")) {
            editor.putString("masterpassCode", code);
        }
        if (apiKey != null && !apiKey.equals("")) {
            editor.putString("apiKey", apiKey);
        }

        if (isTesting != null) {
            editor.putBoolean("isTesting", isTesting);
        }

        // commit writes synchronously, so the values are stored before the activity started below
        // reads them.
        editor.commit();

        Intent intent = new Intent(newReactContext, MasterPassActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        newReactContext.startActivity(intent);

    }

    @Override
    public String getName() {
        return "MasterpassApiBridge";
    }

    public static void sendEvent(String event, WritableMap params) {
        if (newReactContext != null) {
            newReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(event, params);
        }
    }
}
