/*
 * Native module, named ShellInfo, that exposes the app's BuildConfig values to JavaScript as
 * constants. It also has a static flag that Java code can query to learn whether sensitive logging
 * is off.
 */
package com.cydelio.shellinfo;

import com.cydelio.BuildConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells JavaScript about the native shell it runs in (its build config), and tells Logger whether
 * sensitive logs are off: they are in release builds.
 */
public class ShellInfo extends ReactContextBaseJavaModule {

    public ShellInfo(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * True whenever BuildConfig.DEBUG is false, so every non-debug build type counts as release
     * here.
     */
    public static Boolean getDisableSenisitiveLogs() {
        return !BuildConfig.DEBUG;
    }

    @Override
    public Map<String, Object> getConstants() {
        // versionCode is an int in BuildConfig, so JavaScript receives a number; the other three
        // values arrive as strings.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("applicationId", BuildConfig.APPLICATION_ID);
        constants.put("buildType", BuildConfig.BUILD_TYPE);
        constants.put("versionCode", BuildConfig.VERSION_CODE);
        constants.put("versionName", BuildConfig.VERSION_NAME);
        return constants;
    }

    @Override
    public String getName() {
        return "ShellInfo";
    }
}
