/*
 * Hooks OkHttp3 client building so network traffic can be monitored, as an AspectJ singleton
 * aspect whose single instance is made in the static initializer. Each after-advice first returns
 * at once if network monitoring is disabled in SharedPref; otherwise it logs its name. For a join
 * point whose target is an OkHttpClient.Builder, the request-builder advice also marks
 * EventFlushHelper as OkHttp3 and adds a NetworkInterceptor built with the library's application
 * context.
 */
package com.ixvoza.lib.seclibng;

import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.Logger;
import com.ixvoza.lib.seclibng.comms.SharedPref;
import com.ixvoza.lib.seclibng.network.NetworkInterceptor;

import okhttp3.OkHttpClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class OkHttp3Aspect {
    private static final String LOG_TAG = "OkHttp3Aspect";
    public static OkHttp3Aspect ajc$perSingletonInstance;
    /**
     * Keeps the failure from creating the instance so that aspectOf can report it as the cause.
     */
    private static Throwable ajc$initFailureCause;

    static {
        // Catching Throwable stops a failed construction from failing class initialisation; the
        // instance is then left null.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new OkHttp3Aspect();
    }

    /**
     * Returns the singleton aspect instance, failing with the cause of a broken initialisation.
     */
    public static OkHttp3Aspect aspectOf() {
        OkHttp3Aspect aspect = ajc$perSingletonInstance;
        // Null only when ajc$postClinit threw during class initialisation.
        if (aspect == null) {
            throw new NoAspectBoundException("com.ixvoza.lib.seclibng.OkHttp3Aspect", ajc$initFailureCause);
        }
        return aspect;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    // Pointcut markers; the bodies are intentionally empty.
    public void okHttp3Builderbuild(JoinPoint joinPoint) {
    }

    public void okHttp3RequestBuilderbuild(JoinPoint joinPoint) {
    }

    public void okHttp3BuilderbuildNewCall(JoinPoint joinPoint) {
    }

    public void afterOkHttp3RequestBuilderbuild(JoinPoint joinPoint) {
        // Checked before anything else, so nothing is logged or added while monitoring is off.
        if (SharedPref.isNetworkMonitoringDisable()){
            return;
        }
        Logger.i(LOG_TAG, "okHttp3RequestBuilderbuild");
        try {
            // The target may be of another type; it is cast only when it is an
            // OkHttpClient.Builder.
            if (joinPoint.getTarget() instanceof OkHttpClient.Builder) {
                OkHttpClient.Builder mClient = (OkHttpClient.Builder) joinPoint.getTarget();
                EventFlushHelper.setIsOkHttpThree(true);
                mClient.addInterceptor(new NetworkInterceptor(SecLibInternal.getInstance().getAppContext()));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception in okHttp3RequestBuilderbuild:" + e.getMessage());
        }
    }

    public void afterOkHttp3Builderbuild(JoinPoint joinPoint) {
        if (SharedPref.isNetworkMonitoringDisable()){
            return;
        }
        Logger.i(LOG_TAG, "okHttp3Builderbuild");
    }

    public void afterokHttp3BuilderbuildNewCall(JoinPoint joinPoint) {
        if (SharedPref.isNetworkMonitoringDisable()){
            return;
        }
        Logger.i(LOG_TAG, "okHttp3BuilderbuildNewCall");
    }

}
