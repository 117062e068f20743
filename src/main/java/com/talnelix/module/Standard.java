/*
 * Keeps the two names from its constructor and, on create, hands them with the shared UI packages
 * directory to the native method.
 */
package com.talnelix.module;

import com.talnelix.SceneGraph;

/**
 * Module that shows the UI package named in the intent, from the packages directory given with it.
 */
public class Standard extends Module
{

        private String mPackageName;
        private String mPackagesDirectory;
        public Standard(String packageName, String packagesDirectory)
        {
                mPackageName = packageName;
                mPackagesDirectory = packagesDirectory;
        }

        @Override
        public void create()
        {
                // The given directory holds the device-specific packages; the shared ones stay in
                // the UI packages directory.
                nativeConstructModule(mPackagesDirectory, SceneGraph.getUIPackagesDirectory(), mPackageName);
        }

        /**
         * Implemented in native code; calling it before its library is loaded throws
         * UnsatisfiedLinkError.
         */
        public native void nativeConstructModule(String constDeviceSpecificDir, String constSharedDir, String packageName);
}
