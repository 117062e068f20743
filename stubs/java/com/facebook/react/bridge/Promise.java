// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react.bridge;

/** The JavaScript promise a module method settles. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
