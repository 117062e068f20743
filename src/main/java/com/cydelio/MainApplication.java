/*
 * Builds the app's React Native host and starts the native services it depends on. The host is
 * wrapped by the Expo host wrapper, takes its JS bundle location from UpdatesController, and
 * registers the autolinked packages followed by a fixed list of hand-added ones. onCreate runs
 * startup in a set order: the RNSecLib calls, native library loading, the updates controller, then
 * the instance manager request and the Expo lifecycle dispatch.
 */
package com.cydelio;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.adobe.mobile.Config;
import com.airbnb.android.react.lottie.LottiePackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.cydelio.adobesdk.DroidAdobeSdkPackage;
import com.cydelio.appSwitcherPreventScreenshot.AppSwitcherPreventScreenshotPackage;
import com.cydelio.assets.AssetsPackage;
import com.cydelio.augmentedReality.AugmentedRealityPackage;
import com.cydelio.biometrics.BiometricsPackage;
import com.cydelio.canary.CanaryPackage;
import com.cydelio.crashlytics.CrashlyticsPackage;
import com.cydelio.directpush.DirectPushPackage;
import com.cydelio.expection_loggers.UAExceptionLogger;
import com.cydelio.firebase.FirebaseAnalyticsPackage;
import com.cydelio.firebase.FirebasePerformancePackage;
import com.cydelio.masterpass.MasterpassApiPackage;
import com.cydelio.sha256.Sha256Package;
import com.cydelio.shellinfo.ShellInfoPackage;
import com.cydelio.sms.SmsListenerPackage;
import com.cydelio.tealium.TealiumPackage;
import com.cydelio.utilities.UtilitiesPackage;
import com.ixvoza.react.android.seclib.RNSecLib;

import expo.modules.ApplicationLifecycleDispatcher;
import expo.modules.ReactNativeHostWrapper;
import expo.modules.updates.UpdatesController;

import host.exp.exponent.widget.UsageBackgroundTaskBridgePackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Created once per application instance; getReactNativeHost always returns this same wrapped
   * host.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHostWrapper(this, new ReactNativeHost(this) {
        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
    public boolean getUseDeveloperSupport() {
        // False with the BuildConfig above, so developer support is off in this build.
        return BuildConfig.DEBUG;
    }

    @Override
    protected String getJSBundleFile() {
        // Both bundle methods read from the UpdatesController singleton, which onCreate
        // initializes before it requests the instance manager.
        return UpdatesController.getInstance().getLaunchAssetFile();
    }

    @Override
    protected String getBundleAssetName() {
        return UpdatesController.getInstance().getBundleAssetName();
    }

        @Override
    protected List<ReactPackage> getPackages() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        List<ReactPackage> packages = new PackageList(this).getPackages();

        // Packages that cannot be autolinked yet are added manually here
        packages.add(new MasterpassApiPackage());
        packages.add(new BiometricsPackage());
        packages.add(new DroidAdobeSdkPackage());
        packages.add(new Sha256Package());
        packages.add(new CanaryPackage());
        packages.add(new FirebaseAnalyticsPackage());
        packages.add(new FirebasePerformancePackage());
        packages.add(new CrashlyticsPackage());
        // Tealium is the only manual package here given the Application object, which it takes
        // from the host.
        packages.add(new TealiumPackage(getApplication()));
        packages.add(new com.urbanairship.reactnative.e(new UAExceptionLogger()));
        packages.add(new DirectPushPackage());
        packages.add(new ShellInfoPackage());
        packages.add(new SmsListenerPackage());
        packages.add(new UtilitiesPackage());
        packages.add(new AugmentedRealityPackage());
        packages.add(new AssetsPackage());
        packages.add(new AppSwitcherPreventScreenshotPackage());
        packages.add(new UsageBackgroundTaskBridgePackage());
        packages.add(new LottiePackage());
        return packages;
      }
      });

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
  // Forwards the change to Expo modules after the platform has handled it.
  ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig);
}

  @Override
  public void onCreate() {
    super.onCreate();
    RNSecLib.launch();
    RNSecLib.attachInterceptor(this); 
    // SoLoader must be initialized before any React Native native library is loaded, so this comes
    // before the instance manager is requested below.
    SoLoader.init(this, /* native exopackage */ false);
    UpdatesController.initialize(this);
    Config.setDebugLogging(false);
    // getReactNativeHost returns the field above, so the instance manager is requested only after
    // the updates controller is initialized.
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    ApplicationLifecycleDispatcher.onApplicationCreate(this);
  }

  private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
