// Stand-in for Google ARCore (not served as a jar). AR is supported when the ARCore app
// (com.google.ar.core) is installed on the device, and not otherwise.
package com.google.ar.core;

import android.content.Context;
import android.content.pm.PackageManager;

public class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public enum Availability {
        SUPPORTED_INSTALLED(false, true),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false, false);

        private final boolean transientState;
        private final boolean supported;

        Availability(boolean transientState, boolean supported) {
            this.transientState = transientState;
            this.supported = supported;
        }

        public boolean isTransient() {
            return transientState;
        }

        public boolean isSupported() {
            return supported;
        }
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.ar.core", 0);
            return Availability.SUPPORTED_INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            // Any device without the ARCore package counts as not capable here; real ARCore also
            // reports SUPPORTED_NOT_INSTALLED, SUPPORTED_APK_TOO_OLD and transient UNKNOWN_
            // states.
            return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
        }
    }
}
