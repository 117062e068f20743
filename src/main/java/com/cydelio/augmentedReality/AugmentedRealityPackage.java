/*
 * Registers the augmented-reality module with React Native and supplies no view managers.
 */
package com.cydelio.augmentedReality;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AugmentedRealityPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // If building the module throws, the stack trace is printed and an empty list is returned,
        // so the module is simply absent from JavaScript.
        try {
            List<NativeModule> modules = new ArrayList<>();
            modules.add(new AugmentedRealityModule(reactContext));

            return modules;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
