/*
 * Drives the services, notification, settings, push, voice and youth screens through the shared
 * driver d, and checks both what the screens show and what the test server stores. Each test logs
 * in first, except the voice refusal, then walks the menu with open and reads dialog text with
 * message. Server state is read back through server.account, whose values are untyped, so
 * collections are cast before membership checks. The push, voice and youth tests also read the
 * push library, the recorder shadow and local youth storage.
 */
package za.co.brivevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Checkable;
import com.google.android.gcm.GCMRegistrar;
import java.util.Collection;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import za.co.brivevik.android.app.activities.AccountOverview;
import za.co.brivevik.android.app.activities.GCMDialogActivity;
import za.co.brivevik.android.app.activities.LoginActivity;
import za.co.brivevik.android.app.controls.YouthUsers;

/** Value-added services, notification inbox, settings, push messages, voice login, youth. */
public class ServicesSettingsTest extends AppTestBase {

  /**
   * Every path starts from the menu button. For example, open("Services", "Notifications") taps
   * menu, then Services, then Notifications, in that order; with no entries it only opens the
   * menu.
   */
  private void open(String... entries) {
    d.tap("menu");
    for (String e : entries) d.tap(e);
  }

  /**
   * Dialogs put their body in the view with id message, so this is only meaningful while a dialog
   * is on top.
   */
  private String message() {
    return d.text("message");
  }

  @Test
  public void activatingAndDeactivatingServicesChangesServerAndLists() {
    login("0821234567", "prepaid1");
    open("Services", "My services");
    // Sport scores comes from the available list, so activating it must move it to the active list
    // and add its server code SPORT to the account.
    d.tap("Content services").tap("Available services").tap("Sport scores").tap("Activate");
    assertEquals("Are you sure you want to activate Sport scores for R7.50?", message());
    d.tap("Yes");
    assertEquals("Sport scores has been activated.", message());
    d.tap("OK").tap("My active services");
    assertNotNull(d.find("Sport scores"));
    // The account map holds services as an untyped value, hence the cast to Collection before
    // contains.
    assertTrue(((Collection<?>) server.account("0821234567").get("services")).contains("SPORT"));

    d.tap("toggleButtonActive"); // Daily news alerts, the first active service
    assertEquals("Are you sure you want to deactivate Daily news alerts?", message());
    d.tap("Yes");
    assertEquals("Daily news alerts has been deactivated.", message());
    d.tap("OK").tap("Available services");
    assertNotNull(d.find("Daily news alerts"));
    // Deactivation must both relist the service as available and drop NEWS from the server's set.
    assertFalse(((Collection<?>) server.account("0821234567").get("services")).contains("NEWS"));
  }

  @Test
  public void notificationInboxListsTheMessages() {
    // The added message sits beside the bill notice the account already has, so both must be
    // listed.
    server.addNotification("0831112222", "Your upgrade is ready.");
    login("0831112222", "contract1");
    open("Services", "Notifications");
    assertNotNull(d.find("Your notifications"));
    assertNotNull(d.find("Your bill of R459.99 is ready."));
    assertNotNull(d.find("Your upgrade is ready."));
  }

  @Test
  public void emptyInboxSaysSo() {
    login("0845556666", "other1");
    open("Services", "Notifications");
    assertNotNull(d.find("You have no notifications."));
    // The heading is checked absent so that a screen showing both the heading and the empty text
    // cannot pass.
    assertNull(d.find("Your notifications"));
  }

  @Test
  public void settingsSavePushAutoLoginAndTheme() {
    login("0821234567", "prepaid1");
    open("Settings");
    // toggleButton1 is the push switch; opting in must send the server the same id the push
    // library holds.
    d.tap("toggleButton1");
    assertEquals("OPT_IN", server.account("0821234567").get("pushStatus"));
    assertEquals(GCMRegistrar.getRegistrationId(d.app), server.account("0821234567").get("pushId"));
    d.tap("toggleButton1");
    assertEquals("OPT_OUT", server.account("0821234567").get("pushStatus"));
    assertEquals("", GCMRegistrar.getRegistrationId(d.app));

    d.tap("toggleButton3").back(); // a new theme: the app goes home to apply it
    // Switching theme records the number as youth in local storage, which a fresh YouthUsers reads
    // back.
    assertTrue(new YouthUsers(d.app).isYouth("0821234567"));
    assertTrue(d.top() instanceof AccountOverview);

    open("Settings");
    // Turning auto login off needs a Continue confirmation before the server and the local flag
    // change.
    d.tap("toggleButton2").tap("Continue"); // auto login off: the session ends
    assertEquals(false, server.account("0821234567").get("injectionEnabled"));
    // The local flag key is the number followed by _injection. Because the default passed here is
    // true, a missing key would fail the check, so the app must have written false.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(d.app).getBoolean("0821234567_injection", true));
    assertTrue(d.top() instanceof LoginActivity);
  }

