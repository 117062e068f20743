/*
 * Gives each SecLib test a clean start. freshApp clears static singleton fields by reflection, so
 * the next getInstance calls build new objects for the current Robolectric Application. await
 * polls a condition while draining the main looper.
 */
package com.ixvoza.lib.seclibng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixvoza.lib.seclibng.auto.AutoLifecycleLogger;
import com.ixvoza.lib.seclibng.storage.SqliteDb;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the SecLib tests: each test gets SecLib's singletons fresh for its own Application. */
public final class SecLibTestSupport {

    private SecLibTestSupport() {
    }

    public static Application freshApp() throws Exception {
        // Each row names a class and one of its static fields; setAccessible allows writing
        // private fields, and set(null, null) clears the static value.
        for (Object[] f : new Object[][]{{SecLibInternal.class, "sInstance"}, {SqliteDb.class, "instance"},
                {AutoLifecycleLogger.class, "lifecycleLogger"}, {AutoLifecycleLogger.class, "currentActivityName"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // With a 10000 ms deadline and 20 ms sleeps the condition is tried about 500 times; false
        // is returned if it never held.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }
}
