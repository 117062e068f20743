/*
 * Lets JavaScript check ARCore availability and open a 3D model in Google's Scene Viewer. Status
 * codes and mode names are exported through getConstants so JavaScript can compare against them.
 * isARAvailable always resolves with one of the status codes, even on error. showAR validates the
 * file type and mode, builds a Scene Viewer URL from its arguments, and starts it from the current
 * activity.
 */
package za.co.brivevik.android.app.x.augmentedReality;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.ar.core.ArCoreApk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class AugmentedRealityModule extends ReactContextBaseJavaModule {
    /**
     * Status codes resolved by isARAvailable, from -2 for an exception up to 1 for supported.
     */
    private static final Integer AR_EXCEPTION = -2;
    private static final Integer AR_IS_TRANSIENT = -1;
    private static final Integer AR_IS_UNSUPPORTED = 0;
    private static final Integer AR_IS_SUPPORTED = 1;

    /**
     * Accepted mode values. They are matched case-insensitively and sent lowercased.
     */
    private static final String AR_MODE_3D_ONLY = "3d_only";
    private static final String AR_MODE_3D_PREFERRED = "3d_preferred";
    private static final String AR_MODE_AR_ONLY = "ar_only";
    private static final String AR_MODE_AR_PREFERRED = "ar_preferred";

    private ReactApplicationContext context = null;

    public AugmentedRealityModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        // JavaScript reads these names as module constants. Renaming a key breaks any caller that
        // compares against it.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("ARException", AR_EXCEPTION);
        constants.put("ARIsTransient", AR_IS_TRANSIENT);
        constants.put("ARIsUnsupported", AR_IS_UNSUPPORTED);
        constants.put("ARIsSupported", AR_IS_SUPPORTED);
        constants.put("ARMode3DPreferred", AR_MODE_3D_PREFERRED);
        constants.put("ARMode3DOnly", AR_MODE_3D_ONLY);
        constants.put("ARModeARPreferred", AR_MODE_AR_PREFERRED);
        constants.put("ARModeAROnly", AR_MODE_AR_ONLY);
        return constants;
    }

    @Override
    public String getName() {
        return "AugmentedReality";
    }

    @ReactMethod
    public void isARAvailable(Promise promise) {
        try {
            ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(context);
            // Transient is checked first. This covers the case where ARCore is still determining
            // support, so the caller can retry instead of treating the device as unsupported.
            if (availability.isTransient()) {
                promise.resolve(AR_IS_TRANSIENT);
                return;
            }
            if (availability.isSupported()) {
                promise.resolve(AR_IS_SUPPORTED);
                return;
            }
            promise.resolve(AR_IS_UNSUPPORTED);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Errors resolve with AR_EXCEPTION rather than rejecting, so callers only need to
            // inspect the resolved value.
            promise.resolve(AR_EXCEPTION);
        }
    }

    @ReactMethod
    public void showAR(String url, String mode, String title, String link, Boolean resizable, Promise promise) {
        try {
            // The extension check is case-sensitive, so "model.GLB" is rejected. A null url throws
            // here and is rejected with the exception's message.
            if(!url.endsWith(".glb") && !url.endsWith(".gltf")){
                promise.reject("AR_EXCEPTION", "Unsupported file type. Expected *.glb or *.gltf");
            }
            else if(mode != null && !mode.equalsIgnoreCase(AR_MODE_3D_ONLY) && !mode.equalsIgnoreCase(AR_MODE_3D_PREFERRED) && !mode.equalsIgnoreCase(AR_MODE_AR_ONLY) && !mode.equalsIgnoreCase(AR_MODE_AR_PREFERRED)){
                promise.reject("AR_EXCEPTION", "Invalid mode. Expected one of \"" + AR_MODE_3D_ONLY + "\", \"" + AR_MODE_3D_PREFERRED + "\", \"" + AR_MODE_AR_PREFERRED + "\" or \"" + AR_MODE_AR_ONLY + "\"");
            }
            else{
                Intent sceneViewerIntent = new Intent(Intent.ACTION_VIEW);
                // resizable is unboxed through toString. A null Boolean throws, and the catch
                // turns that into a rejection.
                Uri.Builder builder = Uri.parse("https://arvr.google.com/scene-viewer/1.0").buildUpon()
                        .appendQueryParameter("file", url)
                        .appendQueryParameter("resizable", resizable.toString());

                // Optional parameters are appended only when non-empty. mode is lowercased, so
                // "AR_Only" is sent as "ar_only".
                if (mode != null && mode.length() > 0) builder.appendQueryParameter("mode", mode.toLowerCase());
                if (title != null && title.length() > 0) builder.appendQueryParameter("title", title);
                if (link != null && link.length() > 0) builder.appendQueryParameter("link", link);

                sceneViewerIntent.setData(builder.build());
                // Limits the intent to the ARCore package. If that package is absent,
                // startActivity throws, which leads to a rejection.
                sceneViewerIntent.setPackage("com.google.ar.core");
                if(getCurrentActivity() != null){
                    getCurrentActivity().startActivity(sceneViewerIntent);
                    // The promise resolves once the activity start is requested, not when the user
                    // leaves the viewer.
                    promise.resolve(true);
                }
                else{
                    promise.reject("AR_EXCEPTION", "No Activity found to start Augmented Reality");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject("AR_EXCEPTION", e.getMessage());
        }
    }
}
