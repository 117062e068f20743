/*
 * Builds the OkHttp clients used by React Native's networking module, each with the React cookie
 * jar and a NetworkInterceptor. The constructor stores its context in a static field, so all
 * factories share the most recently passed context, which createNewNetworkModuleClient reads when
 * building.
 */
package com.ixvoza.react.android.seclib;

import android.content.Context;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.ixvoza.lib.seclibng.network.NetworkInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SecLibOkHttpClientFactory implements OkHttpClientFactory {

    public static Context sContext;

    SecLibOkHttpClientFactory(Context context) {
        sContext = context;
    }

    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        // In OkHttp a zero timeout means no limit, so connects, reads and writes here never time
        // out.
        OkHttpClient.Builder client  = new OkHttpClient.Builder()
                .cookieJar(new ReactCookieJarContainer())
                .addInterceptor(new NetworkInterceptor(sContext))
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS);

        return client.build();
    }
}
