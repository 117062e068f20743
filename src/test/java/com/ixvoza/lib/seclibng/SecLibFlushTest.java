/*
 * Checks the flush path. Events logged through logCustomEvent and logEvent are held in SecLib's
 * database, and flush posts them as one JSON array to the link stored under
 * Config.REL_SUBMIT_EVENTS. The database is emptied only after the server accepts them. When the
 * link leads to a path the stub rejects, the event remains stored across repeated flushes.
 */
package com.ixvoza.lib.seclibng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvoza.lib.seclibng.comms.Config;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.seclib.CollectionServer;

/**
 * Robolectric's Config annotation is written with its full name because comms.Config is imported
 * too.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SecLibFlushTest {

    @Test
    public void flushSendsLoggedEventsToTheCollectionServerAndEmptiesTheDatabase() throws Exception {
        final CollectionServer server = CollectionServer.start();
        server.clear();
        Application app = SecLibTestSupport.freshApp();
        // the link the home document gives for submitting events
        SharedPref.setConfigKeys(app, Config.REL_SUBMIT_EVENTS, CollectionServer.url("/events"));
        final SecLib secLib = SecLib.getInstance();
        secLib.setup(app, SecLib.GCP_TEST);
        // The page name is set before logging, and the first event's page-name below shows it was
        // stamped on the event.
        secLib.setPageName("Dashboard");
        // The fourth argument becomes event-element and the map becomes additional-info, as the
        // asserts on the first array entry show.
        secLib.logCustomEvent("action", "navigation", "tap", "Buy bundle",
                Collections.<String, Object>singletonMap("bundle", "1GB"));
        secLib.logEvent("impression", "in-app view", "view", "Balance", "42", null);
        assertEquals(2, secLib.getEventsCountInDb());

        secLib.flush();

        // await idles the main looper between checks, so any callback the flush posts to the main
        // thread gets to run.
        assertTrue(SecLibTestSupport.await(() -> !server.received("/events").isEmpty() && secLib.getEventsCountInDb() == 0));
        CollectionServer.Received request = server.received("/events").get(0);
        assertEquals("android:" + app.getPackageName(), request.headers.get("x-vf-trace-source"));
        // The body holds both events in the order they were logged: index 0 is the custom event,
        // index 1 the one with value "42".
        JSONArray events = new JSONArray(request.body);
        assertEquals(2, events.length());
        JSONObject first = events.getJSONObject(0);
        assertEquals("Dashboard", first.getString("page-name"));
        assertEquals("Buy bundle", first.getString("event-element"));
        assertEquals("1GB", first.getJSONObject("additional-info").getString("bundle"));
        assertEquals("42", events.getJSONObject(1).getString("event-value"));
    }

    @Test
    public void eventsTheServerRejectsStayInTheDatabase() throws Exception {
        final CollectionServer server = CollectionServer.start();
        server.clear();
        Application app = SecLibTestSupport.freshApp();
        SharedPref.setConfigKeys(app, Config.REL_SUBMIT_EVENTS, CollectionServer.url("/unknown"));
        final SecLib secLib = SecLib.getInstance();
        secLib.setup(app, SecLib.GCP_TEST);
        secLib.logEvent("action", "navigation", "tap", "Top up", "NA", null);

        secLib.flush();
        secLib.flush(); // flushes run one after the other: the second request means the first is done

        // Two received requests show that both flushes sent the event, which therefore survived
        // the first rejection.
        assertTrue(SecLibTestSupport.await(() -> server.received("/unknown").size() == 2));
        assertEquals(1, secLib.getEventsCountInDb());
    }
}
