// Stand-in for React Native (com.facebook.react), the host program that is not rebuilt here; only the members the app calls.
package com.facebook.react.uimanager;

/** A native view type for JavaScript; the app's packages give none. */
public abstract class ViewManager {
}
