/*
 * Checks that launching MainActivity brings up MainApplication with a gesture-handler React root
 * running the main module. It also checks that exactly the listed native modules are registered
 * and that the activity is made current.
 */
package com.cydelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startsTheShellWithTheModulesOfItsPackageList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // The React root is taken as the first child of the content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof RNGestureHandlerEnabledRootView);
        assertEquals("main", root.getJSModuleName());
        Set<String> names = new TreeSet<>();
        // The names go into a TreeSet, so the expected string is in sorted order; adding or
        // removing a module means editing that string.
        for (NativeModule m : Js.context().getCatalystInstance().getNativeModules()) names.add(m.getName());
        assertEquals("[AppSwitcherPreventScreenshot, AugmentedReality, BiometricsModule, DroidAdobeSdkBridge, MasterpassApiBridge, "
                + "NativeAssets, RNSecLib, Sha256, ShellInfo, SmsListenerModule, TealiumModule, UsageBackgroundTaskBridge, UtilitiesBridge]", names.toString());
        // The bridge must see this activity for modules that act on the current window.
        assertSame(activity, Js.context().getCurrentActivity());
    }
}
