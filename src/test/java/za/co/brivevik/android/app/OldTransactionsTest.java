/*
 * Drives the older bundle, recharge, airtime-transfer, data-menu and store screens end to end
 * against the test server. Each test logs in through the old login, then taps buttons, types into
 * fields and picks spinner items by their shown text. It then checks two things: what the screens
 * show (dialog messages, toasts, text fields, the activity on top) and the server's resulting
 * state, such as bundle amounts left and airtime balances. The two helpers keep assertions short:
 * one names the activity on top, and the other reads a dialog's message and then closes it with a
 * button, so chained dialogs are answered one at a time in order.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Spinner;
import com.google.android.maps.MapView;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The older bundle, recharge, transfer, store and premium-service screens. */
public class OldTransactionsTest extends AppTestBase {

  /** The old widget's tap: app/LoginActivity; then the old login. */
  String top() {
    // Only the simple class name is returned, so assertions can compare against plain names such
    // as ViewPurchaseMenuActivity without the package.
    return d.top().getClass().getSimpleName();
  }

  /** The message of the dialog on top, closed with its button. */
  String answer(String button) {
    // The message must be read before the tap, because the tap closes the dialog and a later
    // lookup would find the next dialog or the screen instead.
    String m = d.text("message");
    d.tap(button);
    return m;
  }

