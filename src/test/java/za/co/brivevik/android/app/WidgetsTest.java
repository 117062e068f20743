/*
 * Exercises the app's home-screen widgets by adding them to a simulated host, reading back what
 * each one shows and tapping their views. The private show helper cuts one widget's section out of
 * the printout of all widgets, so each assertion looks only at that widget's views, texts and
 * progress values. The tests cover the widgets before and after login and a refresh after the
 * server's balance changes. They also cover the buttons that open app screens, the old widget's
 * login and account summary, and a service restart without an intent. The rest cover bar colours
 * by share left, the settings toggle that replaces the balance with a message, and following the
 * linked number chosen in the app.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import za.co.brivevik.android.app.activities.LinkedNumbersActivity;
import za.co.brivevik.android.app.activities.SettingsActivity;

/** Home-screen widgets: the balance and usage widgets and the old widget. */
public class WidgetsTest extends AppTestBase {

  /** What widget w shows, as the start prints it (hidden views left out). */
  private String show(int w) {
    // The trailing space after the id keeps widget 10 from matching widget 100's section. The
    // second split cuts at the next widget's header, so for the last widget the rest of the
    // printout is kept.
    return d.widgetShow().split("\\[widget " + w + " ")[1].split("\\[widget ")[0];
  }

  @Test
  public void widgetsShowNoDataLoggedOutThenTheLoggedInNumbersBalance() {
    d.start();
    int[] w = {d.widgetAdd("widget.BalanceWidgetProvider"), d.widgetAdd("widget.UsagesWidgetProvider"),
        d.widgetAdd("widget.Usages3WidgetProvider")};
    for (int id : w) {
      assertTrue(show(id).contains("textViewNoData TextView \"No balance to show yet. Tap to open the app.\""));
      assertFalse(show(id).contains("textViewAmount ImageView \""));
    }

    login("0821234567", "prepaid1"); // the app asks the widgets to refresh
    // The balance widget prints title, amount and number in this order on consecutive lines, so
    // the three are matched as one block.
    assertTrue(show(w[0]).contains("textViewBillTitle ImageView \"Airtime balance:\"\n"
        + "  textViewAmount ImageView \"R85.50\"\n  textViewNumber ImageView \"082 123 4567 (My phone)\"\n"));
    assertTrue(show(w[0]).contains("textViewData ImageView \"1.08 GB\""));
    assertTrue(show(w[0]).contains("textViewLastUpdated ImageView \"Last updated on "));
    assertFalse(show(w[0]).contains("textViewNoData"));
    for (int id : new int[] {w[1], w[2]}) {
      assertTrue(show(id).contains("textViewAmount ImageView \"R85.50\""));
      // Each remaining figure is followed directly by its bar; G is the bar these shares get,
      // while the colour test below expects R for a small share.
      assertTrue(show(id).contains("textViewDataRem ImageView \"1.08 GB\"\n  progressDataBarG ProgressBar [72/97]"));
      assertTrue(show(id).contains("textViewSMSRem ImageView \"80 SMS\"\n  progressSMSBarG ProgressBar [80/97]"));
    }
  }

  @Test
  public void refreshShowsTheServersNewStateAndButtonsOpenTheApp() {
    login("0821234567", "prepaid1");
    int usages = d.widgetAdd("widget.UsagesWidgetProvider");
    // The server's balance changes, but the widget keeps the old R85.50 until the refresh button
    // fetches the new one.
    server.setBalance("0821234567", 12.25);
    assertTrue(show(usages).contains("\"R85.50\""));
    d.widgetTap("widget_balance_button_refresh");
    assertTrue(show(usages).contains("textViewAmount ImageView \"R12.25\""));

    d.widgetTap("buttonVoice1");
    assertEquals("BuyBundlesActivityPage1", d.top().getClass().getSimpleName());
    d.widgetTap("textViewNumber");
    assertEquals("AccountOverview", d.top().getClass().getSimpleName());
    // The screen second from the top is checked for the extras the widget's tap put on its intent.
    // buyBundle is read with a default of true, so a missing extra fails the check.
    Activity main = d.stack.get(d.stack.size() - 2).get();
    assertEquals("widget", main.getIntent().getStringExtra("fromPage"));
    assertFalse(main.getIntent().getBooleanExtra("buyBundle", true));
  }

