/*
 * JSAuth3DsObject calls it on the main thread with the page's id.
 */
package com.dravalor.liblite.securecode;

/**
 * Gets the secure code id once the 3-D Secure page has finished.
 */
public interface AuthCallback {
    void onResult(String secureCodeId);
}
