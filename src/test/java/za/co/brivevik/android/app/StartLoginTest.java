/*
 * Runs the app from its launcher entry and through the login screens. For each test account it
 * checks which activity ends on top and what the overview shows. The login tests check that values
 * held by the server reach the overview. The logout test finishes every activity and starts the
 * app again to show that the stored number opens the overview.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import za.co.brivevik.android.app.activities.AccountOverview;
import za.co.brivevik.android.app.activities.LoginActivity;
import za.co.brivevik.android.app.activities.LoginOTPActivity;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;
import za.co.brivevik.android.app.tools.Driver;

/** The first start, logging in by password and by one-time PIN, logging out. */
public class StartLoginTest extends AppTestBase {

  /**
   * Compares with equals on the class rather than instanceof, so only that exact activity type
   * passes, not a subclass.
   */
  private void assertTop(Class<?> c) {
    assertEquals(c, d.top().getClass());
  }

  @Test
  public void firstStartShowsSplashThenLoadsMenuThenLogin() {
    // The launch intent is resolved through the package manager as a launcher would, so
    // MainActivity starts and shows its splash.
    d.launch(d.app.getPackageManager().getLaunchIntentForPackage(Driver.PKG));
    assertTrue(((MainActivity) d.top()).isSplashShowing());
    // settle lets the menu load finish; only then does the app move on to login.
    d.settle();
    assertTop(LoginActivity.class);
    List<String> keys = new ArrayList<>(); // the server's logged-out menu, cached with the app's own Login entry
    // The logged-out menu is read from the application object, where it is cached once loaded.
    for (NewMenuOutDTO m : MyBrivevikApplication.getInstance().getNoMsisdnMenuOutDTO().getMenu()) keys.add(m.getMenuKey());
    assertEquals("[account_overview, buy_bundles, outlets, help_me, contact_us, my_vf_apps, login_logout]", keys.toString());
  }

  @Test
  public void passwordLoginShowsTheAccountAsTheServerHoldsIt() {
    d.start().tap("login_log_in_button");
    assertEquals("Please enter your cellphone number.", d.text("message"));
    // Empty fields are reported one at a time: number first, then password.
    d.tap("OK").type("login_username", "0821234567").tap("login_log_in_button");
    assertEquals("Please enter your password.", d.text("message"));
    d.tap("OK").type("login_password", "wrong").tap("login_log_in_button");
    assertEquals("The cellphone number or password you entered is incorrect.", d.text("message"));
    assertTop(LoginActivity.class);
    d.tap("OK").type("login_password", "prepaid1").tap("login_log_in_button");
    assertTop(AccountOverview.class);
    // The three fields are joined with spaces. The data line after it follows from 1104/1024 ≈
    // 1.08 GB left of 1524/1024 ≈ 1.49 GB held.
    assertEquals("Thandi Mokoena 082 123 4567 85.50", d.text("textViewName") + " " + d.text("textViewNumber") + " " + d.text("textViewBillSoFar"));
    // data: 1 GB + 500 MB held, 1104 MB left
    assertEquals("1.08 GB of 1.49 GB", d.text("textViewCentreHeadingTop") + " of " + d.text("textViewCentreHeadingBottom"));
  }

  @Test
  public void contractLoginShowsTheBill() {
    login("0831112222", "contract1");
    assertEquals("Johan van Wyk Current bill 459.99 548 MB", d.text("textViewName") + " " + d.text("textViewBill") + " "
        + d.text("textViewBillSoFar") + " " + d.text("textViewCentreHeadingTop"));
  }

  @Test
  public void oneTimePinLogin() {
    d.start().type("login_username", "0845556666").tap("login_otp");
    assertTop(LoginOTPActivity.class);
    // Index 1 of the server's record for the number is the PIN it issued.
    String pin = server.otp("0845556666")[1];
    // The wrong PIN is chosen so it can never equal the real one: 1111 when the real PIN is 0000,
    // otherwise 0000.
    d.type("login_otp", pin.equals("0000") ? "1111" : "0000").tap("login_login_button");
    assertEquals("The one-time PIN you entered is incorrect.", d.text("message"));
    d.tap("OK").type("login_otp", pin).tap("login_login_button");
    assertTop(AccountOverview.class);
    assertEquals("Lerato Dlamini 5.00", d.text("textViewName") + " " + d.text("textViewBillSoFar"));
  }

  @Test
  public void oneTimePinForAnUnknownNumberShowsTheServersMessageAndKeepsLoginDisabled() {
    d.start().type("login_username", "0860000000").tap("login_otp");
    assertEquals("We could not find a Brivevik number 0860000000.", d.text("message"));
    // A number the server refuses must leave the PIN login button disabled.
    assertFalse(d.top().findViewById(R.id.login_login_button).isEnabled());
  }

  @Test
  public void logoutFromTheMenuThenTheNextStartShowsTheOverview() {
    login("0821234567", "prepaid1");
    d.tap("menu").tap("Logout");
    assertEquals("Are you sure you want to log out?", d.text("message"));
    d.tap("Yes");
    assertTop(LoginActivity.class);
    // Logging out must clear the application's logged-in flag as well as returning to login.
    assertFalse(MyBrivevikApplication.getInstance().isLoggedIn());
    // the app closed, the number stays stored and header injection is on: the next start opens its overview
    for (int k = d.stack.size() - 1; k >= 0; k--) d.stack.get(k).get().finish();
    // settle lets the finished activities go before start launches the app afresh.
    d.settle().start();
    assertTop(AccountOverview.class);
    assertEquals("Thandi Mokoena", d.text("textViewName"));
  }
}
