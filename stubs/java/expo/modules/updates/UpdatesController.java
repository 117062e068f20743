// Stand-in for Expo (expo.modules), part of the React Native host program that is not rebuilt here; only the members the app calls.
package expo.modules.updates;

import android.content.Context;

/** Expo updates: with no downloaded update the embedded bundle is launched. */
public class UpdatesController {
    private static UpdatesController instance;

    public static void initialize(Context context) {
        if (instance == null) instance = new UpdatesController();
    }

    public static UpdatesController getInstance() {
        if (instance == null) throw new IllegalStateException("UpdatesController.getInstance() was called before the module was initialized");
        return instance;
    }

    public String getLaunchAssetFile() {
        // Always null here; the real controller gives the launch asset's path once a downloaded
        // update is launched.
        return null;
    }

    public String getBundleAssetName() {
        return "index.android.bundle";
    }
}
