/*
 * Lets JavaScript turn screenshot blocking on and off for the current activity's window by setting
 * or clearing WindowManager.LayoutParams.FLAG_SECURE. Both calls post their work to the UI thread.
 * The promise is settled there, so JavaScript gets its answer only after the flag has changed.
 * Either call rejects under the shared error code if the window cannot be reached.
 */
package com.cydelio.appSwitcherPreventScreenshot;

import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class AppSwitcherPreventScreenshotModule extends ReactContextBaseJavaModule {

    /**
     * Error code used by both allow and prevent when they reject.
     */
    private static String PREVENT_SCREENSHOT_ERROR_CODE = "PREVENT_SCREENSHOT_ERROR_CODE";
    private ReactApplicationContext context = null;

    public AppSwitcherPreventScreenshotModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    /**
     * Method that allows Screenshots
     */
    @ReactMethod
    public void allow(final Promise promise) {
        // Window flags are changed on the UI thread, and the promise is resolved only after
        // clearFlags has run.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no current activity, getCurrentActivity() returns null and this line
                    // throws, so the catch rejects the promise.
                    getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    promise.resolve("Screenshots allowed successfully.");
                } catch (Exception e) {
                    promise.reject(PREVENT_SCREENSHOT_ERROR_CODE, "Failure during allowing screenshots.");
                }
            }
        });
    }

    /**
     * Method that prevents Screenshots
     */
    @ReactMethod
    public void prevent(final Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // While FLAG_SECURE is set, the window's content is treated as secure and
                    // cannot be captured in screenshots.
                    getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    promise.resolve("Screenshots prevented successfully.");
                } catch (Exception e) {
                    promise.reject(PREVENT_SCREENSHOT_ERROR_CODE, "Failure during preventing screenshots.");
                }
            }
        });
    }

    @Override
    @NonNull
    public String getName() {
        // JavaScript looks the module up under this name.
        return "AppSwitcherPreventScreenshot";
    }
}
