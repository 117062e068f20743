// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react.bridge;

/** A JavaScript function handed to a module method. */
public interface Callback {
    void invoke(Object... args);
}
