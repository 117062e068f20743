/*
 * Runs ReplSession.run as a single JUnit request with Robolectric's preinstrumented jars switched
 * off, prints each failure's trace to stderr, and exits with 0 on success or 1 otherwise.
 */
package za.co.brivevik.android.app.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/** The start: mvn -q test-compile exec:java (or build/start.sh); commands on stdin, one a line. */
public class Repl {
  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result r = new JUnitCore().run(Request.method(ReplSession.class, "run"));
    r.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(r.wasSuccessful() ? 0 : 1);
  }
}
