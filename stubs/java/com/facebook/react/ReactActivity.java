// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Only four lifecycle calls reach the delegate; React Native's also passes back presses and new
 * intents.
 */
public abstract class ReactActivity extends FragmentActivity {
    private final ReactActivityDelegate mDelegate;

    protected ReactActivity() {
        mDelegate = createReactActivityDelegate();
    }

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }
}
