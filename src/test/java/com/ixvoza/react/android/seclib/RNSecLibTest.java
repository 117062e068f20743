/*
 * Drives the RNSecLib native module the way JavaScript would, through a CatalystInstance built
 * around it: setup, user id, page name, two logged events, promise-based reads of the event count
 * and user id, then flush. The flush result comes back as an emit call recorded by the bridge,
 * carrying a FlushEvent map with the response code and flushed-event count. The stub server's
 * /events request shows that the user id and extra map were stamped on the events.
 */
package com.ixvoza.react.android.seclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.ixvoza.lib.seclibng.SecLibTestSupport;
import com.ixvoza.lib.seclibng.comms.Config;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.seclib.CollectionServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class RNSecLibTest {

    /** A JavaScript promise. */
    static final class P implements Promise {
        /**
         * Holds whatever resolve received; reject throws, so any rejected call fails the test at
         * once.
         */
        Object value;

        @Override public void resolve(Object v) { value = v; }
        @Override public void reject(String code, String message) { throw new AssertionError(code + ": " + message); }
    }

    @Test
    public void javaScriptSetsUpLogsAndFlushesThroughTheBridge() throws Exception {
        final CollectionServer server = CollectionServer.start();
        server.clear();
        Application app = SecLibTestSupport.freshApp();
        SharedPref.setConfigKeys(app, Config.REL_SUBMIT_EVENTS, CollectionServer.url("/events"));
        ReactApplicationContext context = new ReactApplicationContext(app);
        final CatalystInstance bridge = new CatalystInstance(Collections.singletonList(new RNSecLib(context)));
        // Ties the context to the bridge, whose recorded JavaScript calls are read after the
        // flush.
        context.initializeWithInstance(bridge);
        RNSecLib js = (RNSecLib) bridge.getNativeModule("RNSecLib");

        js.setup("GCP_PRE", true);
        js.setUserId("27820000001");
        js.setPageName("Home");
        WritableNativeMap extra = new WritableNativeMap();
        extra.putString("plan", "prepaid");
        js.logEvent("impression", "in-app view", "view", "Balance", "NA", extra);
        js.logCustomEvent("action", "navigation", "tap", "Recharge", new WritableNativeMap());
        P count = new P();
        P user = new P();
        // Both promises are read straight after the calls, so they must resolve before returning.
        js.getEventsCountInDb(count);
        js.getUserId(user);
        assertEquals(2, count.value);
        assertEquals("27820000001", user.value);

        js.flush();

        assertTrue(SecLibTestSupport.await(() -> !bridge.getJsCalls().isEmpty()));
        // Each recorded call is an array whose index 1 is the method name and index 2 its argument
        // array: event name, then the data map.
        Object[] emitted = bridge.getJsCalls().get(0);
        assertEquals("emit", emitted[1]);
        Object[] args = (Object[]) emitted[2];
        assertEquals("FlushEvent", args[0]);
        Map<String, Object> flush = ((WritableNativeMap) args[1]).toHashMap();
        assertEquals(200, flush.get("responseCode"));
        // Two, the same count getEventsCountInDb gave before the flush.
        assertEquals(2, flush.get("totalFlushedEvent"));
        JSONObject first = new JSONArray(server.received("/events").get(0).body).getJSONObject(0);
        // The user id was set before logging, so it is stamped on each posted event.
        assertEquals("27820000001", first.getString("user-id"));
        assertEquals("prepaid", first.getJSONObject("additional-info").getString("plan"));
    }
}
