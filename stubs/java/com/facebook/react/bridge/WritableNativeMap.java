// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map JavaScript objects arrive as, and Arguments.createMap() gives: a missing key throws
 * NoSuchKeyException, and toString() gives {"NativeMap":{...}} as the host's native map does.
 */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> map = new LinkedHashMap<>();

    private Object value(String name) {
        if (!map.containsKey(name)) throw new NoSuchKeyException(name);
        return map.get(name);
    }

    @Override public String getString(String name) { return (String) value(name); }
    @Override public int getInt(String name) { return ((Number) value(name)).intValue(); }
    @Override public boolean getBoolean(String name) { return (Boolean) value(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) value(name); }
    @Override public void putString(String key, String value) { map.put(key, value); }
    @Override public void putInt(String key, int value) { map.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { map.put(key, value); }
    public void putDouble(String key, double value) { map.put(key, value); }
    /**
     * Any ReadableMap is kept here, while React Native accepts only a WritableNativeMap or null;
     * toHashMap expands only WritableNativeMap values.
     */
    public void putMap(String key, ReadableMap value) { map.put(key, value); }

    /** The entries, nested maps as maps: what JavaScript receives. */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof WritableNativeMap ? ((WritableNativeMap) v).toHashMap() : v);
        }
        return out;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("NativeMap", new JSONObject(toHashMap())).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
