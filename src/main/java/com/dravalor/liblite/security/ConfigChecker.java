/*
 * Runs synchronously on every call, checking the build tags first and then each su path in order.
 * The first hit returns true.
 */
package com.dravalor.liblite.security;

import android.os.Build;

import java.io.File;

/**
 * Decides whether the user must confirm before a flow starts: on a device that looks rooted (a
 * test-keys build, or an su binary in a usual place) the rooted-device warning is shown first.
 */
public class ConfigChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public static boolean isConfirmationRequired() {
        // Build.TAGS may be null, so it is checked before contains is called.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
