/*
 * Lets React Native load Sha256Module, which lives in the host.exp.exponent.sha256 package.
 * createNativeModules returns an immutable one-element list with a new module bound to the given
 * context, and createViewManagers returns an empty list.
 */
package com.cydelio.sha256;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import host.exp.exponent.sha256.Sha256Module;

import java.util.Collections;
import java.util.List;

/**
 * Registers Sha256Module with React Native; it adds no views.
 */
public class Sha256Package implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new Sha256Module(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