  @Test
  public void buyAndManageBundlesTheOldWay() {
    oldLogin("0831112222", "contract1");
    d.tap("Buy bundles").type("buy_bundles_bundle_type_spinner", "Data").type("buy_bundles_bundle_subtype_spinner", "Monthly data")
        .type("buy_bundles_bundle_service_spinner", "500MB monthly data - R79.00");
    // The cost field follows the third spinner's choice, R79.00 for this bundle.
    assertEquals("R79.00", d.text("buy_bundles_selected_bundle_cost"));
    d.tap("Buy now");
    // Buy now without the terms box checked only raises this toast; after the box is checked, the
    // second Buy now leads on to the Yes confirmation.
    assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());
    d.tap("purchase_data_accept_term").tap("Buy now").tap("Yes");
    assertEquals("500MB monthly data has been activated.", answer("OK"));
    // Remaining allowance is counted in MB, so a freshly bought 500MB bundle reports 500.
    assertEquals(500, server.bundleRemaining("0831112222", "DATA500M"));
    d.back().tap("Manage bundles").type("manage_bundles_bundle_type_spinner", "Data")
        .type("manage_bundles_bundle_service_spinner", "2GB monthly data (548 MB left) - R199.00")
        .tap("purchase_data_accept_term").tap("Deactivate").tap("Yes");
    assertEquals("Your bundle 2GB monthly data has been cancelled.", answer("OK"));
    // The test expects -1 from the server for a bundle the number no longer holds.
    assertEquals(-1, server.bundleRemaining("0831112222", "DATA2GM"));
  }

  @Test
  public void buyBundlesActivatesTheGroupItListed() {
    oldLogin("0831112222", "contract1");
    d.tap("Buy bundles").type("buy_bundles_bundle_type_spinner", "SMS").type("buy_bundles_bundle_subtype_spinner", "Once-off SMS")
        .type("buy_bundles_bundle_service_spinner", "50 once-off SMSs - R15.00").tap("purchase_data_accept_term").tap("Buy now").tap("Yes");
    assertEquals("50 once-off SMSs has been activated.", answer("OK"));
    assertEquals(50, server.bundleRemaining("0831112222", "SMS50O"));
  }

  @Test
  public void theOnceOffDataChosenIsTheBundleOffered() {
    oldLogin("0831112222", "contract1");
    d.tap("Buy bundles").type("buy_bundles_bundle_type_spinner", "Data").type("buy_bundles_bundle_subtype_spinner", "Once-off data")
        .type("buy_bundles_once_off_data_spinner", "100MB once-off data - R29.00");
    // Picking a once-off size narrows the service spinner to that one bundle.
    assertEquals(2, ((Spinner) d.find("buy_bundles_bundle_service_spinner")).getCount()); // "Select a service" and it
    d.type("buy_bundles_bundle_service_spinner", "100MB once-off data - R29.00"); // throws when not offered
  }

  @Test
  public void theNumberChosenOnAnOldScreenIsTheOneTheRequestsUse() {
    oldLogin("0821234567", "prepaid1");
    d.tap("Account summary").type("account_summary_mah_spinner", "0829876543");
    assertEquals("R 12.00", d.text("airtime_balance_value_textview"));
    d.back().tap("Transfer airtime").type("transfer_airtime_target_msisdn_edittext", "0845556666")
        .type("transfer_airtime_amount_edittext", "5").tap("transfer_airtime_accept_term").tap("Transfer now").tap("Yes");
    assertEquals("R 5.00 airtime was transferred from 0829876543 to 0845556666.", answer("OK"));
    // The transfer is charged to the number chosen on the account summary, not the logged-in one:
    // its R 12.00 less 5 leaves 7.0.
    assertEquals(7.0, server.airtime("0829876543"), 0.001);
  }

  @Test
  public void dataBundleMenusPurchaseAndManage() {
    oldLogin("0831112222", "contract1");
    d.tap("Purchase data bundles"); // the home's entry
    assertEquals("ViewPurchaseMenuActivity", top());
    d.tap("Purchase once-off data bundles").type("avail_data_bundles_spinner", "1GB once-off data - R149.00")
        .tap("purchase_data_accept_term").tap("Buy now").tap("Yes");
    assertEquals("1GB once-off data has been activated.", answer("OK"));
    // 1GB counts as 1024 MB of remaining allowance.
    assertEquals(1024, server.bundleRemaining("0831112222", "DATA1GO"));
    assertEquals("ViewPurchaseMenuActivity", top());
    d.tap("Manage once-off data bundles").type("manage_active_data_bundles_type_spinner", "1GB once-off data (1 GB left) - R149.00")
        .tap("purchase_data_accept_term").tap("Deactivate"); // no confirmation here
    assertEquals("Your bundle 1GB once-off data has been cancelled.", answer("OK"));
    assertEquals(-1, server.bundleRemaining("0831112222", "DATA1GO"));
    d.back().tap("Purchase monthly data bundles");
    assertTrue(d.screen().contains("\"500MB monthly data - R79.00\""));
    // The menu entry's label contains a line break, so it is matched with that break written into
    // the text.
    d.key(KeyEvent.KEYCODE_MENU).tap("Manage active monthly data\r\nbundles"); // PurchaseMenuActivity's menu
    assertTrue(d.screen().contains("\"2GB monthly data (548 MB left) - R199.00\""));
  }

  @Test
  public void rechargeWithTermsAndTheLastRecharge() {
    oldLogin("0821234567", "prepaid1");
    d.tap("Recharge").tap("View terms and conditions");
    assertEquals("TermsAndConditionsActivity", top());
    d.back().type("prepaid_recharge_voucher_number", "1111").tap("Recharge now").tap("Yes");
    // A four-digit voucher is rejected with a dialog, and the screen stays open, so the next
    // voucher goes into the same field.
    assertEquals("The voucher number 1111 is not valid.", answer("OK"));
    d.type("prepaid_recharge_voucher_number", "1234567890123456").tap("Recharge now").tap("Yes");
    // The valid voucher raises the balance to 135.5, which the last-recharge screen then shows as
    // R 135.50.
    assertEquals(135.5, server.airtime("0821234567"), 0.001);
    d.back().tap("My last recharge");
    assertEquals("R 135.50", d.text("recharge_history_airtime_balance"));
    assertEquals("1234567890123456", d.text("recharge_history_current_voucher_number"));
  }

  @Test
  public void transferAirtimeAndDataBundles() {
    oldLogin("0821234567", "prepaid1");
    d.tap("Transfer airtime");
    assertEquals("Please enter an amount between R5 and R500:", d.text("transfer_airtime_other_msg_textview"));
    d.type("transfer_airtime_target_msisdn_edittext", "0845556666").type("transfer_airtime_amount_edittext", "20")
        .tap("transfer_airtime_accept_term").tap("Transfer now").tap("Yes");
    assertEquals("R 20.00 airtime was transferred from 0821234567 to 0845556666.", answer("OK"));
    // 25.0 expects the R 20.00 to be added to whatever the recipient already held.
    assertEquals(25.0, server.airtime("0845556666"), 0.001);
    d.tap("Transfer data bundles").type("transfer_data_bundles_type_spinner", "100 MB - R 3.00")
        .type("transfer_data_bundles_target_msisdn_edittext", "0845556666").tap("transfer_data_accept_term")
        .tap("Transfer now").tap("Yes");
    assertTrue(d.text("message").startsWith("100 MB"));
    // The sender's 62.5 expects both the R 20.00 transfer and the R 3.00 price of the 100 MB
    // bundle to come off its balance.
    assertEquals(62.5, server.airtime("0821234567"), 0.001);
  }

  @Test
  public void transferDataBundlesWhoseListDidNotLoadAsksForABundle() {
    oldLogin("0845556666", "other1"); // no linked numbers: one load of the list
    // The timeout hits only the next request to that path, which here is the screen's single load
    // of the bundle list.
    server.timeOutNext("/rest/allowed_bundle_transfers");
    d.tap("Transfer data bundles");
    assertEquals("This function is not available right now.", d.text("message"));
    // Back closes the error dialog and leaves the screen with no bundle chosen, so Transfer now
    // stops at the toast before any confirmation.
    d.back().type("transfer_data_bundles_target_msisdn_edittext", "0821234567").tap("transfer_data_accept_term").tap("Transfer now");
    assertEquals("Please select a bundle.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void transferAirtimeFromANumberWithoutLinks() {
    oldLogin("0845556666", "other1");
    d.tap("Transfer airtime").type("transfer_airtime_target_msisdn_edittext", "0821234567")
        .type("transfer_airtime_amount_edittext", "5").tap("transfer_airtime_accept_term").tap("Transfer now");
    // The confirmation dialog comes first and writes R5.00 without a space, unlike the result
    // dialog read next.
    assertEquals("Are you sure you want to transfer R5.00 from 0845556666 to 0821234567?", answer("Yes"));
    assertEquals("R 5.00 airtime was transferred from 0845556666 to 0821234567.", answer("OK"));
  }

  @Test
  public void manageMonthlyDataWithoutAMonthlyBundle() {
    oldLogin("0845556666", "other1");
    d.tap("Purchase data bundles").tap("Manage active monthly data bundles");
    // With no monthly bundle to manage, closing the dialog leaves the menu screen on top.
    assertEquals("You do not have any bundles to manage.", answer("OK"));
    assertEquals("ViewPurchaseMenuActivity", top());
  }

  /** The store screens nothing opens (OldStoresTest follows the ones the old screens lead to), started as their code expects. */
  @Test
  public void storeScreensNothingOpens() throws Exception {
    ShadowLocationManager gps = shadowOf((LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE));
    // Each store screen is started directly, with the extra it reads for its breadcrumb or
    // heading.
    d.start(new Intent(d.app, BrivevikProvincesActivity.class).putExtra("breadCrumb1", "Brivevik outlets"));
    assertTrue(d.screen().contains("\"KwaZulu-Natal\""));
    d.start(new Intent(d.app, NearestStoreActivity.class).putExtra("header", "Nearest store"));
    assertEquals("Nearest store", d.text("nearest_store_heading"));
    d.start(new Intent(d.app, BrivevikMapActivity.class).putExtra("header", "Map"));
    assertTrue(((ViewGroup) d.top().findViewById(android.R.id.content)).getChildAt(0) instanceof MapView);
    // Only that drawing the map screen to a PNG completes is checked; the file is temporary and
    // its contents are not inspected.
    d.png(java.io.File.createTempFile("map", ".png").getPath()); // the store marker is drawn without a name
    d.start(new Intent(d.app, NearestStoreMapActivity.class).putExtra("header", "Nearest store"));
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(-33.90);
    fix.setLongitude(18.42);
    fix.setTime(System.currentTimeMillis());
    // Moving the simulated GPS location is what recentres the map on the fix.
    gps.simulateLocation(fix); // both maps follow the GPS fixes
    d.settle();
    // The map centre is held in microdegrees: -33.90 × 1,000,000 gives -33900000.
    assertEquals(-33900000, ((MapView) d.find("nearest_store_map")).getMapCenter().getLatitudeE6());
  }
}
