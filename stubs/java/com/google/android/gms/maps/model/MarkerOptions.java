package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services Maps v2
 * (see LatLng): position, title and icon of a marker to add.
 */
public final class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng latlng) {
		mPosition = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