  @Test
  public void failedAutoLoginUpdateRevertsTheToggleAndAsksAgainNextTime() {
    login("0821234567", "prepaid1");
    open("Settings");
    // Only the next call to the settings update endpoint times out.
    server.timeOutNext("/rest/device_settings_update");
    d.tap("toggleButton2").tap("Continue");
    assertEquals(d.app.getString(R.string.err_unknown), message());
    d.tap("OK");
    // After OK the switch must read checked again, since the update never reached the server; a
    // second tap then meets the need_login message.
    assertTrue(((Checkable) d.find("toggleButton2")).isChecked());
    d.tap("toggleButton2");
    assertEquals(d.app.getString(R.string.need_login), message());
  }

  @Test
  public void pushMessageShowsNotificationThatOpensTheApp() {
    login("0821234567", "prepaid1");
    open("Settings");
    // The push payload is a key=value string, and the Message value becomes the notification text.
    d.push("Message=Your data bundle is almost used up.");
    // d.screen dumps each view as id, class and quoted text, so the notification is matched by
    // that exact line.
    assertTrue(d.screen().contains("notification_messages TextView \"Your data bundle is almost used up.\""));
    d.tap("Your data bundle is almost used up."); // opens MainActivity, which goes home
    assertTrue(d.top() instanceof AccountOverview);
    // Tapping the notification must clear the task, leaving only MainActivity and the overview it
    // opens on the stack.
    assertTrue(d.stack.size() == 2 && d.stack.get(0).get() instanceof MainActivity); // the task was cleared
  }

  @Test
  public void pushRegistrationRefusedOpensDialog() {
    login("0821234567", "prepaid1");
    // Resetting the server drops its sessions, so the app's registration call is refused and the
    // dialog asking for a login must appear.
    server.reset(); // the session ends on the server
    GCMRegistrar.register(d.app, "123456789012"); // the push service hands the app a new id
    // settle runs the pending registration callback and the server reply before the top activity
    // is checked.
    d.settle();
    assertTrue(d.top() instanceof GCMDialogActivity);
    assertEquals("Please login to the My Brivevik application to continue.", message());
    d.tap("Ok");
    assertFalse(d.top() instanceof GCMDialogActivity);
  }

  @Test
  public void registerVoiceThenLogInByVoice() throws Exception {
    login("0845556666", "other1");
    open("Services", "Voice login");
    d.tap("Start");
    // Enrolment takes six recordings, each a 300 ms hold on linRegister.
    for (int i = 0; i < 6; i++) d.hold("linRegister", 300);
    assertEquals("Your voice has successfully been registered as your password.", message());
    assertEquals(true, server.account("0845556666").get("voiceEnrolled"));
    d.tap("OK");

    open("Logout");
    d.tap("Yes");
    d.type("login_username", "0845556666");
    // Voice login needs only the typed number and one 300 ms hold, with no password.
    d.tap("login_voice_bio_login").hold("imageViewRecordLogin", 300);
    assertTrue(d.top() instanceof AccountOverview);
  }

  @Test
  public void silentRecordingsDoNotEnrol() throws Exception {
    // The shadowed recorder returns zero bytes on every read after a short sleep, so every sample
    // is silence.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
        try { Thread.sleep(20); } catch (InterruptedException e) { } // a microphone that hears nothing
        return 0;
      }
    });
    login("0845556666", "other1");
    open("Services", "Voice login");
    d.tap("Start");
    for (int i = 0; i < 6; i++) d.hold("linRegister", 100);
    assertEquals("Unable to register your voice as your password. Please try again.", message());
    // The server must keep voiceEnrolled false, and after OK textView5 reads 1.
    assertEquals(false, server.account("0845556666").get("voiceEnrolled"));
    d.tap("OK");
    assertEquals("1", d.text("textView5"));
  }

  @Test
  public void voiceLoginRefusedForNumberNotEnrolled() throws Exception {
    // No login here, so start opens the login screen directly.
    d.start();
    d.type("login_username", "0831112222");
    d.tap("login_voice_bio_login").hold("imageViewRecordLogin", 300);
    assertEquals("The number 0831112222 is not registered for voice login.", message());
    assertTrue(d.top() instanceof LoginActivity);
  }

  @Test
  public void validIdNumberSwitchesYouthModeOn() {
    login("0821234567", "prepaid1");
    open("NXT LVL", "Register");
    // The two tests' ID numbers differ only in their last digit, so this one must pass the app's
    // check-digit test and the other must fail it.
    d.type("editText1", "8001015009087").tap("buttonProceed");
    assertEquals("You are registered.", message());
    assertTrue(new YouthUsers(d.app).isYouth("0821234567"));
    d.tap("OK");
    assertTrue(d.top() instanceof AccountOverview);
  }

  @Test
  public void idNumberWithWrongCheckDigitIsRefused() {
    login("0821234567", "prepaid1");
    open("NXT LVL", "Register");
    d.type("editText1", "8001015009088").tap("buttonProceed");
    assertEquals("Please enter a valid ID number.", message());
    // A refused number must leave the youth flag off.
    assertFalse(new YouthUsers(d.app).isYouth("0821234567"));
  }
}
