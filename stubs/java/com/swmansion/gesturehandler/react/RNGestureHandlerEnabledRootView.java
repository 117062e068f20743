// Stand-in for react-native-gesture-handler (an npm package built only inside a React Native app).
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

/**
 * A plain ReactRootView; the real one routes touches to the gesture handlers.
 */
public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
