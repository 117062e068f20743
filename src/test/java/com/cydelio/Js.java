/*
 * Stands in for the JavaScript bundle in Robolectric tests. It reaches the running ReactContext
 * through the application's ReactNativeHost, calls module methods by reflection and builds map
 * arguments. It also reads what the catalyst instance recorded as sent to JavaScript and runs the
 * main looper. Tests build MainActivity first so that the React context exists.
 */
package com.cydelio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;

/** The JavaScript side, which the bundle would be: calls modules by name and sees what they send back. */
public final class Js {
    public static ReactContext context() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** NativeModules[module][method](...args), as the bridge dispatches it: to the @ReactMethod of that name. */
    public static void call(String module, String method, Object... args) throws Exception {
        NativeModule target = context().getCatalystInstance().getNativeModule(module);
        // Only methods declared on the module class itself are searched, and the first one with
        // the name and @ReactMethod wins. The args must match its parameters in count and type,
        // and an exception it throws arrives wrapped in InvocationTargetException.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** A JavaScript object: key, value, key, value... */
    public static ReadableMap map(Object... kv) {
        WritableNativeMap map = new WritableNativeMap();
        // Pairs are read two at a time: map("a", "x", "n", 1) puts string a and int n. An odd
        // count throws ArrayIndexOutOfBoundsException, and any value that is not a String, Boolean
        // or Integer, null included, is cast to ReadableMap.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof String) map.putString(k, (String) v);
            else if (v instanceof Boolean) map.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) map.putInt(k, (Integer) v);
            else map.putMap(k, (ReadableMap) v);
        }
        return map;
    }

    /** Events and calls JavaScript received: {module, method, args}. */
    public static List<Object[]> received() {
        // Each entry is {module, method, args}, so tests read index 2 for the event arguments.
        return context().getCatalystInstance().getJsCalls();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JavaScript promise or callback; value() waits for it, running the main looper meanwhile. */
    public static final class P implements Promise, Callback {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile Object value;
        public volatile String error;

        @Override public void resolve(Object v) { value = v; done.countDown(); }
        @Override public void reject(String code, String message) { error = code + ": " + message; done.countDown(); }
        /**
         * A callback keeps its whole argument array, so its value() is an Object[].
         */
        @Override public void invoke(Object... args) { value = args; done.countDown(); }

        public boolean settled() {
            return done.getCount() == 0;
        }

        public Object value() throws InterruptedException {
            // Polls up to 1000 times with 10 ms sleeps. A reject makes value() throw with the code
            // and message, and a resolved WritableNativeMap is handed back as a HashMap.
            for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
                idle();
                Thread.sleep(10);
            }
            if (done.getCount() > 0) throw new AssertionError("not settled");
            if (error != null) throw new AssertionError(error);
            return value instanceof WritableNativeMap ? ((WritableNativeMap) value).toHashMap() : value;
        }
    }
}
