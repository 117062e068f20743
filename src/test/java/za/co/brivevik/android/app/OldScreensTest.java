/*
 * Runs the older screens, from the old login through HomeActivity to balances, PIN and PUK, web
 * pages and contact details. Tests log in through oldLogin, tap by label, press the hardware menu
 * key to open a popup and read toasts for failures. page checks that the web screen on top really
 * loads an HTML page from the local server and returns its path, and screen prefixes the screen
 * dump with the top class name so one string can be checked. Token handling is checked on the
 * server: logout ends the token, a timeout returns to LoginActivity, and a token the server no
 * longer knows clears the app's token.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The older screens, from the old widget's entry (app/LoginActivity) through HomeActivity. */
public class OldScreensTest extends AppTestBase {

  /** The old widget's tap: app/LoginActivity; then the old login. */
  /** The page the web screen on top loads (path on the stand-in server, which serves it). */
  String page() {
    // The web screen's first content child is taken to be its WebView, and its last loaded URL is
    // the page.
    String url = shadowOf((WebView) ((ViewGroup) d.top().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
      // The \A delimiter reads the whole response as one token, which must contain an html tag.
      assertTrue(in.useDelimiter("\\A").next().contains("<html"));
    } catch (java.io.IOException e) {
      // A failed fetch becomes an AssertionError, so the test fails rather than throwing a checked
      // exception.
      throw new AssertionError(e);
    }
    // The origin is cut off, so tests compare only the path; the URL must start with that origin.
    return url.substring("http://127.0.0.1:18089".length());
  }

  String screen() {
    // With the class name first, startsWith can check which screen is on top.
    return d.top().getClass().getSimpleName() + "\n" + d.screen();
  }

  @Test
  public void oldLoginHomeMenuPopupAndLogout() {
    oldLogin("0821234567", "wrong");
    // A wrong password keeps the login screen and shows the toast, so the password is typed again
    // on it.
    assertEquals("The number or password is incorrect.", ShadowToast.getTextOfLatestToast());
    d.type("password_edittext", "prepaid1");
    d.tap("Login");
    String home = screen();
    // The home screen shows the balance, transfer, PUK and logout, but no My balances entry.
    assertTrue(home, home.startsWith("HomeActivity") && home.contains("\"R 85.50\"") && home.contains("\"Transfer airtime\"")
        && home.contains("\"View PUK\"") && home.contains("\"Logout\"") && !home.contains("\"My balances\""));
    d.tap("Account summary").key(KeyEvent.KEYCODE_MENU); // the hardware menu of a LoggedInActivity
    assertTrue(d.screen().contains("[popup]"));
    // The popup label contains a line break written as \r\n.
    d.tap("My\r\nbalances");
    assertEquals("ViewAccountBalancesMenuActivity", d.top().getClass().getSimpleName());
    d.back();
    // The token is valid on the server until logout ends it.
    String token = MyBrivevikApplication.getInstance().getToken();
    assertTrue(server.isTokenValid(token));
    d.tap("Logout").tap("Yes");
    assertEquals("LoginActivity", d.top().getClass().getSimpleName());
    assertFalse(server.isTokenValid(token));
  }

  @Test
  public void linkedAndUnlinkedNumbersSeeTheirOwnDetails() {
    oldLogin("0834445555", "linked2"); // linked to 0831112222's profile
    // No dialog is open after logging in with a linked number.
    assertNull(d.dialog());
    assertEquals("0834445555", d.text("home_cell_number"));
    assertTrue(d.screen().contains("\"250 MB of 500 MB\""));
    d.tap("Logout").tap("Yes");
    oldLogin("0845556666", "other1");
    assertEquals("0845556666", d.text("home_cell_number"));
    // Another unlinked account sees its own number and bill.
    assertEquals("R 5.00", d.text("home_bill_so_far_value"));
  }

  @Test
  public void accountSummaryAndItsTokenAndTimeoutPaths() {
    oldLogin("0831112222", "contract1");
    d.tap("Account summary");
    String s = screen();
    assertTrue(s, s.contains("\"R 459.99\"") && s.contains("\"Package\"") && s.contains("\"Free minutes remaining\""));
    d.back();
    server.timeOutNext("/rest/extended_account_summary"); // BrivevikDAO.handleTimeoutMessage: TimeoutException
    d.tap("Account summary");
    assertEquals("The service took too long to respond. Please try again.", ShadowToast.getTextOfLatestToast());
    // After the timeout toast, the app returns to LoginActivity.
    assertEquals("LoginActivity", d.top().getClass().getSimpleName());
    d.back();
    server.reset(); // the login token is no longer known: 401, InvalidTokenException
    d.tap("Account summary");
    assertEquals("LoginActivity", d.top().getClass().getSimpleName());
    // The app's token is cleared.
    assertNull(BrivevikApplication.getInstance().getToken());
  }

  @Test
  public void balanceScreens() {
    oldLogin("0821234567", "prepaid1");
    d.tap("View my balances").tap("View airtime balance");
    assertEquals("Airtime balance*: R85.50", d.text("view_airtime_balance_string"));
    d.back().tap("View free minutes balances").tap("Once-off minutes");
    // Minutes are shown as minutes and seconds of the bundle's total.
    assertTrue(d.screen().contains("\"18m 0s of 30m 0s\""));
    d.back().back().tap("View messaging balances").tap("View SMS balances");
    assertTrue(d.screen().contains("\"80 of 100\""));
    d.back().tap("View MMS balances");
    assertTrue(d.screen().contains("\"18 of 20\""));
    d.back().back().tap("View data balances");
    // The data balances intent is kept so its extras can open ViewPurchasedBalancesActivity later.
    Intent data = d.top().getIntent();
    d.tap("View Monthly data balance");
    assertTrue(d.screen().contains("\"380MB of 500MB\""));
    // Back, then the hardware menu on ViewBalancesMenuActivity opens the airtime balance.
    d.back().back().tap("Back").key(KeyEvent.KEYCODE_MENU).tap("View airtime\r\nbalance"); // ViewBalancesMenuActivity
    assertEquals("ViewAirtimeBalanceActivity", d.top().getClass().getSimpleName());
    d.start(new Intent(data).setClass(d.app, ViewPurchasedBalancesActivity.class)); // nothing opens it
    // The screen shows the remaining value on the line after its label.
    assertTrue(d.screen().contains("\"Remaining:\"\n  - TextView \"380MB\""));
  }

  @Test
  public void loginFromAnEntryWithoutANumberGoesHome() {
    // The header extra without a number leads to HomeActivity after login.
    d.start(new Intent(d.app, LoginActivity.class).putExtra("header", "Account summary"))
        .type("username_edittext", "0821234567").type("password_edittext", "prepaid1").tap("Login");
    assertEquals("HomeActivity", d.top().getClass().getSimpleName());
  }

  @Test
  public void smsBalancesOfAnAccountWithoutSmsBundles() {
    oldLogin("0845556666", "other1");
    d.tap("View my balances").tap("View messaging balances").tap("View SMS balances");
    assertEquals("ViewSmsMessagingBalancesActivity", d.top().getClass().getSimpleName());
    // An account with no SMS bundles shows the no-information text.
    assertTrue(d.screen(), d.screen().contains("\"No bundle information available\""));
  }

  @Test
  public void pinAndPuk() {
    oldLogin("0821234567", "prepaid1");
    d.tap("View PUK");
    assertEquals("Your PUK is 16578614", d.text("pik_puk_textview"));
    d.tap("Terms and conditions");
    // The terms link loads its page.
    assertEquals("/mobi/mobile/app/pinandpukapptermsandcondition", page());
    d.back();
    assertEquals("PinAndPukActivity", d.top().getClass().getSimpleName());
    d.start(new Intent(d.app, PukInformationActivity.class));
    // PukInformationActivity is started directly and shows its explanation.
    assertTrue(d.screen().contains("unlocks your SIM card"));
  }

  @Test
  public void webAndContactScreens() {
    d.start(new Intent(d.app, LoginActivity.class)).tap("Register");
    // Register and forgot-password links each load their own page.
    assertEquals("/mobi/mobile/app/appregister", page());
    d.back().tap("Forgot your login details?");
    assertEquals("/mobi/mobile/app/appforgotpassword", page());
    d.back().tap("Terms and conditions");
    assertEquals("WebScreenActivity", d.top().getClass().getSimpleName());
    assertEquals("/mobi/mobile/app/vodacomapptermsandconditions", page());
    d.back().tap("Contact us");
    // Contact us shows the data number and the e-mail address.
    assertEquals("Data queries: 012 345", d.text("contact_us_msg1data"));
    assertEquals("E-mail: customercare@telco.example", d.text("contact_us_msg3data"));
    d.back();
    assertEquals("LoginActivity", d.top().getClass().getSimpleName());
    // Back finished ContactUsActivity, so it is no longer in the stack.
    assertFalse(d.stack.stream().anyMatch(c -> c.get() instanceof ContactUsActivity)); // back closed it
  }
}
