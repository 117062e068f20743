/*
 * Wraps one Application object so that it runs under a separately supplied base context. The
 * constructor stores the wrapped instance first and then attaches the given context, so this
 * object's Context methods resolve through that context. Every lifecycle hook and
 * callback-registration method shown is overridden to forward straight to the wrapped instance,
 * with no logic of its own.
 */
package host.exp.exponent.m;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

public  class DelegatingApplication extends Application {

  private Application delegate;

  /**
   * attachBaseContext is called from the constructor, not by the framework, so the object is
   * usable as a Context as soon as it is built.
   */
  public DelegatingApplication(Application app, BaseContext context) {
    delegate = app;
    attachBaseContext(context);
  }

  @Override
  public void onCreate() {
    delegate.onCreate();
  }

  @Override
  public void onTerminate() {
    delegate.onTerminate();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    delegate.onConfigurationChanged(newConfig);
  }

  @Override
  public void onLowMemory() {
    delegate.onLowMemory();
  }

  @Override
  public void onTrimMemory(int level) {
    delegate.onTrimMemory(level);
  }

  /**
   * Callbacks are registered on the wrapped instance, not on this wrapper, so they are notified
   * only by whatever dispatches through the wrapped object.
   */
  @Override
  public void registerComponentCallbacks(ComponentCallbacks callback) {
    delegate.registerComponentCallbacks(callback);
  }

  @Override
  public void unregisterComponentCallbacks(ComponentCallbacks callback) {
    delegate.unregisterComponentCallbacks(callback);
  }

  @Override
  public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
    delegate.registerActivityLifecycleCallbacks(callbacks);
  }

  @Override
  public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
    delegate.unregisterActivityLifecycleCallbacks(callbacks);
  }

  @Override
  public void registerOnProvideAssistDataListener(OnProvideAssistDataListener listener) {
    delegate.registerOnProvideAssistDataListener(listener);
  }

  @Override
  public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener listener) {
    delegate.unregisterOnProvideAssistDataListener(listener);
  }
}
