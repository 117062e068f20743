/*
 * Lacks the real Overlay's onTap, onTouchEvent and key handlers.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for com.google.android.maps.Overlay of the Google APIs add-on maps.jar (Maps v1; no
 * registry serves it): something MapView draws over the map.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the overlay wants to be drawn again at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
