/*
 * Offers only toPixels; the real Projection also has fromPixels and metersToEquatorPixels.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for com.google.android.maps.Projection of the Google APIs add-on maps.jar (Maps v1; no
 * registry serves it): Web Mercator pixels of a point, relative to the MapView's centre and zoom.
 */
public class Projection {

	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint vCenter = mMapView.mCenter != null ? mMapView.mCenter : new GeoPoint(0, 0);
		double vWorld = 256.0 * (1 << mMapView.mZoom);
		out.x = (int) Math.round((x(in) - x(vCenter)) * vWorld) + mMapView.getWidth() / 2;
		out.y = (int) Math.round((y(in) - y(vCenter)) * vWorld) + mMapView.getHeight() / 2;
		return out;
	}

	private static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint p) {
		double vSin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + vSin) / (1 - vSin)) / (4 * Math.PI);
	}
}
