/*
 * Shows a satellite map centred on a starting point, with an overlay that draws the store icon and
 * store name at the current point. onCreate builds the map and registers for GPS updates;
 * onLocationChanged then moves the shared mGeoPoint and animates the map to it, and the overlay
 * reads that same field on each draw. onDestroy removes the location listener that onCreate
 * registered.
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

public class BrivevikMapActivity extends MapActivity implements LocationListener {

	/**
	 * Starting coordinates in degrees, read only when onCreate builds the first GeoPoint, so
	 * setters called after that do not move the map.
	 */
	double latitude = -25.854586;
	double longitude = 28.185005;
	private GeoPoint mGeoPoint;
	private MapController mMapController;
	private String mStoreName = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MapView vMapView = null;
		if (0 == 0) {
			vMapView = new MapView(this, getString(R.string.APIMapKey));
		}

		getIntent().getExtras().getString("header");
		// GeoPoint takes integer microdegrees: -25.854586 times 1E6 becomes -25854586, with the
		// cast truncating any finer fraction.
		mGeoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

		vMapView.setSatellite(true);
		mMapController = vMapView.getController();
		mMapController.setCenter(mGeoPoint);
		mMapController.setZoom(14);

		MyLocationOverlay compass = new MyLocationOverlay();
		List<Overlay> listOfOverlays = vMapView.getOverlays();
		listOfOverlays.add(compass);

		ZoomControls zoomControls = (ZoomControls) vMapView.getZoomControls();
		zoomControls.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		vMapView.addView(zoomControls);
		vMapView.displayZoomControls(true);
		setContentView(vMapView);
		
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes no more often than every 1000 ms and only after a move of at least
		// 500 m.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, this);

	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		// Removing this activity as listener here balances the registration in onCreate and stops
		// updates once the screen is gone.
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onLocationChanged(Location location) {
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Replacing mGeoPoint also moves the overlay marker, because draw projects this field
			// on every pass.
			mGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			mMapController.animateTo(mGeoPoint);
		}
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
	
	protected class MyLocationOverlay extends Overlay {

	    @Override
	    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
	        Paint paint = new Paint();
	        super.draw(canvas, mapView, shadow);

	            Point myScreenCoords = new Point();
	            // Projects the current microdegree point to screen pixels, so the icon follows the
	            // map as it pans and zooms.
	            mapView.getProjection().toPixels(mGeoPoint, myScreenCoords);

	            paint.setStrokeWidth(1);
	            paint.setARGB(255, 255, 255, 255);
	            paint.setStyle(Paint.Style.STROKE);

	            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_store_locator);
	            // The bitmap's top-left corner is placed on the point, and the name text starts at
	            // the same spot.
	            canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, paint);
	            // mStoreName is empty until setStoreName gives a name.
	            canvas.drawText(mStoreName, myScreenCoords.x, myScreenCoords.y, paint);

	        return true;
	    }
	}
	
	public void setLongitude(double pLongitude){
		longitude = pLongitude;
	}

	public void setLatitude(double pLatitude){
		latitude = pLatitude;
	}
	
	public void setStoreName(String pStoreName){
		mStoreName = pStoreName;
	}
}
