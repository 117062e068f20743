/*
 * Exercises the bundle and airtime purchase wizard end to end, then checks both what the screens
 * show and what the server holds. Each test logs in, walks the wizard through buy(), and also
 * card() when paying by card, then taps buttonBuy and reads the resulting dialog. bundleRemaining
 * and airtime on the server show what the purchase changed. -1 is expected where no bundle should
 * have been added.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage5;
import za.co.brivevik.android.app.activities.BuyBundlesAirtimeActivityPage3;

/** Buying bundles and airtime, cancelling a bundle, purchase history. */
public class BundlesTest extends AppTestBase {

  /** From the menu through the buy wizard: recipient, then swipes on the option, type, size and payment pagers. */
  void buy(String number, int option, int type, int size, int pay) {
    // Each swipe index picks a page of that pager before the next buttonProceed. A null number
    // leaves the recipient field untouched, so the purchase is for the logged-in number.
    d.tap("menu").tap("Buy bundles");
    if (number != null) d.type("lookup_contact_msisdn", number);
    d.tap("buttonProceed").swipe("pager", option).tap("buttonProceed").swipe("pager", type).tap("buttonProceed")
        .swipe("pager", size).tap("buttonProceed").swipe("pager", pay).tap("buttonProceed");
  }

  /** On the payment summary: picks the first saved card, types the CVV and picks an expiry date. */
  void card() {
    d.tap("payment_summary_choose_cc").tap("OK").type("payment_summary_credit_card_cvv", "123")
        .tap("payment_summary_choose_expiry").tap("OK");
  }

  void assertMessage(String part) {
    // The whole message is the assertion's failure text, so a mismatch shows what the dialog
    // actually said.
    assertTrue(d.text("message"), d.text("message").contains(part));
  }

  @Test
  public void buyForOwnNumberOnTheBill() {
    login("0831112222", "contract1");
    buy(null, 0, 0, 0, 0); // Data (contract numbers get no airtime option), once-off, 100MB for R29, add to bill
    d.tap("buttonBuy");
    assertMessage("100MB once-off data for 0831112222 was successful");
    d.tap("OK");
    // The old screens show R 459.99 for this contract number; adding the R29 bundle to the bill
    // gives 488.99.
    assertEquals("488.99", d.text("textViewBillSoFar"));
  }

  @Test
  public void buyForAnotherNumberFromAirtime() {
    login("0821234567", "prepaid1");
    long before = server.bundleRemaining("0829876543", "DATA100O");
    buy("0829876543", 1, 0, 0, 0); // Data, once-off, 100MB, deduct from airtime
    d.tap("buttonBuy");
    assertMessage("for 0829876543 was successful");
    d.tap("OK");
    // Airtime pays: 85.50 minus R29 leaves 56.50. The 100MB lands on the recipient's number, not
    // the payer's.
    assertEquals("56.50", d.text("textViewBillSoFar"));
    assertEquals(before + 100, server.bundleRemaining("0829876543", "DATA100O"));
  }

  @Test
  public void buyFromAirtimeRefusedWhenShort() {
    login("0845556666", "other1");
    buy(null, 1, 0, 0, 0);
    d.tap("buttonBuy");
    assertMessage("You do not have enough airtime (R 5.00)");
    d.tap("OK");
    // A refusal keeps the user on the payment page, adds no bundle and leaves the R5 airtime
    // untouched.
    assertTrue(d.top() instanceof BuyBundlesActivityPage5);
    assertEquals(-1, server.bundleRemaining("0845556666", "DATA100O"));
    assertEquals(5.0, server.airtime("0845556666"), 0.001);
  }

