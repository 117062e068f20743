/*
 * Toggles FLAG_SECURE on the current activity's window. Android then keeps that window out of
 * screenshots and the recent-apps thumbnail. Both methods do their work on the UI thread and
 * settle the JavaScript promise from there, so it resolves only after the flag change.
 */
package za.co.brivevik.android.app.x.appSwitcherPreventScreenshot;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class AppSwitcherPreventScreenshotModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext context = null;
    /**
     * The single rejection code used by both allow and prevent.
     */
    private static String PREVENT_SCREENSHOT_ERROR_CODE = "PREVENT_SCREENSHOT_ERROR_CODE";
    public AppSwitcherPreventScreenshotModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        return "AppSwitcherPreventScreenshot";
    }

    @ReactMethod
    public void allow(Promise promise) {
        // Window flags are changed on the UI thread. This method returns at once, and the promise
        // is settled later inside run.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When no activity is current, getWindow throws a NullPointerException. The
                    // catch turns it into a rejection with a fixed message.
                    Activity activity = getCurrentActivity();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    promise.resolve("Screenshots allowed successfully.");
                } catch (Exception ex) {
                    promise.reject(PREVENT_SCREENSHOT_ERROR_CODE,"Failure during allowing screenshots.");
                }
            }
        });
    }

    @ReactMethod
    public void prevent(Promise promise) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = getCurrentActivity();
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    promise.resolve("Screenshots prevented successfully.");
                } catch (Exception ex) {
                    promise.reject(PREVENT_SCREENSHOT_ERROR_CODE,"Failure during preventing screenshots.");
                }
            }
        });
    }
}
