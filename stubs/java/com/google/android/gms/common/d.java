// Stand-in for Google Play services (not served as a jar), under the name the app's shrinker gave it: GoogleApiAvailability.
// Play services count as available (0) when their app, com.google.android.gms, is installed; else 1.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class d {
    private static final d INSTANCE = new d();

    /** getInstance() */
    public static d r() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable(Context) */
    public int i(Context context) {
        try {
            // Any installed copy gives 0; the real check also weighs version and enabled state.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
