// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/** Makes the OkHttp client React Native's networking module uses. */
public interface OkHttpClientFactory {
    OkHttpClient createNewNetworkModuleClient();
}
