/*
 * Under Robolectric, with native graphics, a paused looper and the text, on-bitmap and dialog
 * shadows, this starts a Driver and prints its first screen. It then passes each stdin line to
 * Driver.command until that returns false or input ends.
 */
package za.co.brivevik.android.app.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The start's session under Robolectric (run by Repl; its name keeps surefire away). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {DrawnText.class, DrawnText.OnBitmap.class, ManagedDialogs.class})
public class ReplSession {
  @Test
  public void run() throws Exception {
    Driver.server();
    Driver d = new Driver();
    d.start();
    System.out.print(d.screen());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      if (System.console() == null) System.out.println("> " + line); // echoed when piped in
      // An exception from one command is printed and the loop reads the next line, so a bad
      // command does not end the session; only a false return or end of input does.
      try {
        if (!d.command(line)) break;
      } catch (Exception e) {
        System.out.println("error: " + e);
      }
    }
  }
}
