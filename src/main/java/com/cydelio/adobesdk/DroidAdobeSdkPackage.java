/*
 * Registers the Adobe bridge as this package's one native module, with no view managers.
 */
package com.cydelio.adobesdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DroidAdobeSdkPackage implements ReactPackage {

  
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    try {
      modules.add(new DroidAdobeSdkBridge(reactContext));
    }catch(Exception ex){
        ex.printStackTrace();
        // If building the bridge throws, the package registers no module instead of propagating
        // the exception.
        return Collections.emptyList();
    }

    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
