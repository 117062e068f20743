// Stand-in for Expo (expo.modules), part of the React Native host program that is not rebuilt here; only the members the app calls.
package expo.modules;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.lang.reflect.Method;
import java.util.List;

/** Wraps the app's ReactNativeHost and asks it (its members are protected) for what it gives. */
public class ReactNativeHostWrapper extends ReactNativeHost {
    private final ReactNativeHost host;

    public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
        super(application);
        this.host = host;
    }

    @SuppressWarnings("unchecked")
    private <T> T invokeDelegateMethod(String name) {
        try {
            Method method = ReactNativeHost.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return (T) method.invoke(host);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return host.getUseDeveloperSupport();
    }

    /**
     * Only this and getUseDeveloperSupport reach the wrapped host; the real wrapper also forwards
     * the JS bundle and main module names.
     */
    @Override
    protected List<ReactPackage> getPackages() {
        return invokeDelegateMethod("getPackages");
    }
}