  @Test
  public void oldWidgetOpensTheOldLoginThenShowsTheAccountSummary() throws Exception {
    login("0831112222", "contract1");
    int simple = d.widgetAdd("BrivevikAppWidgetProvider");
    assertTrue(show(simple).contains("\"Tap to log in and see your account summary.\""));
    d.widgetTap("main_widget_layout");
    assertEquals(LoginActivity.class, d.top().getClass());
    d.type("username_edittext", "0831112222").type("password_edittext", "contract1").tap("login_screen_button");
    // Polls at most 200 times with 20 ms sleeps, about 4 s in all, and stops as soon as no dialog
    // shows.
    for (int i = 0; i < 200 && d.dialog() != null; i++) { // the old login runs on a plain thread
      Thread.sleep(20);
      d.settle();
    }
    // A new widget is added after the login so that its first update already shows the summary.
    String summary = show(d.widgetAdd("BrivevikAppWidgetProvider"));
    assertTrue(summary.contains("account_balance_value_textview TextView \"ZAR459.99\""));
    assertTrue(summary.contains("free_min_remain_value_textview TextView \"36\"")); // what is left, as the home shows
    assertTrue(summary.contains("data_remaining_value_textview TextView \"548.0 MB\""));
    assertTrue(summary.contains("sms_remaining_value_textview TextView \"65\""));
  }

  @Test
  public void oldWidgetServiceRestartedWithoutAnIntentStops() {
    UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
    // After a start with a null intent, the service must stop itself once the queued work settles.
    service.onStartCommand(null, 0, 1); // the system restarts a sticky service so
    d.settle();
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void usageBarsTakeTheColourOfTheShareLeftAndMissingBalancesHideTheirRow() {
    login("0829876543", "linked1"); // data 20 of 100 MB left, voice 25 of 30 min, no SMS bundle
    String usages = show(d.widgetAdd("widget.UsagesWidgetProvider"));
    // The progress value is the share left in percent. 20 of 100 MB gives 20 with the R bar; 25 of
    // 30 min gives 83 (2500 / 30 = 83.3, cut down) with the G bar.
    assertTrue(usages.contains("textViewDataRem ImageView \"20 MB\"\n  progressDataBarR ProgressBar [20/97]"));
    assertTrue(usages.contains("textViewVoiceRem ImageView \"25 min\"\n  progressVoiceBarG ProgressBar [83/97]"));
    assertFalse(usages.contains("SMS"));
    // The usage widget drops the SMS row entirely, while the balance widget shows 0 for the
    // missing SMS bundle.
    assertTrue(show(d.widgetAdd("widget.BalanceWidgetProvider")).contains("textViewSMS ImageView \"0\""));
  }

  @Test
  public void injectionSwitchedOffShowsItsMessageInsteadOfTheBalance() {
    login("0821234567", "prepaid1");
    // The toggle needs its Continue confirmation; a widget added afterwards shows the no-data
    // message instead of an amount.
    d.start(new Intent(d.app, SettingsActivity.class)).tap("toggleButton2").tap("Continue");
    String balance = show(d.widgetAdd("widget.BalanceWidgetProvider"));
    assertTrue(balance.contains("textViewNoData TextView \"Open the app to log in and see your balance.\""));
    assertFalse(balance.contains("textViewAmount ImageView \""));
  }

  @Test
  public void widgetFollowsTheLinkedNumberChosenInTheApp() {
    login("0821234567", "prepaid1");
    int balance = d.widgetAdd("widget.BalanceWidgetProvider");
    // Tapping the linked number in the list is enough for the existing widget to switch to that
    // number's R12.00 and formatted number.
    d.start(new Intent(d.app, LinkedNumbersActivity.class)).tap("0829876543");
    assertTrue(show(balance).contains("textViewAmount ImageView \"R12.00\"\n  textViewNumber ImageView \"082 987 6543 (My phone)\""));
  }
}