  @Test
  public void buyByCard() {
    login("0821234567", "prepaid1");
    buy(null, 1, 0, 0, 1); // pay by card
    card();
    // Until this flag is set the card payment counts as unpaid, as unpaidCardPaymentBuysNothing
    // shows. It must be set before buttonBuy.
    server.setCardPaymentsPaid(true);
    d.tap("buttonBuy");
    assertMessage("successful");
    d.tap("OK");
    // Paying by card leaves airtime at 85.50, and the bundle goes to the payer's own number.
    assertEquals("85.50", d.text("textViewBillSoFar"));
    assertEquals(100, server.bundleRemaining("0821234567", "DATA100O"));
  }

  @Test
  public void buyAirtimeByCard() {
    login("0821234567", "prepaid1");
    d.tap("menu").tap("Buy bundles").tap("buttonProceed").tap("buttonProceed"); // the first option: airtime
    d.type("editTextAmount", "50").tap("buttonProceed");
    card();
    server.setCardPaymentsPaid(true);
    d.tap("buttonBuy");
    assertMessage("R50 airtime for 0821234567 was successful");
    d.tap("OK");
    // 85.50 plus the R50 bought gives 135.50.
    assertEquals("135.50", d.text("textViewBillSoFar"));
  }

  @Test
  public void cancelActiveBundle() {
    login("0821234567", "prepaid1");
    d.tap("menu").tap("Transactions").tap("Manage bundles");
    d.tap("Data").tap("toggleButtonActive").tap("Deactivate"); // the first one: 1GB once-off data
    assertMessage("1GB once-off data has been cancelled");
    d.tap("OK").tap("menu").tap("Account overview").tap("btnRefresh");
    // Once the once-off bundle is cancelled, only what the monthly bundle has left is shown; the
    // old screens read the same 380MB of 500MB.
    assertEquals("380 MB", d.text("textViewCentreHeadingTop")); // left: the 500MB monthly bundle
  }

  @Test
  public void purchaseHistoryShowsOrders() {
    login("0821234567", "prepaid1");
    buy("0829876543", 1, 0, 0, 0);
    d.tap("buttonBuy").tap("OK");
    d.tap("menu").tap("My account").tap("Purchase history");
    // The order list is read straight after the one purchase in this test, so its first row is
    // that order.
    assertEquals("ORD1001", d.text("textViewTopRight"));
    assertEquals("SUCCESSFUL", d.text("textViewBottomRight"));
    d.tap("ORD1001");
    assertEquals("100MB once-off data for 0829876543", d.text("textView1b"));
    assertEquals("Deduct from airtime", d.text("textView3b"));
  }

  // ---- rules and error paths ----

  @Test
  public void airtimeOutsideLimitsRefused() {
    login("0821234567", "prepaid1");
    d.tap("menu").tap("Buy bundles").tap("buttonProceed").tap("buttonProceed");
    // Both ends of the range are refused: 9.99 is just under R10 and 1001 just over R1000. After
    // OK the user stays on the amount page, so the next amount can be typed into the same field.
    for (String amount : new String[] {"9.99", "1001"}) {
      d.type("editTextAmount", amount).tap("buttonProceed");
      assertEquals("Please enter an amount between R10 and R1000", d.text("message"));
      d.tap("OK");
      assertTrue(d.top() instanceof BuyBundlesAirtimeActivityPage3);
    }
  }

  @Test
  public void unpaidCardPaymentBuysNothing() {
    login("0821234567", "prepaid1");
    buy(null, 1, 0, 0, 1);
    card();
    d.tap("buttonBuy");
    assertMessage("Your card payment was not completed");
    assertEquals(-1, server.bundleRemaining("0821234567", "DATA100O"));
  }

  @Test
  public void monthlyBundleHeldAlreadyRefusedAtTheSummary() {
    login("0821234567", "prepaid1");
    // The refusal comes at the summary, before buttonBuy, so this test never taps buttonBuy.
    buy(null, 1, 1, 0, 0); // Data, monthly, 500MB: the number has it already
    assertMessage("already has the monthly bundle 500MB monthly data");
    d.tap("OK");
    assertTrue(d.top() instanceof BuyBundlesActivityPage5);
  }
}
