/*
 * Gives JavaScript an ARCore availability check and a launcher that opens a .glb or .gltf model in
 * Scene Viewer. getConstants exports the status codes and mode strings, so JavaScript can compare
 * what isARAvailable returns and pass a valid mode to showAR. isARAvailable reports even
 * exceptions as a resolved status value. showAR validates its arguments, builds the Scene Viewer
 * URI and starts it from the current activity, rejecting on any failure.
 */
package com.cydelio.augmentedReality;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.ar.core.ArCoreApk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class AugmentedRealityModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext context = null;

    /**
     * Modes accepted by showAR, compared case-insensitively, and exported to JavaScript.
     */
    private static final String AR_MODE_3D_ONLY = "3d_only";
    private static final String AR_MODE_3D_PREFERRED = "3d_preferred";
    private static final String AR_MODE_AR_ONLY = "ar_only";
    private static final String AR_MODE_AR_PREFERRED = "ar_preferred";


    /**
     * Values resolved by isARAvailable; the two negatives mean the check is unfinished or threw.
     */
    private static final Integer AR_EXCEPTION = -2;
    private static final Integer AR_IS_TRANSIENT = -1;
    private static final Integer AR_IS_UNSUPPORTED = 0;
    private static final Integer AR_IS_SUPPORTED = 1;

    public AugmentedRealityModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    /**
     * Exports the status codes and mode strings to JavaScript under these keys.
     */
    @Override
    @Nullable
    public Map<String, Object> getConstants() {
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

    @ReactMethod
    public void isARAvailable(Promise promise) {
        try {
            ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this.context);
            // Transient is tested first: a check that has not finished yet is reported as
            // AR_IS_TRANSIENT rather than unsupported, and the caller can ask again later.
            if (availability.isTransient()) {
                promise.resolve(AR_IS_TRANSIENT);
            } else if (availability.isSupported()) {
                promise.resolve(AR_IS_SUPPORTED);
            } else {
                promise.resolve(AR_IS_UNSUPPORTED);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Resolves instead of rejecting, so JavaScript sees -2 as an ordinary result.
            promise.resolve(AR_EXCEPTION);
        }
    }

    @ReactMethod
    public void showAR(String url, String mode, String title, String link, Boolean resizable, Promise promise) {
        try {
            // Case-sensitive test on the whole string, so "model.GLB" or "model.glb?v=1" is
            // rejected. A null url throws here and is rejected through the catch.
            if (!url.endsWith(".glb") && !url.endsWith(".gltf")) {
                promise.reject("AR_EXCEPTION", "Unsupported file type. Expected *.glb or *.gltf");
                return;
            }
            // A null mode is allowed and simply omitted. An empty string matches none of the four
            // values and is rejected.
            if (mode != null && !mode.equalsIgnoreCase(AR_MODE_3D_ONLY) &&
                    !mode.equalsIgnoreCase(AR_MODE_3D_PREFERRED) &&
                    !mode.equalsIgnoreCase(AR_MODE_AR_ONLY) &&
                    !mode.equalsIgnoreCase(AR_MODE_AR_PREFERRED)) {
                promise.reject("AR_EXCEPTION", "Invalid mode. Expected one of \"3d_only\", \"3d_preferred\", \"ar_preferred\" or \"ar_only\"");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The file and resizable parameters are always added. A null resizable throws on
            // toString and ends in the catch.
            Uri.Builder uriBuilder = Uri.parse("https://arvr.google.com/scene-viewer/1.0")
                    .buildUpon()
                    .appendQueryParameter("file", url)
                    .appendQueryParameter("resizable", resizable.toString());
            if (mode != null && mode.length() > 0) {
                // Lowercased, so "AR_ONLY" is sent as "ar_only".
                uriBuilder.appendQueryParameter("mode", mode.toLowerCase());
            }

            if (title != null && title.length() > 0) {
                uriBuilder.appendQueryParameter("title", title);
            }

            if (link != null && link.length() > 0) {
                uriBuilder.appendQueryParameter("link", link);
            }

            intent.setData(uriBuilder.build());
            // Limits the intent to the ARCore package. If that app is missing, startActivity
            // throws and the catch rejects with its message.
            intent.setPackage("com.google.ar.core");

            if (getCurrentActivity() != null) {
                getCurrentActivity().startActivity(intent);
                promise.resolve(true);
            } else {
                promise.reject("AR_EXCEPTION", "No Activity found to start Augmented Reality");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            promise.reject("AR_EXCEPTION", e.getMessage());
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "AugmentedReality";
    }
}
