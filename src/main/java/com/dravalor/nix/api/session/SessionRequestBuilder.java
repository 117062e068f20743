/*
 * Called each time a session opens. The store's token ties the request to an activated device.
 */
package com.dravalor.nix.api.session;

import com.dravalor.nix.api.model.ApiCredentials;
import com.dravalor.nix.api.security.AesCipher;
import com.dravalor.nix.protobuf.MOMessageBuilder.MOSessionNew;

/**
 * Builds the request that opens a session: the device, its session key and activation token, and
 * the calling app. Unknown values are left out.
 */
public class SessionRequestBuilder {

    public static MOSessionNew build(String deviceId, String sessionKey, AesCipher.Store store, ApiCredentials credentials, String appVersion) {
        // sessionKey is set without a check, so it must not be null. Protobuf setters reject null,
        // which is why every optional value below is checked first.
        MOSessionNew.Builder builder = MOSessionNew.newBuilder().setSessionKey(sessionKey);
        if (deviceId != null) {
            builder.setDeviceId(deviceId);
        }
        // An empty token, as on a device that is not activated yet, is left out rather than sent
        // blank.
        if (store.token != null && store.token.length() > 0) {
            builder.setToken(store.token);
        }
        if (credentials.apiKey != null) {
            builder.setApiKey(credentials.apiKey);
        }
        if (credentials.packageName != null) {
            builder.setPackageName(credentials.packageName);
        }
        if (appVersion != null) {
            builder.setAppVersion(appVersion);
        }
        return builder.build();
    }
}
