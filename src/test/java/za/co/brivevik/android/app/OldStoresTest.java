/*
 * Checks the older store screens, which find outlets from the device's location, by text search or
 * through province and town, and also the premium services screen. Location is controlled with
 * Robolectric's ShadowLocationManager in one of three ways: a last known fix, disabled providers,
 * or a fix that comes after the screen has opened. d.settle() lets the paused looper deliver such
 * a late fix. screen() puts the top activity's class name in front of the Driver's text dump.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The old store screens and the premium (WASP) services screen. */
public class OldStoresTest extends AppTestBase {

  String screen() {
    return d.top().getClass().getSimpleName() + "\n" + d.screen();
  }

  LocationManager locations() {
    return (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
  }

  @Test
  public void storesNearbySearchAndByTown() {
    Location here = new Location(LocationManager.NETWORK_PROVIDER);
    here.setLatitude(-26.11);
    here.setLongitude(28.05);
    // Set as the last known fix so the outlet screen has a location the moment it opens.
    shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    d.start(new Intent(d.app, LoginActivity.class)).tap("Brivevik outlets");
    String s = screen();
    // The nearest outlet and its 0.72 km come before the next outlet, so the list is ordered by
    // distance.
    assertTrue(s, s.startsWith("BrivevikStoresActivity") && s.contains("\"Nearest outlets: \"")
        && s.indexOf("\"Brivevik Shop Sandton City\"\n  - TextView \"0.72 km\"") < s.indexOf("\"Brivevik 4U Rosebank\""));
    // Tapping the distance row opens that outlet's details.
    d.tap("0.72 km");
    assertEquals("Shop U12, Sandton City", d.text("store_details_shop_textview"));
    assertEquals("0115550101", d.text("store_details_tel_textview"));
    com.google.android.maps.GeoPoint at = ((com.google.android.maps.MapView) d.find("nearest_store_map")).getMapCenter();
    assertEquals(-26107600, at.getLatitudeE6(), 1); // "lon,lat,alt" read into the map's centre
    assertEquals(28056700, at.getLongitudeE6(), 1);
    d.back().type("store_types_search", "cape").tap("Search");
    assertEquals("Results for \"cape\":", d.text("store_search_find_gps"));
    d.tap("Brivevik Shop V&A Waterfront");
    assertEquals("Shop 6101, Victoria Wharf", d.text("store_details_shop_textview"));
  }

  @Test
  public void storesByProvinceAndTownWithoutALocation() {
    shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    d.start(new Intent(d.app, LoginActivity.class)).tap("Brivevik outlets");
    d.tap("Gauteng").tap("Johannesburg").tap("Brivevik 4U Rosebank");
    String s = screen();
    // The breadcrumb text confirms the province path that was taken with no location.
    assertTrue(s, s.contains("\"Gauteng\"\n  outlets_breadcrumb4") && s.contains("\"Shop 5, The Zone\""));
  }

  /** No fix is known when the screen opens: the network's first fix finds the nearest outlets. */
  @Test
  public void storesFollowANetworkFixThatComesLater() {
    shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    d.start(new Intent(d.app, LoginActivity.class)).tap("Brivevik outlets");
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(-26.11);
    fix.setLongitude(28.05);
    // Under paused looper mode the fix is only handled once settle() runs, and the nearest list
    // loads from it.
    shadowOf(locations()).simulateLocation(fix);
    d.settle();
    String s = screen();
    assertTrue(s, s.contains("\"Nearest outlets: \"") && s.contains("\"Brivevik Shop Sandton City\""));
  }

  /** Nothing opens the premium services screen: it is started as its code expects, after the old login. */
  @Test
  public void premiumServicesLoadUnsubscribeAndLapsedToken() {
    oldLogin("0821234567", "prepaid1");
    Intent wasp = new Intent(d.app, ManageWASPServicesActivity.class).putExtra("header", "Premium services");
    d.start(wasp);
    assertEquals("Premium services", d.text("manage_wasp_heading"));
    assertNull(d.dialog()); // a successful load shows nothing more
    d.top().showDialog(2); // UNSUBSCRIBE_WASP_PROGRESS_DIALOG: the screen sends no service code
    d.settle();
    // The unsubscribe message ends in an empty name, since no service code was sent.
    assertEquals("You are not subscribed to .", ((TextView) d.dialog().findViewById(android.R.id.message)).getText().toString());
    server.timeOutNext("/rest/wasp_services"); // BrivevikDAO.handleTimeoutMessage: TimeoutException
    d.start(wasp);
    // A timed-out load logs the user out: a toast, the login screen, and no token left on the
    // application.
    assertEquals("The service took too long to respond. Please try again.", ShadowToast.getTextOfLatestToast());
    assertEquals("LoginActivity", d.top().getClass().getSimpleName());
    assertNull(BrivevikApplication.getInstance().getToken());
  }
}
