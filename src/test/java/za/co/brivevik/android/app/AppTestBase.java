/*
 * Sets up each Robolectric test around one shared StubServer and a fresh Driver. Before each test
 * the server from Driver.server() is reset and a new Driver is made; after it, the Driver closes
 * its screens. Subclasses reach the app through d and the server's state through server. The two
 * login helpers chain Driver calls to fill in and submit either login screen, and they return the
 * Driver so a test can keep chaining.
 */
package za.co.brivevik.android.app;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import stub.server.StubServer;
import za.co.brivevik.android.app.tools.Driver;
import za.co.brivevik.android.app.tools.DrawnText;
import za.co.brivevik.android.app.tools.ManagedDialogs;

/**
 * Base of the app's tests: the stand-in server runs on 18089 (once per JVM) and is reset before
 * each test; d drives the app as the start does (d.start(); d.tap("Login"); d.type("editTextNumber", ...)).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {DrawnText.class, DrawnText.OnBitmap.class, ManagedDialogs.class})
public abstract class AppTestBase {
  protected StubServer server;
  protected Driver d;

  @Before
  public void setUpDriver() {
    server = Driver.server();
    // The reset runs before the Driver is built, so every test starts from the server's initial
    // accounts whatever an earlier test bought, cancelled or logged out.
    server.reset();
    d = new Driver();
  }

  /** Starts the app and logs in through the login screen. */
  protected Driver login(String number, String password) {
    return d.start().type("login_username", number).type("login_password", password).tap("login_log_in_button");
  }

  /** Opens the older app's login screen (as the old widget's tap does) and logs in there. */
  protected Driver oldLogin(String number, String password) {
    // The old login screen is started directly with an explicit Intent, not reached from the new
    // start screen.
    return d.start(new android.content.Intent(d.app, LoginActivity.class))
        .type("username_edittext", number).type("password_edittext", password).tap("Login");
  }

  @After
  public void closeScreens() {
    d.close();
  }
}
