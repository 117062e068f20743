/*
 * Checks that a crash on a background thread and an exception logged by hand both end up as JSON
 * posts on the stub collection server. The test resets SecLib's singletons, points the
 * crash-submission link at the stub's /crashes path and runs setup. The worker crash must leave a
 * stored crash; a second setup plus logExceptionEvent must then produce two posts and an empty
 * crash store. The bodies arrive in no fixed order, so they are told apart by
 * metadata.event.is_fatal.
 */
package com.ixvoza.lib.seclibng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ixvoza.lib.seclibng.comms.SharedPref;
import com.ixvoza.lib.seclibng.storage.SqliteDb;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.seclib.CollectionServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReportingTest {

    @Test
    @SuppressWarnings("deprecation")
    public void uncaughtAndLoggedExceptionsReachTheCollectionServer() throws Exception {
        final CollectionServer server = CollectionServer.start();
        server.clear();
        final Application app = SecLibTestSupport.freshApp();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)); // a device always has one
        // Every crash post the test counts must go to the stub's /crashes path, so the
        // crash-submission link is pointed there before setup.
        SharedPref.setConfigKeys(app, "http://a42.ixvoza.com/rels/sec/submit-crash", CollectionServer.url("/crashes"));
        SecLib.getInstance().setup(app, SecLib.GCP_TEST);

        Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); }, "worker");
        crashing.start();
        // join returns only after the thread has died, and the uncaught-exception handler runs on
        // that thread before it ends, so the store can be checked right away.
        crashing.join();
        assertNotNull(SqliteDb.getInstance(app).getCrashes());

        SecLib.getInstance().setup(app, SecLib.GCP_TEST); // the next launch submits the stored crash
        SecLibHelper.logExceptionEvent(new UnsupportedOperationException("handled"));

        // Both conditions are needed: two posts alone would not show that the stored fatal crash
        // was removed after sending.
        assertTrue(SecLibTestSupport.await(() -> server.received("/crashes").size() == 2
                && SqliteDb.getInstance(app).getCrashes() == null));
        List<CollectionServer.Received> crashes = server.received("/crashes");
        assertEquals("android:" + app.getPackageName(), crashes.get(0).headers.get("x-vf-trace-source"));
        JSONObject fatal = null;
        JSONObject handled = null;
        for (CollectionServer.Received r : crashes) {
            JSONObject crash = new JSONObject(r.body);
            if (crash.getJSONObject("metadata").getJSONObject("event").getBoolean("is_fatal")) {
                fatal = crash;
            } else {
                handled = crash;
            }
        }
        assertEquals("java.lang.IllegalStateException", fatal.getJSONObject("exception").getString("name"));
        // The first thread entry of the fatal report is the one that threw, so it carries the name
        // given when the thread was created.
        assertEquals("worker", fatal.getJSONArray("threads").getJSONObject(0).getString("name"));
        assertEquals("java.lang.UnsupportedOperationException", handled.getJSONObject("exception").getString("name"));
    }
}
