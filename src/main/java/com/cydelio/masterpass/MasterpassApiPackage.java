/*
 * Lets React Native load MasterpassApiBridge, which lives in the host.exp.exponent.masterpass
 * package. createNativeModules returns an immutable one-element list with a new bridge bound to
 * the given context, and createViewManagers returns an empty list.
 */
package com.cydelio.masterpass;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import host.exp.exponent.masterpass.MasterpassApiBridge;

import java.util.Collections;
import java.util.List;

/**
 * Registers MasterpassApiBridge with React Native; it adds no views.
 */
public class MasterpassApiPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new MasterpassApiBridge(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
