/*
 * Runs the information screens after a login: the store finder with its list, details, map and
 * search, help articles, contact actions, operator apps, web pages and the AR screen. open first
 * gives the location manager shadow a GPS fix, then logs in and taps a menu entry, so the store
 * screens read that position when they start. Intents that leave the app are read back from the
 * end of the outside list, to check dial, mail, store, navigation and launch targets. The later
 * tests cover missing location, filters, blank searches, cached provinces and towns, a device with
 * no mail app and an operator app that is installed.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.talnelix.AndroidSceneGraph.SceneGraphActivity;
import com.talnelix.MySurface;
import com.talnelix.SceneGraph;
import com.talnelix.module.Zapcode;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import za.co.brivevik.android.app.activities.*;

/** Find a store, help, contact us, operator apps, web pages and the AR entry. */
public class InfoScreensTest extends AppTestBase {

  ShadowLocationManager gps() {
    // The shadow is used both to give a fix and to switch providers off.
    return shadowOf((LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE));
  }

  /** Logs in as the prepaid user (the device at lat, lon) and opens a menu entry. */
  void open(String entry, double lat, double lon) {
    // The fix is given before login, so it is known by the time the store screen asks for the
    // position.
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(lat);
    l.setLongitude(lon);
    l.setTime(System.currentTimeMillis());
    gps().simulateLocation(l);
    login("0821234567", "prepaid1");
    d.tap("menu");
    d.tap(entry);
  }

  void open(String entry) {
    open(entry, -33.92, 18.42); // Cape Town
  }

  Intent lastOutside() {
    // The most recent intent sent outside the app.
    return d.outside.get(d.outside.size() - 1);
  }

  @Test
  public void nearestStoreDetailsAndMap() {
    open("Find a store");
    // Stores are listed nearest first, so the first name is the nearest store.
    assertEquals("Brivevik Shop V&A Waterfront", d.text("textViewName")); // nearest first
    assertEquals("1.83", d.text("textViewDist"));
    d.tap("Brivevik Shop V&A Waterfront");
    assertEquals("0215550104", d.text("textViewCall"));
    d.tap("textViewCall");
    assertEquals("tel:0215550104", lastOutside().getDataString());
    d.tap("Find on map");
    assertTrue(d.top() instanceof StoreMapActivity);
    assertNotNull(d.find("Brivevik Shop V&A Waterfront")); // the marker
    d.tap("Navigate");
    // The navigation URI carries the store's latitude and longitude.
    assertEquals("google.navigation:q=-33.9036,18.4208", lastOutside().getDataString());
  }

  @Test
  public void searchByTextThenProvinceTownStore() {
    open("Find a store");
    d.type("editText1", "stellenbosch");
    d.tap("imgSearch");
    assertEquals("Chatz Stellenbosch", d.text("textViewName"));
    assertEquals("40.73", d.text("textViewDist")); // worked out from the device's location
    d.type("editText1", "Bloemfontein");
    d.tap("imgSearch");
    // The no-match message quotes the search text.
    assertNotNull(d.find("No stores were found. \"Bloemfontein\"."));
    // Province, then town, then a store leads to that store's details.
    d.tap("Find a store by province and town");
    d.tap("Gauteng");
    d.tap("Pretoria");
    d.tap("Brivevik Shop Menlyn");
    assertTrue(d.top() instanceof StoreDetailsActivity);
    assertEquals("0125550103", d.text("textViewCall"));
  }

  @Test
  public void helpTopicArticle() {
    open("Help");
    d.tap("Bundles");
    d.tap("How do I cancel a bundle?");
    assertTrue(d.top() instanceof HelpMeItemActivity);
    assertEquals("How do I cancel a bundle?", d.text("textView1"));
    assertNotNull(d.find("Choose Manage bundles, pick the group and switch the bundle off."));
  }

  @Test
  public void contactUsDialsAndMails() {
    open("Contact us");
    d.tap("Data support");
    assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
    // Dialling only fills the number; the user places the call.
    assertEquals("tel:000556", lastOutside().getDataString());
    d.tap("E-mail us");
    assertEquals(Intent.ACTION_SEND, lastOutside().getAction());
    // The mail intent addresses the support address in EXTRA_EMAIL.
    assertArrayEquals(new String[] {"appsupport@acme.example"}, lastOutside().getStringArrayExtra(Intent.EXTRA_EMAIL));
  }

  @Test
  public void operatorAppOpensInTheStore() {
    open("Apps");
    assertNotNull(d.find("Brivevik Wallet"));
    d.tap("Brivevik Music");
    // An app that is not installed opens its store page by package id.
    assertEquals("market://details?id=za.co.brivevik.music", lastOutside().getDataString());
  }

