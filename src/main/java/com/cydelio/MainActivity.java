/*
 * Hosts the React Native "main" component in a portrait-locked activity, rendered in a
 * gesture-handler root view, and keeps Adobe lifecycle collection running only while the activity
 * is in the foreground.
 */
package com.cydelio;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.adobe.mobile.Config;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import expo.modules.ReactActivityDelegateWrapper;

public class MainActivity extends ReactActivity {
      @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegateWrapper(this, new ReactActivityDelegate(this, getMainComponentName()) {

            @Override
            protected ReactRootView createRootView() {
                 return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }

          
        });
    }
    


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the base class restores no saved view
        // state when the activity is recreated.
        super.onCreate(null);
        // The Adobe context is set before lifecycle collection starts on the next line.
        Config.setContext(getApplicationContext());
        Config.collectLifecycleData(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
    }

    @Override
    protected void onPause() {
       super.onPause();
        // Paired with collectLifecycleData in onResume, so collection is paused whenever the
        // activity leaves the foreground.
        Config.pauseCollectingLifecycleData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
    }



    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "main";
    }

    
    }
