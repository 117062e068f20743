/*
 * Gives React Native one RNSecLib module per call of createNativeModules, built on the context
 * passed in, and an empty, immutable list of view managers.
 */
package com.ixvoza.react.android.seclib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers RNSecLib with React Native (autolinking lists it in PackageList); it adds no views.
 */
public class RNSecLibPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every call builds a fresh RNSecLib bound to the context it is given.
        return Collections.<NativeModule>singletonList(new RNSecLib(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
