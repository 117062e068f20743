/*
 * Both values are optional, because SessionRequestBuilder leaves out whichever one is null.
 */
package com.dravalor.nix.api.model;

/**
 * What identifies the calling app to the platform when a session opens.
 */
public class ApiCredentials {
    public final String apiKey;
    public final String packageName;

    public ApiCredentials(String apiKey, String packageName) {
        this.apiKey = apiKey;
        this.packageName = packageName;
    }
}
