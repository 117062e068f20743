/*
 * Lacks the real MapController's zoomIn, zoomOut, scrollBy and zoomToSpan.
 */
package com.google.android.maps;

/**
 * Stand-in for com.google.android.maps.MapController of the Google APIs add-on maps.jar (Maps v1;
 * no registry serves it): moves and zooms its MapView (animateTo moves at once).
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Zoom levels run from 1 to 21; returns the level set. */
	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(21, zoomLevel));
		mMapView.invalidate();
		return mMapView.mZoom;
	}
}
