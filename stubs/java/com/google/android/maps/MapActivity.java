/*
 * Declares only isRouteDisplayed; the real MapActivity also sets up and tears down the services
 * behind its MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for com.google.android.maps.MapActivity of the Google APIs add-on maps.jar (Maps v1; no
 * registry serves it): the activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
