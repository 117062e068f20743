/*
 * Runs the account screens end to end: each test logs in as a prepaid or a contract number, moves
 * through taps and the menu, then checks the top activity class, the text of views and the account
 * fields on the server. The server's data and failures are set by the tests, through use to spend
 * a bundle, timeOutNext to fail the next request to a path, reset to drop sessions, and account to
 * read what a screen saved. menu taps the menu, a grid cell, and then in the two-pane menu finds
 * the sub-entry by the text of each child's textView1 under linSubMain. Besides the happy paths,
 * the tests cover an expired session that leads to LoginActivity and back to the same balances,
 * timed out requests, mismatched e-mail addresses and a menu key with no screen.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import za.co.brivevik.android.app.activities.AccountOverview;
import za.co.brivevik.android.app.activities.AccountOverviewLineActivity;
import za.co.brivevik.android.app.activities.BalancesActivity;
import za.co.brivevik.android.app.activities.FreeChangeActivity;
import za.co.brivevik.android.app.activities.LinkedNumbersActivity;
import za.co.brivevik.android.app.activities.LoginActivity;
import za.co.brivevik.android.app.activities.MenuEditActivity;
import za.co.brivevik.android.app.activities.MenuSubMenuActivity;
import za.co.brivevik.android.app.activities.MyBillingActivity;
import za.co.brivevik.android.app.activities.TopTenNumbersActivity;

/** Account overview, balances, top-10 numbers, linked numbers, eBilling, price plan, menus. */
public class AccountScreensTest extends AppTestBase {

  /** Text of a view inside the view found by id or text. */
  String in(String parent, int id) {
    // The casts throw ClassCastException if the found view is not a layout or the child is not a
    // TextView, and a missing view or child ends in a NullPointerException.
    return ((TextView) d.find(parent).findViewById(id)).getText().toString();
  }

  boolean shown(String what) {
    // Absence is a null lookup result, so a test can assert that something is not shown without an
    // exception.
    return d.find(what) != null;
  }

  Class<?> top() {
    // Tests compare the top screen by its class rather than by a reference to the activity.
    return d.top().getClass();
  }

