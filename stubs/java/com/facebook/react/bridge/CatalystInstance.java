// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react.bridge;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge: the native modules by JavaScript name, and the calls made into JavaScript. With no
 * JavaScript engine here, each call into JavaScript is kept in order as {module, method, args}.
 */
public class CatalystInstance {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<Object[]> jsCalls = Collections.synchronizedList(new ArrayList<Object[]>());

    public CatalystInstance(List<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            if (modules.containsKey(module.getName())) {
                throw new IllegalStateException("Native module " + module.getName() + " tried to override an existing module");
            }
            modules.put(module.getName(), module);
        }
    }

    public NativeModule getNativeModule(String moduleName) {
        return modules.get(moduleName);
    }

    public Collection<NativeModule> getNativeModules() {
        return modules.values();
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        // A new proxy is made on each call, unlike React Native, which keeps one per interface.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[] {jsInterface},
                (proxy, method, args) -> {
                    jsCalls.add(new Object[] {jsInterface.getSimpleName(), method.getName(), args});
                    return null;
                });
    }

    /** What JavaScript has received so far. */
    public List<Object[]> getJsCalls() {
        return jsCalls;
    }
}