  @Test
  public void termsLinkOpensTheWebPage() {
    open("Transactions");
    d.tap("Transfer");
    d.tap("accept_terms_text");
    assertTrue(d.top() instanceof WebViewActivity);
    // The terms link loads its page from the local server into the web view.
    assertEquals("http://127.0.0.1:18089/mobi/mobile/app/airtimetransfertermsappandconditions",
        shadowOf((WebView) d.find("webview_id")).getLastLoadedUrl());
  }

  @Test
  public void anInternalWebPageClosesItsLoadingDialogOnceLoaded() {
    login("0821234567", "prepaid1");
    // Opened directly with the url extra; its loading dialog stays until the web view client
    // reports the page finished.
    d.start(new Intent(d.app, WebViewActivity.class).putExtra("url", "http://127.0.0.1:18089/mobi/mobile/app/appregister"));
    assertNotNull(d.dialog());
    WebView page = (WebView) d.top().findViewById(R.id.webview_id);
    shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl()); // the page has loaded
    d.settle();
    assertNull(d.dialog());
  }

  @Test
  public void virtualRealityOpensTheArScreen() throws Exception {
    SensorManager sensors = (SensorManager) d.app.getSystemService(Context.SENSOR_SERVICE);
    // An accelerometer is added because the AR surface registers one listener on it, checked
    // below.
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    open("Services");
    d.tap("Virtual reality");
    // The scene fragment is looked up by the id of erFragmentContainer.
    SceneGraph scene = (SceneGraph) ((SceneGraphActivity) d.top()).getSupportFragmentManager().findFragmentById(d.find("erFragmentContainer").getId());
    assertTrue(scene.isResumed());
    // The surface is the second child of the fragment's view.
    assertTrue(((ViewGroup) scene.getView()).getChildAt(1) instanceof MySurface);
    assertEquals(1, shadowOf(sensors).getListeners().size()); // the surface's accelerometer
    // mModule is private, so it is read by reflection to check that its module is a Zapcode.
    Field module = SceneGraph.class.getDeclaredField("mModule");
    module.setAccessible(true);
    assertTrue(module.get(scene) instanceof Zapcode);
  }

  // ---- rules, branches and error paths

  @Test
  public void withoutLocationTheManualSearchShows() {
    // With GPS, network and passive providers all off, no position is found and the screen says
    // so.
    gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    gps().setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
    login("0821234567", "prepaid1");
    d.tap("menu");
    d.tap("Find a store");
    assertEquals("Your location could not be found.", d.text("message"));
    d.tap("OK");
    assertNull(d.find("textViewName")); // nothing fetched
    d.tap("Find a store by province and town");
    // The manual search by province and town still works without a position.
    assertNotNull(d.find("Gauteng"));
  }

  @Test
  public void filterHidesUncheckedKindAndBlankSearchIsRefused() {
    open("Find a store");
    d.tap("Filter your search");
    // Unchecking the store kind hides every shop of that kind from the list.
    d.tap("checkBoxStore"); // the first: Brivevik Shop
    assertEquals("Chatz Stellenbosch", d.text("textViewName")); // the shops are gone, Chatz stays
    assertNull(d.find("Brivevik Shop V&A Waterfront"));
    // Text of only spaces counts as blank and is refused.
    d.type("editText1", "  ");
    d.tap("imgSearch");
    assertEquals("Please enter a search word.", d.text("message"));
  }

  @Test
  public void provincesAndTownsAreKeptForTheNextVisit() {
    open("Find a store");
    d.type("editText1", "x");
    d.tap("imgSearch");
    d.tap("Find a store by province and town");
    d.tap("Western Cape");
    MyBrivevikApplication app = MyBrivevikApplication.getInstance();
    // The application keeps the provinces and Western Cape towns it fetched, for the next visit.
    assertEquals("Gauteng", app.getProvincesOutDTO().getProvinces()[0].getProvinceName());
    assertEquals("Cape Town", app.getTownsOutDTO("Western Cape").getTowns()[0].getTownName());
  }

  @Test
  public void mailWithoutMailAppSaysSo() {
    open("Contact us");
    // With checkActivities on, starting an intent that no activity resolves fails, which the
    // screen reports as a toast.
    shadowOf(d.app).checkActivities(true);
    d.tap("E-mail us");
    assertEquals("You do not have an email application installed.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void installedOperatorAppIsLaunched() throws Exception {
    ComponentName cn = new ComponentName("za.co.brivevik.video", "za.co.brivevik.video.Main");
    ShadowPackageManager pm = shadowOf(d.app.getPackageManager());
    pm.addActivityIfNotPresent(cn); // installs the package too
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    // The launcher filter lets the app's launch intent resolve to this activity.
    pm.addIntentFilterForActivity(cn, launcher);
    open("Apps");
    d.tap("Brivevik Video");
    // An installed app is launched by its component instead of its store page.
    assertEquals("za.co.brivevik.video.Main", lastOutside().getComponent().getClassName());
  }
}
