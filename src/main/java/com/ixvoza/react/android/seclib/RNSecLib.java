/*
 * Bridges React Native JavaScript to a shared SecLib singleton held in a static field, forwarding
 * setup, event logging, timers and status queries, and sends flush results back to JavaScript as
 * "FlushEvent" device events. Constructing the module registers it on the default EventBus, where
 * FlushResponse posts arrive on the main thread and pass through sendFlushEvent to sendEvent.
 * Launch timing is split between sides: the static launch() stamps a start time, and appDidLaunch
 * from JavaScript records a timer from that stamp to its own end time, only once per process.
 * attachInterceptor is static and installs SecLibOkHttpClientFactory for React Native's networking
 * clients.
 */
package com.ixvoza.react.android.seclib;

import android.content.Context;
import android.content.IntentFilter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.ixvoza.lib.seclibng.FlushResponse;
import com.ixvoza.lib.seclibng.SecLib;
import com.ixvoza.lib.seclibng.SecLibInternal;
import com.ixvoza.lib.seclibng.internal.BootBroadCastReceiver;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RNSecLib extends ReactContextBaseJavaModule {

    public static SecLib secLibInstance;
    /**
     * Process-wide guard for appDidLaunch; nothing in this class resets it, so a recreated module
     * still reports launch only once.
     */
    public static Boolean calculatedAppLaunch = false;
    /**
     * Last name given to setPageName, attached to the launch event; stays "NA" until JavaScript
     * sets a page.
     */
    public static String currentPageName = "NA";
    /**
     * Set at class load and overwritten by launch(); appDidLaunch uses whichever value is current
     * as the timer start.
     */
    public static long launchEpochTime = System.currentTimeMillis();

    public RNSecLib(ReactApplicationContext reactContext) {
        super(reactContext);
        registerReceiver();
        if (secLibInstance == null) {
            secLibInstance = SecLib.getInstance();
        }
    }

    /**
     * Usable without a module instance; it fills the shared field on first use, so a later
     * constructor reuses the same object.
     */
    public static SecLib getSecLibInstance() {
        if(secLibInstance == null) {
            secLibInstance = SecLib.getInstance();
        }
        return secLibInstance;
    }

    @Override
    public String getName() {
        return "RNSecLib";
    }

    /**
     * The EventBus registration is what lets messageEventFromService receive posts; a new
     * BootBroadCastReceiver is registered for BOOT_COMPLETED on the application context each time
     * a module is constructed.
     */
    private void registerReceiver() {
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        getReactApplicationContext().getApplicationContext().registerReceiver(new BootBroadCastReceiver(), intentFilter);
    }

    /**
     * EventBus delivers every posted FlushResponse here on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventFromService(FlushResponse flushResponse) {
        sendFlushEvent(flushResponse);
    }

    /**
     * JavaScript listeners subscribe by eventName on the device event emitter to receive params.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * A response with code 200 that flushed 5 events reaches JavaScript as {responseCode: 200,
     * responseMessage: ..., totalFlushedEvent: 5}.
     */
    private void sendFlushEvent(FlushResponse flushResponse) {

        WritableMap params = Arguments.createMap();
        params.putInt("responseCode", flushResponse.getResponseCode());
        params.putString("responseMessage", flushResponse.getResponseMessage());
        params.putInt("totalFlushedEvent", flushResponse.getTotalFlushedEvent());

        sendEvent(getReactApplicationContext(), "FlushEvent", params);
    }

    /**
     * Sets the factory that OkHttpClientProvider uses for new network clients, so those clients
     * carry the SecLib interceptor.
     */
    public static void attachInterceptor(Context applicationContext) {
        OkHttpClientFactory okHttpClientFactory = new SecLibOkHttpClientFactory(applicationContext);
        OkHttpClientProvider.setOkHttpClientFactory(okHttpClientFactory);
    }

    @ReactMethod
    public void setTraceIdKey(String traceIdKey) {
        secLibInstance.setTraceIdKey(traceIdKey);
    }

    @ReactMethod
    public void setPackageName(String packageName) {
        secLibInstance.setPackageName(packageName);
    }

    @ReactMethod
    public void turnSMAPIOnOff(Boolean turnOnOff) {
        secLibInstance.turnSMAPIOnOff(turnOnOff);
    }

    /**
     * The environment name is mapped through convertIOSEnvironmentToAndroid, and the application
     * context, not the React context, goes to SecLib.
     */
    @ReactMethod
    public void setup(String environment, Boolean isVerbose) {
        secLibInstance.setup(getReactApplicationContext().getApplicationContext(), convertIOSEnvironmentToAndroid(environment));
    }

    @ReactMethod
    public void flush() {
        secLibInstance.flush();
    }

    @ReactMethod
    public void configureNetworkMonitoring(Boolean isNetworkMonitoringEnabled) {
        secLibInstance.configureNetworkMonitoring(isNetworkMonitoringEnabled);
    }

    public static void launch() {
        launchEpochTime = System.currentTimeMillis();
    }

    public static void appWillTerminate() {
    }

    /**
     * JavaScript numbers arrive as Double; longValue drops any fraction, so 1700.9 becomes 1700.
     */
    @ReactMethod
    public void startTimer(String eventString, Integer timerId, Double launchTime) {
        secLibInstance.startTimer(eventString, timerId, launchTime.longValue());
    }

    @ReactMethod
    public void stopTimer(Integer timerId, Double endEpochTime) {
        secLibInstance.stopTimer(timerId, endEpochTime.longValue());
    }

    /**
     * If launch() ran at 1000 and JavaScript passes 3500.0, the recorded timer spans 1000 to 3500;
     * the same fixed id ties the start and stop calls together.
     */
    @ReactMethod
    public void appDidLaunch(Double endEpochTime) {
        // Later calls return here, so neither the timer nor the launch event is repeated.
        if (calculatedAppLaunch) {
            return;
        }
        calculatedAppLaunch = true;

        HashMap<String, Object> extraInfoMap = new HashMap<>();
        secLibInstance.startTimer("AppLaunch", 987654321, launchEpochTime);
        secLibInstance.stopTimer(987654321, endEpochTime.longValue());
        secLibInstance.logEvent("Application", "NA", "App launched", currentPageName, "NA", extraInfoMap);
    }

    /**
     * Logs 1000 identical events that share one empty extra-info map.
     */
    @ReactMethod
    public void dummy1k() {
        HashMap<String, Object> extraInfoMap = new HashMap<>();
        for (int index = 0; index < 1000; index++) {
            secLibInstance.logEvent("Application", "test", "dummy desc", "NA", "NA", extraInfoMap);
        }
    }

    @ReactMethod
    public void setVerbose(Boolean isVerbose) {
        secLibInstance.setVerbose(isVerbose);
    }

    @ReactMethod
    public void setEnvironment(String secLibEnvironment) {
        secLibInstance.setEnvironment(convertIOSEnvironmentToAndroid(secLibEnvironment));
    }

    @ReactMethod
    public void logCustomEvent(String eventCategory, String eventAction,
                               String eventDescription, String eventName, ReadableMap extraInfo) {
        // toHashMap turns the bridge map into plain Java values; a null extraInfo would throw a
        // NullPointerException here.
        HashMap<String, Object> hashMapMetaData = extraInfo.toHashMap();
        secLibInstance.logCustomEvent(eventCategory, eventAction, eventDescription, eventName, hashMapMetaData);
    }

    @ReactMethod
    public void logEvent(String eventCategory, String eventAction,
                         String eventDescription, String eventName, String eventLabel, ReadableMap extraInfo) {
        HashMap<String, Object> hashMapMetaData = extraInfo.toHashMap();
        secLibInstance.logEvent(eventCategory, eventAction, eventDescription, eventName, eventLabel, hashMapMetaData);
    }

    @ReactMethod
    public void getSMAPIStatus(Promise promise) {
        promise.resolve(secLibInstance.getSMAPIStatus());
    }

    @ReactMethod
    public void logExceptionEvent(String description, String className, String methodName, Boolean isFatal) {
        // SecLib receives methodName before className, the reverse of this method's own parameter
        // order.
        secLibInstance.logExceptionEvent(description, methodName, className, isFatal);
    }

    @ReactMethod
    public void setPageName(String pageName) {
        secLibInstance.setPageName(pageName);
        // Cached so appDidLaunch can tag the launch event with the current page.
        currentPageName = pageName;
    }

    @ReactMethod
    public void getHomeDocStatus(Promise promise) {
        // Resolves immediately with whatever SecLib reports at the time of the call.
        promise.resolve(secLibInstance.getHomeDocStatus());
    }

    @ReactMethod
    public void getSettingAPIStatus(Promise promise) {
        promise.resolve(secLibInstance.getSettingAPIStatus());
    }

    @ReactMethod
    public void getEventsCountInDb(Promise promise) {
        promise.resolve(secLibInstance.getEventsCountInDb());
    }

    /**
     * "GCP_PROD" becomes "environment_gcp_prod"; any unknown name, such as "staging", falls back
     * to "environment_gcp_test", while a null name makes the string switch throw a
     * NullPointerException.
     */
    private String convertIOSEnvironmentToAndroid(String iOSEnvironment) {
        switch (iOSEnvironment) {
            case "GCP_TEST":
                return "environment_gcp_test";
            case "GCP_PRE":
                return "environment_gcp_pre";
            case "GCP_PROD":
                return "environment_gcp_prod";
            default:
                return "environment_gcp_test";
        }
    }

    @ReactMethod
    public void invokeNC() {
        // Deliberately throws an ArithmeticException (division by zero).
        Integer numerator = 1;
        Integer denominator = 0;
        Integer quotient = numerator/ denominator;
    }

    @ReactMethod
    public void getUserId(Promise promise) {
        promise.resolve(secLibInstance.getUserId());
    }

    @ReactMethod
    public void setUserId(String userId) {
        // The id is set through SecLibInternal, while getUserId reads it back through the shared
        // SecLib instance.
        SecLibInternal.getInstance().setsUserId(userId);
    }

}
