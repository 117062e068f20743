/*
 * Hands React Native the SMS listener module: each createNativeModules call builds one new
 * SmsListenerModule bound to the given context, and the package supplies no view managers.
 */
package com.cydelio.sms;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SmsListenerPackage implements ReactPackage {

    public SmsListenerPackage() {}

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The singleton list holds exactly one module and cannot be modified.
        return Collections.<NativeModule>singletonList(new SmsListenerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>emptyList();
    }
}
