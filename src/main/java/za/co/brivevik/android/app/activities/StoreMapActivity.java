/*
 * Shows one outlet, passed in the "Outlet" extra, on an embedded map, with a marker whose colour
 * depends on the outlet name and a button that starts turn-by-turn navigation to it. onCreate does
 * all the work: it reads the intent extras, sets up the header and toolbar, then gets the map from
 * the fragment. When no map can be obtained, it opens the location as a maps URL in another app
 * and finishes. Both paths parse the outlet's coordinates string the same way.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;

public class StoreMapActivity extends BrivevikActivity {
    protected GoogleMap mMapView;
    private Marker mStore;
    /**
     * The caller's position, read from the "MyLocLat" and "MyLocLong" extras; each is 0.0 when its
     * extra is missing.
     */
    double mdblCurrentLatitude;
    double mdblCurrentLongitude;
    private OutletOutDTO mOutletOutDTO;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.store_mapview);
        // The outlet extra must be present, because both branches below read its coordinates and
        // the map branch also reads its name.
        mOutletOutDTO = (OutletOutDTO) getIntent().getSerializableExtra("Outlet");
        mdblCurrentLatitude = getIntent().getDoubleExtra("MyLocLat", 0.0);
        mdblCurrentLongitude = getIntent().getDoubleExtra("MyLocLong", 0.0);

        setUpHeader(getWindow().getDecorView(),  getString(R.string.map_store), false);
        setUpToolbar(getWindow().getDecorView());
        setHeaderBottomVisible(false);

        // Get the map from the fragment
        final SupportMapFragment vSupportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView));
        if (vSupportMapFragment != null)
            mMapView = vSupportMapFragment.getMap();
        // Looks up the same fragment a second time when the first attempt gave no map.
        if (mMapView == null) {
            mMapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
        }
        if (mMapView == null) {
            // No map available, open the location in an external maps app
            final String vCoords = mOutletOutDTO.getCoordinates();
            // The first field is the longitude and the second is the latitude. For example,
            // "18.5,-33.9,0" gives longitude 18.5 and latitude -33.9. The string needs at least
            // two commas, since the latitude ends at the last comma.
            final double vShopLongitute = Double.parseDouble(vCoords.substring(0, vCoords.indexOf(",")));
            final String vLat = vCoords.substring(vCoords.indexOf(",") + 1, vCoords.lastIndexOf(","));
            final double vShopLatitude = Double.parseDouble(vLat);
            // The URL puts latitude before longitude, the reverse of the stored order.
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?q=loc:" + vShopLatitude + "," + vShopLongitute));
            startActivity(intent);
            // Finishing means that leaving the maps app goes straight back to the screen before
            // this one.
            finish();
        } else {
            mMapView.setMyLocationEnabled(false);

            // Coordinates are "longitude,latitude,..."
            final String vCoords = mOutletOutDTO.getCoordinates();
            final double vShopLongitute = Double.parseDouble(vCoords.substring(0, vCoords.indexOf(",")));
            final String vLat = vCoords.substring(vCoords.indexOf(",") + 1, vCoords.lastIndexOf(","));
            final double vShopLatitude = Double.parseDouble(vLat);

            final LatLng vStore = new LatLng(vShopLatitude, vShopLongitute);

            // See if the store is an shop, 4u or atsp and add the correct marker
            if (mOutletOutDTO.getName().toLowerCase().contains("brivevik shop")) {
                mStore = mMapView.addMarker(new MarkerOptions().position(vStore).title(mOutletOutDTO.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_red)));
            } else if (mOutletOutDTO.getName().toLowerCase().contains("brivevik 4u")) {
                mStore = mMapView.addMarker(new MarkerOptions().position(vStore).title(mOutletOutDTO.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_yellow)));
            } else if (mOutletOutDTO.getName().toLowerCase().contains("approved") || mOutletOutDTO.getName().startsWith("VAD")) {
                mStore = mMapView.addMarker(new MarkerOptions().position(vStore).title(mOutletOutDTO.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_purple)));
            } else if (mOutletOutDTO.getName().toLowerCase().contains("chatz")) {
                mStore = mMapView.addMarker(new MarkerOptions().position(vStore).title(mOutletOutDTO.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_blue)));
            } else {
                mStore = mMapView.addMarker(new MarkerOptions().position(vStore).title(mOutletOutDTO.getName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_gray)));
            }
            final Button btnNavigate = (Button) findViewById(R.id.button1);
            // Navigation uses the marker's position, so it aims at the same parsed coordinates
            // shown on the map.
            btnNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q=" + mStore.getPosition().latitude + "," + mStore.getPosition().longitude));
                    startActivity(intent);
                }
            });
        }
        applyVodafoneFont(getWindow().getDecorView());
    }


    /**
     * Nothing happens here when the base class reports that a number was chosen.
     */
    @Override
    protected void numberClicked(boolean pblnRefreshing) {

    }

    @Override
    public void onResume() {
        // Rebuilds the toolbar each time the screen returns to the foreground.
        super.onResume();
        setUpToolbar(getWindow().getDecorView());
    }
}
