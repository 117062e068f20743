/*
 * Holds the cipher key for the encrypted data and the current session key.
 */
package com.dravalor.nix.api.model;

/**
 * Per-device settings of the client: the key that encrypts its stored session data, and the
 * session key kept in that data.
 */
public class ClientConfig {
    public String cipherKey;
    public String sessionKey;

    public ClientConfig(String cipherKey) {
        this.cipherKey = cipherKey;
    }

    /** Empty while no session key has been created. */
    public String getSessionKey() {
        // Null becomes empty, so callers can test length instead of null.
        return sessionKey == null ? "" : sessionKey;
    }
}
