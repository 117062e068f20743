// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/** Where React Native's networking module gets its OkHttp client: from the factory the app set, if any. */
public class OkHttpClientProvider {
    private static OkHttpClientFactory sFactory;

    public static void setOkHttpClientFactory(OkHttpClientFactory factory) {
        sFactory = factory;
    }

    public static OkHttpClient createClient() {
        // No factory: a plain client, lacking React Native's cookie jar.
        return sFactory != null ? sFactory.createNewNetworkModuleClient() : new OkHttpClient();
    }
}
