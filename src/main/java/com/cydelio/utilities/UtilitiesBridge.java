/*
 * Exposes a React Native module named UtilitiesBridge whose methods let JavaScript end the app
 * process, get a boolean from the d.r().i check, and write debug messages through Logger; each
 * method catches its own exceptions.
 */
package com.cydelio.utilities;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.common.d;

public class UtilitiesBridge extends ReactContextBaseJavaModule {

    ReactApplicationContext context;
    public UtilitiesBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void closeApp(){
        try {
            int pid = android.os.Process.myPid();
            // Kills the app's own process, so nothing after this call runs and JavaScript gets no
            // reply.
            android.os.Process.killProcess(pid);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isPlayAvailable(String gm, String hms, Promise promise){
        try{
            // Resolves true only when the call returns 0; any exception resolves false, so the
            // promise is never rejected.
            promise.resolve(d.r().i(getReactApplicationContext())== 0);
        }
        catch (Exception e){
            e.printStackTrace();
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void log(String tag, String message){
        try{
            Logger.log(Logger.DEBUG, message);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "UtilitiesBridge";
    }
}
