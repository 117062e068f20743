package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services Maps v2 (see
 * LatLng): a marker on the map.
 */
public final class Marker {

	private final MarkerOptions mOptions;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	/** The drawable resource id of its icon, 0 for the default one (for GoogleMap's drawing). */
	public int iconResourceId() {
		return mOptions.mIcon == null ? 0 : mOptions.mIcon.mResourceId;
	}
}
