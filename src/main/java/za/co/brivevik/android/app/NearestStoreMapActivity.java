/*
 * Shows a street map with a store icon and label drawn at a single point. The point starts at a
 * fixed coordinate and then follows GPS fixes. onCreate centres the map, adds MyLocationOverlay
 * and registers this activity for GPS updates. onLocationChanged replaces mGeoPoint and pans to
 * it, and because the overlay reads mGeoPoint on every draw, the icon moves with it.
 */
package za.co.brivevik.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class NearestStoreMapActivity extends MapActivity implements LocationListener {

	private MapController mMapController;
	/**
	 * The point shared by the overlay and onLocationChanged, in integer microdegrees as GeoPoint
	 * requires.
	 */
	private GeoPoint mGeoPoint;
	/**
	 * Starting position in decimal degrees, used until the first GPS fix arrives.
	 */
	double latitude = -25.854586;
	double longitude = 28.185005;
	
	/**
	 * Centres the map on the starting point and adds the overlay. It then registers for GPS fixes
	 * no more often than every 1000 ms and only after a move of at least 500 m.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String vMenuName = extras.getString("header");
		setContentView(R.layout.nearest_store_map_page);

		MapView gMapView = (MapView) findViewById(R.id.nearest_store_map);
		// GeoPoint takes integer microdegrees, so each degree value is scaled by one million and
		// truncated: -25.854586 becomes -25854586.
		mGeoPoint = new GeoPoint((int) (latitude * 1000000), (int) (longitude * 1000000));
		gMapView.setSatellite(false);
		mMapController = gMapView.getController();
		mMapController.setCenter(mGeoPoint);
		mMapController.setZoom(28);
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay();
		List<Overlay> listOfOverlays = gMapView.getOverlays();
		listOfOverlays.add(myLocationOverlay);
		// The map's zoom controls are given wrap-content size and added as a child of the map
		// view.
		ZoomControls zoomControls = (ZoomControls) gMapView.getZoomControls();
		ViewGroup.LayoutParams zoomControlsParames = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		zoomControls.setLayoutParams(zoomControlsParames);
		gMapView.addView(zoomControls);
		gMapView.displayZoomControls(true);

		// Acquire a reference to the system Location Manager
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Register the listener with the Location Manager to receive location
		// updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, this);
	}

	/**
	 * Removes the registration made in onCreate, so the location service stops calling this
	 * activity after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Required by MapActivity; false reports that no route is displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * A null location is ignored, and the map keeps its current point.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Called when a new location is found by the GPS provider.
		if (location != null) {
			double lat_value = location.getLatitude();

			double long_value = location.getLongitude();

			// Same microdegree conversion as in onCreate; animateTo then pans to the new point.
			mGeoPoint = new GeoPoint((int) (lat_value * 1000000), (int) (long_value * 1000000));

			mMapController.animateTo(mGeoPoint);
		}

	}

	/**
	 * Reads mGeoPoint on each draw, so it always uses the latest value set by onLocationChanged.
	 */
	protected class MyLocationOverlay extends Overlay {

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			Paint mPaint = new Paint();
			super.draw(canvas, mapView, shadow);

			Point myScreenCoords = new Point();
			// Converts the geographic point to screen pixels for the current pan and zoom.
			mapView.getProjection().toPixels(mGeoPoint, myScreenCoords);

			mPaint.setStrokeWidth(1);
			mPaint.setARGB(255, 255, 255, 255);
			mPaint.setStyle(Paint.Style.STROKE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_store_locator);
			// The bitmap's top-left corner and the text baseline both start at the projected
			// point, using the white stroke paint set up above.
			canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, mPaint);
			canvas.drawText("Store Name", myScreenCoords.x, myScreenCoords.y, mPaint);

			return true;
		}
	}

}