  /** Opens an entry of the menu: a cell of the grid, then (in the two-pane menu) an entry of its list. */
  void menu(String group, String entry) {
    d.tap("menu").tap(group);
    // A null entry is for grid cells that open their screen directly.
    if (entry == null) return;
    // linSubMain holds one child per entry of the opened group, each labelled by its textView1.
    ViewGroup list = (ViewGroup) d.find("linSubMain");
    for (int i = 0; i < list.getChildCount(); i++)
      if (entry.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString())) {
        list.getChildAt(i).performClick();
        // Settling after the click puts the opened activity on top before menu returns.
        d.settle();
        return;
      }
    // Fails with the missing entry's label instead of later on the wrong screen.
    throw new AssertionError("no menu entry " + entry);
  }

  @Test
  public void prepaidOverviewRingsLineAndRefresh() {
    login("0821234567", "prepaid1");
    assertEquals(AccountOverview.class, top());
    assertEquals("Airtime balance", d.text("textViewBill"));
    assertEquals("85.50", d.text("textViewBillSoFar"));
    assertEquals("Data", d.text("textViewBundleHeading"));
    assertEquals("1.08 GB", d.text("textViewCentreHeadingTop"));

    // linImage switches the overview between the ring pager and the line view of progress bars; in
    // the line view the pager is gone.
    d.tap("linImage");
    assertFalse(shown("pager_container"));
    // The line view shows airtime as 85.5, without the trailing zero the overview heading shows.
    assertEquals("85.5", in("progPrepaid", R.id.textViewRem));
    assertEquals("1250", in("progTalkingPoints", R.id.textViewRem));
    assertEquals("1.08 GB", in("progData", R.id.textViewRem));

    // Using 104 of DATA1GO leaves 1000 MB, so the balance before was 1104 MB, shown as 1.08 GB
    // (1104 / 1024 = 1.078, rounded to two places).
    server.use("0821234567", "DATA1GO", 104);
    d.tap("btnRefresh");
    // The refresh keeps the line view and shows the new figure.
    assertEquals("1000 MB", in("progData", R.id.textViewRem));

    // Switching back hides the progress bars, and the ring centre shows the same new balance.
    d.tap("linImage");
    assertFalse(shown("progData"));
    assertEquals("1000 MB", d.text("textViewCentreHeadingTop"));
  }

  @Test
  public void contractOverviewAndLineViewFromTheMenu() {
    login("0831112222", "contract1");
    // A contract account shows the current bill where a prepaid one shows airtime.
    assertEquals("Current bill", d.text("textViewBill"));
    assertEquals("459.99", d.text("textViewBillSoFar"));
    assertEquals(3, AccountOverview.fragments.size()); // data, SMS, voice: no airtime or talking points
    assertEquals("548 MB", d.text("textViewCentreHeadingTop"));

    menu("My account", "Line view");
    assertEquals(AccountOverviewLineActivity.class, top());
    assertFalse(shown("progPrepaid"));
    assertEquals("36 min", in("progMins", R.id.textViewRem));
    // Using 6 of VOICE100M takes the 36 min shown before to 30 min.
    server.use("0831112222", "VOICE100M", 6);
    d.tap("btnRefresh");
    assertEquals("30 min", in("progMins", R.id.textViewRem));

    // From the line activity, linImage returns to AccountOverview instead of switching in place.
    d.tap("linImage");
    assertEquals(AccountOverview.class, top());
    assertEquals("Data", d.text("textViewBundleHeading"));
  }

  @Test
  public void balancesFromARingAndFromTheMenu() {
    login("0821234567", "prepaid1");
    d.tap("linC1"); // the selected ring: data
    assertEquals(BalancesActivity.class, top());
    assertEquals("Data", d.text("textViewBundleHeading"));
    assertTrue(shown("Once-off data"));
    assertTrue(shown("724 MB"));
    d.back();
    assertEquals(AccountOverview.class, top());

    // Each row is a menu entry, the heading its balances screen must show and a text that must
    // appear; Free minutes shares the Voice heading and figure, and Services has no figure.
    String[][] types = {{"SMS", "SMS", "80 SMS"}, {"MMS", "MMS", "18 MMS"}, {"Voice", "Voice", "18 min"},
        {"Free minutes", "Voice", "18 min"}, {"Airtime", "Airtime", "R 85.50"}, {"Wi-Fi", "Wireless-G", "924 MB"},
        {"Promotional", "Promotions", "40 MB"}, {"Services", "Services", "Balance unavailable"}};
    for (String[] t : types) {
      menu("My account", t[0]);
      assertEquals(t[0], t[1], d.text("textViewBundleHeading"));
      // The message carries a dump of the screen to show what was there instead.
      assertTrue(t[0] + "\n" + d.screen(), shown(t[2]));
      // Going back to the overview lets the next menu call start from the same screen.
      d.back();
    }
  }

  @Test
  public void topTenDialledNumbers() {
    login("0821234567", "prepaid1");
    menu("My account", "Top 10 numbers");
    assertEquals(TopTenNumbersActivity.class, top());
    // The month label always begins with "Calls ", whatever month it names.
    assertTrue(d.text("textViewMonth").startsWith("Calls "));
    assertTrue(shown("Sipho Mokoena")); // a contact's name
    assertTrue(shown("083 111 2222")); // no contact: the number
    assertTrue(shown("14"));
    // radio1 switches to a second list that contains a different number and not the first list's
    // contact.
    d.tap("radio1");
    assertTrue(shown("011 555 0101"));
    assertFalse(shown("Sipho Mokoena"));
  }

  @Test
  public void switchToALinkedNumber() {
    login("0821234567", "prepaid1");
    menu("My account", "Linked numbers");
    assertEquals(LinkedNumbersActivity.class, top());
    // Tapping a linked number switches the account and returns to the overview with that number's
    // name, bill and formatted number.
    d.tap("0829876543");
    assertEquals(AccountOverview.class, top());
    assertEquals("Sipho Mokoena", d.text("textViewName"));
    assertEquals("12.00", d.text("textViewBillSoFar"));
    assertEquals("082 987 6543", d.text("textViewNumber"));
    menu("My account", "Linked numbers"); // and back
    // Switching back restores the first account's details.
    d.tap("0821234567");
    assertEquals("Thandi Mokoena", d.text("textViewName"));
  }

  @Test
  public void eBillingSignUpThenEmailChange() {
    login("0821234567", "prepaid1");
    // Before sign-up, the billing screen has no third e-mail field.
    d.tap("Account details").tap("Update");
    assertEquals(MyBillingActivity.class, top());
    assertFalse(shown("editTextEmail3"));
    d.type("editTextEmail1", "thandi@mail.example").type("editTextEmail2", "thandi@mail.example").tap("buttonSave1");
    // Yes confirms the sign-up, and the message repeats the address.
    d.tap("Yes");
    assertEquals("You are now registered for eBilling. Bills will be sent to thandi@mail.example.", d.text("message"));
    d.tap("OK");
    assertEquals(AccountOverview.class, top());
    assertEquals("thandi@mail.example", server.account("0821234567").get("eBillingEmail"));

    d.tap("Account details").tap("Update");
    // Once signed up, the current address fills the third field, which is the one used for
    // changing it.
    assertEquals("thandi@mail.example", d.text("editTextEmail3"));
    d.type("editTextEmail3", "t.mokoena@mail.example").tap("buttonSave2").tap("Yes");
    assertTrue(d.text("message").contains("changed to t.mokoena@mail.example"));
    d.tap("OK");
    assertEquals("t.mokoena@mail.example", server.account("0821234567").get("eBillingEmail"));
  }

  @Test
  public void changePricePlan() {
    login("0821234567", "prepaid1");
    // The change link is the textView2 in the same row as the label, so it is reached through the
    // label's parent.
    d.tap("Account details");
    ((View) d.find("Change price plan").getParent()).findViewById(R.id.textView2).performClick();
    d.settle();
    assertEquals(FreeChangeActivity.class, top());
    assertEquals("Cheaper calls from 07:00 to 20:00", d.text("textViewDescription"));
    ((ViewPager) d.find("pager")).setCurrentItem(1); // swipe to the next plan
    d.settle();
    assertEquals("Cheaper calls from 20:00 to 07:00", d.text("textViewDescription"));
    // Confirming and answering Yes changes the plan; the server then holds PP3.
    d.tap("buttonConfirm").tap("Yes");
    assertEquals("Your price plan has been changed to Prepaid Night Owl.", d.text("message"));
    d.tap("OK");
    assertEquals("PP3", server.account("0821234567").get("pricePlan"));
    d.tap("Account details");
    assertTrue(shown("Prepaid Night Owl"));
  }

  @Test
  public void menuEntriesOpenTheirScreens() {
    login("0821234567", "prepaid1");
    // Each row is a group, an entry (null for grid cells that open a screen directly) and the
    // expected simple class name.
    String[][] entries = {
        {"Account overview", null, "AccountOverview"}, {"Buy bundles", null, "BuyBundlesActivityPage1"},
        {"Find a store", null, "StoreLocatorActivity"}, {"Help", null, "HelpMeActivity"},
        {"Contact us", null, "ContactUsActivity"}, {"Apps", null, "VodafoneAppsActivity"}, {"Settings", null, "SettingsActivity"},
        {"My account", "Purchase history", "PurchaseHistoryActivity"},
        {"My account", "Free change", "FreeChangeActivity"},
        {"Transactions", "Recharge", "RechargeActivity"}, {"Transactions", "Transfer", "TransferActivity"},
        {"Transactions", "Manage bundles", "ManageBundlesActivity"}, {"Transactions", "Free SMS", "SendSmsActivity"},
        {"Services", "My services", "MyServicesActivity"}, {"Services", "Notifications", "NotificationsActivity"},
        {"Services", "Promotions", "PromotionsActivity"}, {"Services", "Voice login", "RegisterVoiceActivity"},
        {"NXT LVL", "Register", "NxtLvlRegisterActivity"}};
    for (String[] e : entries) {
      menu(e[0], e[1]);
      assertEquals(e[0] + "/" + e[1], e[2], top().getSimpleName());
      // The newest activity in the stack is finished and settled, so the next menu call starts
      // from the screen below it.
      d.stack.get(d.stack.size() - 1).get().finish();
      d.settle();
    }
    menu("NXT LVL", "About NXT LVL"); // a key with no screen
    // The message names the missing key, nxtlvl_intro.
    assertEquals("Unable to find menu item nxtlvl_intro", d.text("message"));
  }

  @Test
  public void editQuickLinks() {
    login("0821234567", "prepaid1");
    ViewGroup slots = (ViewGroup) d.find("linToolbar");
    // Slot 2 holds the buy_bundles link; slot 4 has no tag and is empty.
    assertEquals("buy_bundles", slots.getChildAt(2).getTag());
    assertEquals(null, slots.getChildAt(4).getTag());
    d.tap("menu").tap("imageView01");
    assertEquals(MenuEditActivity.class, top());
    // Help's row is dragged onto empty slot 4.
    d.drag((View) d.find("Help").getParent(), ((ViewGroup) d.find("linToolbar")).getChildAt(4));
    // The next request to /rest/menu_update times out, so leaving the edit screen shows the
    // err_unknown message.
    server.timeOutNext("/rest/menu_update");
    d.back(); // the save fails
    assertEquals(d.app.getString(R.string.err_unknown), d.text("message"));
    d.tap("OK").tap("menu").tap("imageView01"); // the edit is still on this device
    // The second save succeeds, and the server stores the new quick link list 1, 3, 42, 8.
    d.back(); // saves
    assertEquals(java.util.Arrays.asList(1, 3, 42, 8), server.account("0821234567").get("quicklinks"));
    slots = (ViewGroup) d.find("linToolbar");
    // Slot 4 now holds help_me, and its menu view opens HelpMeActivity.
    assertEquals("help_me", slots.getChildAt(4).getTag());
    slots.getChildAt(4).findViewById(R.id.menu).performClick();
    d.settle();
    assertEquals("HelpMeActivity", top().getSimpleName());
  }

  @Test
  public void onlyTheSelectedRingOpensItsBalances() {
    login("0821234567", "prepaid1");
    // The SMS ring is fragment 1; clicking its linC1 while another ring is selected must not open
    // balances.
    View sms = AccountOverview.fragments.get(1).getView().findViewById(R.id.linC1);
    sms.performClick(); // a grey neighbour
    d.settle();
    assertEquals(AccountOverview.class, top());
    ((ViewPager) d.find("pager")).setCurrentItem(1);
    d.settle();
    assertEquals("SMS", d.text("textViewBundleHeading"));
    sms.performClick();
    d.settle();
    assertEquals(BalancesActivity.class, top());
    assertEquals("SMS", d.text("textViewBundleHeading"));
  }

  @Test
  public void loggedOutOverviewShowsOnlyThePreLoginDetails() {
    login("0821234567", "prepaid1");
    // Logout and Yes, then the overview is opened again without a session.
    d.tap("menu").tap("Logout").tap("Yes");
    d.tap("menu").tap("Account overview");
    assertEquals(AccountOverview.class, top());
    d.tap("Account details");
    assertTrue(shown("Prepaid Standard"));
    // The account number and the price plan change link need a login; the plan name does not.
    assertFalse(shown("Account number:"));
    assertFalse(shown("Change price plan"));
    d.tap("textViewLogInMoreDetails");
    assertEquals(LoginActivity.class, top());
  }

  @Test
  public void expiredSessionOnRefreshAsksForLogin() {
    login("0821234567", "prepaid1");
    server.reset(); // the server forgets the session
    d.tap("btnRefresh");
    // The please_login message, then OK leads to LoginActivity.
    assertEquals(d.app.getString(R.string.please_login), d.text("message"));
    d.tap("OK");
    assertEquals(LoginActivity.class, top());
  }

  @Test
  public void eBillingNeedsMatchingAddresses() {
    login("0821234567", "prepaid1");
    d.tap("Account details").tap("Update");
    // The two addresses differ only in their last letters, which is enough to refuse the sign-up.
    d.type("editTextEmail1", "thandi@mail.example").type("editTextEmail2", "thandi@mail.exampel").tap("buttonSave1");
    assertEquals("The confirmation email address is not the same as the email address.", d.text("message"));
    // The server still holds the empty address, so nothing was sent.
    assertEquals("", server.account("0821234567").get("eBillingEmail"));
  }

  @Test
  public void contractAccountsHaveNoFreeChange() {
    login("0831112222", "contract1");
    d.tap("Account details");
    assertTrue(shown("eBilling:"));
    // Contract accounts show eBilling but no price plan change.
    assertFalse(shown("Change price plan"));
  }

  @Test
  public void expiredSessionOnBalancesReturnsToTheTypeAfterLogin() {
    login("0821234567", "prepaid1");
    menu("My account", "SMS");
    server.reset();
    d.tap("textViewNumber"); // reload
    assertEquals(d.app.getString(R.string.please_login), d.text("message"));
    d.tap("OK");
    assertEquals(LoginActivity.class, top());
    // After the login the app returns to BalancesActivity with the same SMS type it showed before.
    d.type("login_password", "prepaid1").tap("login_log_in_button");
    assertEquals(BalancesActivity.class, top());
    assertEquals("SMS", d.text("textViewBundleHeading"));
    assertTrue(shown("80 SMS"));
  }

  @Test
  public void failedBalancesReloadClosesTheLoadingDialogAndSaysUnavailable() {
    login("0821234567", "prepaid1");
    menu("My account", "SMS");
    // The next request to /rest/account_balances times out.
    server.timeOutNext("/rest/account_balances");
    d.tap("textViewNumber"); // reload
    // No dialog is left open, so the loading dialog was closed on failure.
    assertEquals(null, d.dialog());
    assertTrue(d.screen(), shown(d.app.getString(R.string.balance_unavailable)));
    // The earlier SMS figure is not kept on screen.
    assertFalse(shown("80 SMS"));
  }
}
