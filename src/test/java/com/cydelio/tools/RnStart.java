/*
 * Runs RnSession's run method as a single JUnit request with Robolectric's preinstrumented jars
 * turned off, then exits with status 0 if it passed and 1 otherwise.
 */
package com.cydelio.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;

/** The second program's start: the React Native shell (MainApplication, MainActivity) under Robolectric; see README. */
public class RnStart {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        boolean ok = new JUnitCore().run(Request.method(RnSession.class, "run")).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }
}
