// Stand-in for the Airship React Native package (urbanairship-react-native, its class renamed "e" by
// the app's shrinker); the Airship push SDK is not served, so it gives no module and no view.
package com.urbanairship.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class e implements ReactPackage {
    public e(Object exceptionLogger) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty, where the real Airship package returns its native module.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
