// Stand-in for Expo (expo.modules), part of the React Native host program that is not rebuilt here; only the members the app calls.
package expo.modules;

import android.app.Application;
import android.content.res.Configuration;

/** Forwards application events to Expo modules; none are linked here. */
public class ApplicationLifecycleDispatcher {
    public static void onApplicationCreate(Application application) {
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
    }
}
