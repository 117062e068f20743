/*
 * Registers the screenshot module with React Native: each call builds one new module bound to the
 * given context, and the package supplies no view managers.
 */
package com.cydelio.appSwitcherPreventScreenshot;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppSwitcherPreventScreenshotPackage implements ReactPackage {
    @Override
    @NonNull
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {

        // Fixed-size, one-element list.
        return Arrays.<NativeModule>asList(new AppSwitcherPreventScreenshotModule(reactContext));
    }

    @Override
    @NonNull
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
