/*
 * Wraps a native module, keeping the deep link from the constructor and handing it to native code
 * on create.
 */
package com.talnelix.module;

import com.talnelix.SceneGraph;

public class Zapcode extends Module
{

		private String mDeepLink = "";
		public Zapcode(String deepLink)
		{
			mDeepLink = deepLink;
		}

        @Override
        public void create()
        {

                // The UI packages directory fills both directory arguments.
                nativeConstructModule(SceneGraph.getUIPackagesDirectory(), SceneGraph.getUIPackagesDirectory(), mDeepLink);
        }        
		
        public native void nativeConstructModule(String constDeviceSpecificDir, String constSharedDir, String deepLink);
}
