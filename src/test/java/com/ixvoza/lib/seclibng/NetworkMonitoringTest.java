/*
 * Checks that SecLib records HTTP calls from both OkHttp generations as "network" events. The
 * OkHttp 3 client comes from React Native's OkHttpClientProvider after RNSecLib.attachInterceptor;
 * the OkHttp 2 client gets OkHTTPInterceptor added by hand. Each stored event carries the method
 * in event-element and the value of the configured trace-id header in trace-id. Its
 * event-description holds a nested JSON string with endPoint, responseCode and responseTimeinMS.
 */
package com.ixvoza.lib.seclibng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.ixvoza.lib.seclibng.network.OkHTTPInterceptor;
import com.ixvoza.react.android.seclib.RNSecLib;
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
public class NetworkMonitoringTest {

    @Test
    public void okHttp3AndOkHttp2RequestsAreRecordedAsNetworkEvents() throws Exception {
        // The server is only started here; its /settings and /missing paths answer 200 and 404 in
        // the asserts below.
        CollectionServer.start();
        Application app = SecLibTestSupport.freshApp();
        SecLib secLib = SecLib.getInstance();
        secLib.setup(app, SecLib.GCP_TEST);
        secLib.configureNetworkMonitoring(true);
        secLib.setTraceIdKey("x-trace-id");

        RNSecLib.attachInterceptor(app); // React Native's networking then builds its clients with SecLib's factory
        okhttp3.OkHttpClient client3 = OkHttpClientProvider.createClient();
        // execute() runs the call on the test thread, so both calls are complete before the
        // database is read.
        client3.newCall(new okhttp3.Request.Builder().url(CollectionServer.url("/settings"))
                .header("x-trace-id", "t-1").build()).execute().close();
        com.squareup.okhttp.OkHttpClient client2 = new com.squareup.okhttp.OkHttpClient();
        client2.interceptors().add(new OkHTTPInterceptor());
        client2.newCall(new com.squareup.okhttp.Request.Builder().url(CollectionServer.url("/missing")).build())
                .execute().body().close();

        List<SqliteDb.StoredEvent> events = SqliteDb.getInstance(app).getEvents(10);
        // One event per call, in call order: index 0 is the OkHttp 3 request and index 1 the
        // OkHttp 2 one.
        assertEquals(2, events.size());
        JSONObject first = new JSONObject(events.get(0).json);
        assertEquals("network", first.getString("event-type"));
        assertEquals("GET", first.getString("event-element"));
        assertEquals("t-1", first.getString("trace-id"));
        // event-description is itself a JSON string, so it is parsed a second time.
        JSONObject call3 = new JSONObject(first.getString("event-description"));
        assertEquals(CollectionServer.url("/settings"), call3.getString("endPoint"));
        assertEquals(200, call3.getInt("responseCode"));
        // Zero is allowed, as a call to the local stub can finish within the same millisecond.
        assertTrue(call3.getLong("responseTimeinMS") >= 0);
        JSONObject call2 = new JSONObject(new JSONObject(events.get(1).json).getString("event-description"));
        assertEquals(CollectionServer.url("/missing"), call2.getString("endPoint"));
        assertEquals(404, call2.getInt("responseCode"));
        assertTrue(call2.has("responseTimeinMS"));
    }
}
