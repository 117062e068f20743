// Stand-in for Expo (expo.modules), part of the React Native host program that is not rebuilt here; only the members the app calls.
package expo.modules;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

import java.lang.reflect.Method;

/** Wraps the app's ReactActivityDelegate; its root view comes from the wrapped delegate. */
public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
    private final ReactActivityDelegate delegate;

    public ReactActivityDelegateWrapper(ReactActivity activity, ReactActivityDelegate delegate) {
        super(activity, delegate.getMainComponentName());
        this.delegate = delegate;
    }

    /**
     * Only createRootView reaches the wrapped delegate; the real wrapper forwards its other
     * methods too.
     */
    @Override
    protected ReactRootView createRootView() {
        try {
            Method method = ReactActivityDelegate.class.getDeclaredMethod("createRootView");
            method.setAccessible(true);
            return (ReactRootView) method.invoke(delegate);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
