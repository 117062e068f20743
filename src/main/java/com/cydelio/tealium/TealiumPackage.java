/*
 * Hands React Native a TealiumModule built from the React context and the Application given to the
 * constructor. No view managers are supplied, and each call returns a new list.
 */
package com.cydelio.tealium;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class TealiumPackage implements ReactPackage {

    /**
     * Stays null when the constructor receives null, and TealiumModule then gets null for its
     * application.
     */
    Application mMainApp = null;

    public TealiumPackage(Application app) {
        if (app != null) {
            mMainApp = app;
        }
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each call builds a new module with the same stored Application.
        modules.add(new TealiumModule(reactContext, mMainApp));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new empty list on every call.
        return new ArrayList<>();
    }
}
