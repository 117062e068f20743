// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Does the activity's React part: its root view and the host's resume and pause. */
public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            ReactRootView rootView = createRootView();
            rootView.startReactApplication(getReactInstanceManager(), mMainComponentName, null);
            mActivity.setContentView(rootView);
        }
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    /**
     * Empty here, unlike React Native, where onPause tells the instance manager that the host
     * paused; the React context never hears of a pause.
     */
    protected void onPause() {
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(mActivity);
    }

    protected Context getContext() {
        return mActivity;
    }
}
