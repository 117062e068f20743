// Stand-in for the app's React Native module for the Tealium analytics SDK, which is not served;
// the module's own source is absent too. It exposes no method.
package com.cydelio.tealium;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class TealiumModule extends ReactContextBaseJavaModule {
    public TealiumModule(ReactApplicationContext reactContext, Application app) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TealiumModule";
    }
}
