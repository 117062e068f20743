/*
 * Supplies React Native with this package's native modules: one UtilitiesBridge built on the given
 * application context, and no view managers. If building the bridge throws, the stack trace is
 * printed and an empty list is returned, so the package registers no modules rather than failing.
 */
package host.exp.exponent.utilities;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilitiesPackage implements ReactPackage{

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        try {
            List<NativeModule> modules = new ArrayList<>();
           modules.add(new UtilitiesBridge(reactContext));

            return modules;
        }catch (Exception e){
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
