package com.google.android.maps;

/**
 * Stand-in for com.google.android.maps.GeoPoint of the Google APIs add-on maps.jar (Maps v1; no
 * registry serves it): a point in microdegrees.
 */
public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
