package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services Maps v2 (the served
 * play-services-maps has no SupportMapFragment.getMap() and needs the Play services app to draw).
 * No tiles: each marker shows in the map's view as its icon and title.
 */
public final class GoogleMap {

	private final ViewGroup mView;

	GoogleMap(ViewGroup view) {
		mView = view;
	}

	/** No location layer here. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		// The position plays no part in the view here; the real map places the marker at it.
		Marker vMarker = new Marker(options);
		TextView vLabel = new TextView(mView.getContext());
		vLabel.setText(vMarker.getTitle());
		vLabel.setCompoundDrawablesWithIntrinsicBounds(vMarker.iconResourceId(), 0, 0, 0);
		mView.addView(vLabel);
		return vMarker;
	}
}
