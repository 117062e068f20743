/*
 * Walks the money and messaging screens as a logged-in user, then checks the dialogs and the test
 * server's balances. open logs in as ME and taps through the menu. says checks a dialog's text and
 * passes the screen dump as the failure message. wheels sets the number pickers of a date or
 * filter dialog. Expected figures start from ME's R85.50 airtime plus or minus each test's own
 * moves, and the rules section checks that refusals leave the server unchanged.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import org.junit.Test;
import za.co.brivevik.android.app.tools.Contacts;

/** Recharge, transfers, talking points, free SMSs, promotions; each from the login screen on. */
public class TransactionsTest extends AppTestBase {
  /**
   * ME is the prepaid account that logs in; SIPHO is a second prepaid number used as recipient.
   */
  static final String ME = "0821234567", SIPHO = "0829876543";

  /** Logs in as ME and opens ENTRY of the menu's GROUP. */
  void open(String group, String entry) {
    login(ME, "prepaid1");
    d.tap("menu").tap(group).tap(entry);
  }

  void says(String part) {
    // The screen dump is the assertion message, so a failing check shows what was on screen.
    assertTrue(d.screen(), d.text("message").contains(part));
  }

  /** Turns the wheels of the dialog on top to these positions and confirms. */
  void wheels(int... at) {
    // The first picker's input sits two levels below the row that holds all the pickers, so child
    // i of that row is wheel i.
    ViewGroup row = (ViewGroup) d.find("numberpicker_input").getParent().getParent();
    // Fewer values than wheels leave the rest as offered; an empty call only confirms.
    for (int i = 0; i < at.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(at[i]);
    d.tap("OK");
  }

  @Test
  public void rechargeCreditsAVoucherOnce() {
    open("Transactions", "Recharge");
    d.type("lookup_contact_msisdn", ME).type("editText1", "1234567890123456").tap("buttonRecharge");
    says("recharge 0821234567 with recharge PIN number 1234567890123456?");
    d.tap("Yes");
    says("was recharged with R50");
    d.tap("OK"); // home
    // 85.50 plus the R50 voucher gives 135.50.
    assertEquals(135.5, server.airtime(ME), 0.001);
    d.tap("menu").tap("Transactions").tap("Recharge");
    d.type("lookup_contact_msisdn", ME).type("editText1", "1234567890123456").tap("buttonRecharge").tap("Yes");
    says("The voucher 1234567890123456 has already been used.");
    d.tap("OK").type("editText1", "1111222233334444").tap("buttonRecharge").tap("Yes");
    says("The voucher number 1111222233334444 is not valid.");
    // Neither refusal may change the balance.
    assertEquals(135.5, server.airtime(ME), 0.001);
  }

  @Test
  public void transferAirtime() {
    open("Transactions", "Transfer");
    assertEquals("Enter an amount from R5.00 to R500.00", d.text("textView3"));
    d.type("lookup_contact_msisdn", SIPHO).type("editTextAmount", "20").tap("buttonTransfer");
    says("transfer R20.00 from 0821234567 to 0829876543?");
    d.tap("Yes");
    says("has been successful");
    d.tap("OK").type("lookup_contact_msisdn", SIPHO).type("editTextAmount", "10").tap("buttonTransfer").tap("Yes");
    says("has been successful"); // a second one in a row
    // 85.50 minus 20 minus 10 leaves 55.50. The recipient, starting at 12.00, ends at 42.00.
    assertEquals(55.5, server.airtime(ME), 0.001);
    assertEquals(42.0, server.airtime(SIPHO), 0.001);
  }

  @Test
  public void transferDataBundle() {
    open("Transactions", "Transfer");
    // radio1 switches the screen from airtime to data bundles.
    d.tap("radio1");
    ((ViewPager) d.find("pager")).setCurrentItem(1); // swiped to the second size
    // settle lets the pager finish moving before the recipient is typed.
    d.settle().type("lookup_contact_msisdn", SIPHO).tap("buttonTransfer");
    says("transfer 100 MB from 0821234567 to 0829876543?");
    d.tap("Yes");
    says("100 MB data was transferred");
    // The recipient's 100 MB lands in a TRFDATA bundle, while the sender's DATA1GO bundle is
    // reduced.
    assertEquals(100, server.bundleRemaining(SIPHO, "TRFDATA"));
    assertEquals(624, server.bundleRemaining(ME, "DATA1GO"));
    // 85.50 minus the R3 fee gives 82.50.
    assertEquals(82.5, server.airtime(ME), 0.001); // the R3 fee
  }

  @Test
  public void exchangeTalkingPointsFromTheOverviewRing() {
    login(ME, "prepaid1");
    ViewPager rings = (ViewPager) d.find("pager");
    FragmentStatePagerAdapter a = (FragmentStatePagerAdapter) rings.getAdapter();
    // The ring is found by its Name argument rather than by its position, so a change in ring
    // order does not break the test.
    int k = 0;
    while (!"Talking Points".equals(a.getItem(k).getArguments().getString("Name"))) k++;
    rings.setCurrentItem(k); // swiped to it, then tapped
    Fragment ring = a.getItem(k);
    d.settle();
    ring.getView().findViewById(R.id.linC1).performClick();
    d.settle();
    assertEquals("You have 1250 talking points.", d.text("textViewDesc"));
    d.tap("talking_points_exchange_now_button");
    says("exchange 500 points for 50MB data ?");
    d.tap("Yes");
    says("You exchanged 500 talking points for 50MB data.");
    // 1250 minus 500 leaves 750, shown after OK and kept on the server.
    assertEquals("You have 750 talking points.", d.tap("OK").text("textViewDesc"));
    assertEquals(750, server.account(ME).get("talkingPoints"));
    assertEquals(50, server.bundleRemaining(ME, "TP_DATA50"));
  }

  @Test
  public void exchangeTwiceOnAScreenOpenedTwice() {
    open("Transactions", "Talking points");
    // The screen is opened a second time on top of the first, and the first exchange is made
    // there.
    d.tap("menu").tap("Transactions").tap("Talking points").tap("talking_points_exchange_now_button").tap("Yes").tap("OK");
    // The size label keeps a trailing space, which is why the confirm text reads "data ?".
    assertEquals("50MB data ", d.text("textViewExchangeSize")); // the first page, as the button reads it
    d.tap("talking_points_exchange_now_button");
    says("exchange 500 points for 50MB data ?");
    d.tap("Yes");
    says("You exchanged 500 talking points for 50MB data.");
    // Two exchanges of 500 from 1250 leave 250.
    assertEquals(250, server.account(ME).get("talkingPoints"));
  }

  @Test
  public void sendFreeSmsNowToAContactAndANumber() {
    open("Transactions", "Free SMS");
    assertEquals("20", d.text("textViewSMSRemaining"));
    // The contact picker's result comes back as a contact URI, which fills the number field.
    d.tap("lookup_contact_image").result(new Intent().setData(Contacts.phone(1))); // +27 82 987 6543
    assertEquals(SIPHO, d.text("lookup_contact_msisdn"));
    // Tapping the image with a number in the field adds that number to the recipients.
    d.tap("lookup_contact_image"); // adds the number to the list
    assertNotNull(d.find("Sipho Mokoena"));
    d.type("lookup_contact_msisdn", "0845556666").type("editTextMessage", "Hello").tap("buttonSend");
    // One message to two recipients uses two of the 20 free SMSs.
    says("Your SMS was sent. You have 18 free SMSs left.");
    d.tap("OK");
    assertEquals("18", d.text("textViewSMSRemaining"));
    // SIPHO is already a recipient, so the sent list below shows the number once for this message.
    d.type("lookup_contact_msisdn", SIPHO).tap("lookup_contact_image"); // listed; the field is left empty
    d.type("editTextMessage", "Bye").tap("buttonSend");
    says("You have 17 free SMSs left.");
    // Each sent entry lists its recipients, then a colon and the text.
    assertEquals("[0829876543,0845556666: Hello, 0829876543: Bye]", server.account(ME).get("sentSms").toString());
  }

  @Test
  public void scheduleFreeSms() {
    open("Transactions", "Free SMS");
    d.type("lookup_contact_msisdn", SIPHO).type("editTextMessage", "Later").tap("btnLater");
    // The wheels are day, hour and minute. 1 picks tomorrow, 10 the hour, and 6 the seventh
    // five-minute step, which is :30.
    wheels(1, 10, 6); // tomorrow 10:30
    String when = d.text("txtWhen");
    assertTrue(when, when.endsWith(" 10:30"));
    d.tap("buttonSend");
    // A scheduled SMS is charged at once, taking 20 to 19.
    says("Your SMS will be sent on " + when + ". You have 19 free SMSs left.");
    assertEquals("[0829876543: Later @ " + when + "]", server.account(ME).get("sentSms").toString());
    d.tap("OK").type("lookup_contact_msisdn", SIPHO).type("editTextMessage", "Now").tap("buttonSend"); // the screen is back on Now
    says("Your SMS was sent. You have 18 free SMSs left.");
    assertEquals("[0829876543: Later @ " + when + ", 0829876543: Now]", server.account(ME).get("sentSms").toString());
  }

  @Test
  public void promotionsGiftsAndTheGiftScreen() {
    open("Services", "Promotions");
    assertEquals("Hello Thandi Mokoena, give a gift to a friend this month!", d.text("promotions_message"));
    d.tap("Gifts I sent");
    assertNotNull(d.find("20 SMSs"));
    // button1 opens the filter wheel; position 1 is data gifts, and none of those were sent.
    d.tap("button1");
    wheels(1); // Data gifts
    assertEquals("You have not sent any gifts.", d.text("promotion_item_no_filter"));
    d.back().tap("Give a gift");
    assertEquals("Give a gift to a friend this month!", d.text("send_promo_message"));
    assertEquals("Give a gift", d.text("buttonSend"));
    // Add puts the picked contact on the gift list.
    d.tap("lookup_contact_image").result(new Intent().setData(Contacts.phone(2))).tap("Add");
    assertNotNull(d.find("Lerato Dlamini"));
    d.tap("buttonSend");
    // The gift uses one of the 20 free SMSs.
    says("Your gift was sent to 0845556666. You have 19 free SMSs left.");
    d.tap("OK").back().tap("Gifts I sent");
    assertNotNull(d.find("Gift SMS"));
    d.tap("menu").tap("Logout").tap("Yes");
    // login returns the driver, so taps chain after it; the receiver must see the same gift.
    login("0845556666", "other1").tap("menu").tap("Services").tap("Promotions").tap("Gifts I received");
    assertNotNull(d.find("Gift SMS"));
  }

  // ---- rules and error paths

  @Test
  public void airtimeTransfersOutsideTheLimitsOrTheBalanceAreRefused() {
    open("Transactions", "Transfer");
    d.type("lookup_contact_msisdn", SIPHO).type("editTextAmount", "600").tap("buttonTransfer");
    // 600 is above the R500 limit and is caught before any confirm step, so the test only taps OK.
    says("Select an amount from R5.00 to R500.00"); // the app's own check, on the server's limits
    d.tap("OK").type("editTextAmount", "100").tap("buttonTransfer").tap("Yes");
    // After Yes the transfer is refused, because R100 exceeds the R85.50 held.
    says("You do not have enough airtime (R 85.50) to transfer R 100.00.");
    d.tap("OK").type("lookup_contact_msisdn", "0831112222").type("editTextAmount", "10").tap("buttonTransfer").tap("Yes");
    // 0831112222 is the contract account, so it is refused as a recipient.
    says("Airtime can only be transferred between prepaid numbers.");
    assertEquals(85.5, server.airtime(ME), 0.001);
  }

  @Test
  public void tooFewTalkingPointsAreRefused() {
    login("0845556666", "other1");
    d.tap("menu").tap("Transactions").tap("Talking points").tap("talking_points_exchange_now_button").tap("Yes");
    // This account holds 40 points, below the 500 needed.
    says("You need 500 talking points for 50MB data; you have 40.");
    assertEquals(40, server.account("0845556666").get("talkingPoints"));
  }

  @Test
  public void smsScheduledLessThanFiveMinutesAheadIsRefused() {
    open("Transactions", "Free SMS");
    d.type("lookup_contact_msisdn", SIPHO).type("editTextMessage", "Soon").tap("btnLater");
    wheels(); // as offered: today, this hour, this five minutes
    d.tap("buttonSend");
    says(d.top().getString(R.string.sms_invalid_time));
    // The refused SMS is not charged, so 20 remain.
    assertEquals(20, server.account(ME).get("smsRemaining"));
  }

  @Test
  public void aLoggedOutUserLogsInAndComesBackToTheTransfer() {
    login(ME, "prepaid1");
    d.tap("menu").tap("Logout").tap("Yes").tap("menu").tap("Transactions").tap("Transfer");
    // The menu entry needs a login, and logging in must return to the transfer screen.
    says(d.top().getString(R.string.err_loggedon));
    d.tap("OK").type("login_password", "prepaid1").tap("login_log_in_button");
    assertEquals("Transfer airtime to", d.text("textView2"));
    // The activity is matched by its simple name because its class is not imported here.
    assertEquals("TransferActivity", d.top().getClass().getSimpleName());
  }
}
