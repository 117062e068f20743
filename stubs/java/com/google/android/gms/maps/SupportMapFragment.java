package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services Maps v2 (see
 * GoogleMap): a fragment whose view holds the map's markers; getMap() gives its map once the view
 * exists, null before, as the real one did.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout vView = new LinearLayout(inflater.getContext());
		vView.setOrientation(LinearLayout.VERTICAL);
		mMap = new GoogleMap(vView);
		return vView;
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}
