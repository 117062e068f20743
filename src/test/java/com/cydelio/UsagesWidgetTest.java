/*
 * Drives the home-screen usage widget end to end under Robolectric. Each test starts a local
 * CloudAppServer with one account and lets MainActivity come up. It then calls the
 * UsageBackgroundTaskBridge React methods that JavaScript would call, widgetConfig first and
 * loginFromJS second. Finally it places a UsagesWidget on the shadow AppWidgetManager and runs the
 * scheduled job, so the widget fetches and draws the balances. Assertions read the widget's views
 * by id name through Home.text, and the same View stays valid across later job runs. The server
 * field is created in loggedInWidget and stopped by the @After method, so every test goes through
 * loggedInWidget first.
 */
package com.cydelio;

import static com.cydelio.Js.call;
import static com.cydelio.Js.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import host.exp.exponent.widget.UsageBroadcastReceiver;
import host.exp.exponent.widget.UsagesWidget;
import host.exp.exponent.widget.WidgetService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import stub.cloudapp.CloudAppServer;
import za.co.brivevik.android.app.R;

@RunWith(RobolectricTestRunner.class)
public class UsagesWidgetTest {
    /**
     * Created per test by loggedInWidget; the test body also uses it to log in more numbers and to
     * read balanceRequests.
     */
    private CloudAppServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** JavaScript logs the number in and configures the widget; then the widget is added and refreshes. */
    private View loggedInWidget(String subscriberType, boolean endSessions) throws Exception {
        // The port given is 0, and the address reaches the app only through baseUrl(), so nothing
        // here depends on a fixed port.
        server = new CloudAppServer(0);
        CloudAppServer.Account account = new CloudAppServer.Account();
        account.subscriberType = subscriberType;
        // These strings come back on the widget as they are, except sms, which is shown as "20
        // sms"; the bill is shown only for CONTRACT.
        account.airtime = "R12.50"; account.data = "1.5 GB"; account.minutes = "30 mins"; account.sms = "20"; account.bill = "R450.00";
        server.accounts.put("27821234567", account);
        Robolectric.buildActivity(MainActivity.class).setup();
        // login returns the access token at index 0 and the refresh token at index 1; loginFromJS
        // takes both.
        String[] tokens = server.login("27821234567");
        call("UsageBackgroundTaskBridge", "widgetConfig", map("msisdn", "27821234567", "baseUrl", server.baseUrl(),
                "loginStatus", "LOGGED_IN", "appId", "app", "deviceId", "dev1", "subscriberType", subscriberType), false);
        call("UsageBackgroundTaskBridge", "loginFromJS", map("accessToken", tokens[0], "refreshToken", tokens[1], "deviceId", "dev1"), true);
        // With endSessions the server drops the sessions after login, so the widget's first fetch
        // has to renew with the refresh token.
        if (endSessions) server.endSessions();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Places one instance of the provider with the 4x1 layout whose view ids the tests read,
        // and returns its id.
        int id = home.createWidget(UsagesWidget.class, R.layout.layout_usages_widget_4_x_1_1);
        // Runs the job with this id, the same id RnSession's widget command runs; it fetches the
        // balances and redraws the widget.
        Home.runJob(51234561);
        return home.getViewFor(id);
    }

    @Test
    public void anEndedSessionIsRenewedWithTheRefreshToken() throws Exception {
        // PREPAID, so airtime shows but the bill-so-far value stays empty.
        View widget = loggedInWidget("PREPAID", true);
        assertEquals("R12.50", Home.text(widget, "label_1_value"));
        assertEquals(null, Home.text(widget, "bill_so_far_value"));
        // The "access" preferences now hold the second refresh token the server issued for this
        // number, which proves the renewal happened.
        String renewed = RuntimeEnvironment.getApplication().getSharedPreferences("access", 0).getString("refreshToken", null);
        assertEquals("refresh-2-27821234567", renewed);
    }

    @Test
    public void aNumberTheServerDoesNotKnowHidesThePreviousNumbersBalances() throws Exception {
        View widget = loggedInWidget("CONTRACT", false);
        // A second number the server has no account for is logged in and the widget is
        // reconfigured for it, in the reverse order to loggedInWidget.
        String[] tokens = server.login("27831112222");
        call("UsageBackgroundTaskBridge", "loginFromJS", map("accessToken", tokens[0], "refreshToken", tokens[1], "deviceId", "dev1"), true);
        call("UsageBackgroundTaskBridge", "widgetConfig", map("msisdn", "27831112222", "baseUrl", server.baseUrl(),
                "loginStatus", "LOGGED_IN", "appId", "app", "deviceId", "dev1", "subscriberType", "CONTRACT"), true);
        Home.runJob(51234561);
        // After the job, none of the first number's balances may remain.
        assertEquals(null, Home.text(widget, "label_1_value"));
        assertEquals(null, Home.text(widget, "bill_so_far_value"));
    }

    @Test
    public void showsTheBalancesOfTheNumberLoggedInFromJavaScript() throws Exception {
        View widget = loggedInWidget("CONTRACT", false);
        assertEquals("0821234567", Home.text(widget, "msisdn"));
        assertEquals("R12.50", Home.text(widget, "label_1_value"));
        assertEquals("1.5 GB", Home.text(widget, "label_2_value"));
        assertEquals("30 mins", Home.text(widget, "label_3_value"));
        assertEquals("20 sms", Home.text(widget, "label_4_value"));
        assertEquals("R450.00", Home.text(widget, "bill_so_far_value"));
        assertTrue(Home.text(widget, "infoText").startsWith("Last Refresh: "));
        // One request so far: the single job run inside loggedInWidget.
        assertEquals(1, server.balanceRequests.get());

        // Js.idle lets the click's work finish; the job then runs again, yet the request count
        // stays at 1.
        widget.findViewById(R.id.main_refresh).performClick();
        Js.idle();
        Home.runJob(51234561);
        assertEquals("a tap within 15 s of the last fetch only shows the spinner", 1, server.balanceRequests.get());
        // Tapping the balances opens MainActivity with a deep link whose percent-encoded JSON
        // marks the widget as origin.
        widget.findViewById(R.id.balances_layout).performClick();
        Js.idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("host.exp.exponent.MainActivity", open.getComponent().getClassName());
        assertEquals("mycarrierapp://home/%7B%22origin%22%3A%22widget%22%7D", open.getDataString());
        // no widget view sends BUY; the receiver opens the buy link the balances brought
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BUY").setClass(RuntimeEnvironment.getApplication(), UsageBroadcastReceiver.class));
        Js.idle();
        assertEquals("mycarrierapp://bundle/buy/selectBundle/%7B%7D", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTheCachedBalancesStayAndTheWidgetSaysItCantRefresh() throws Exception {
        View widget = loggedInWidget("CONTRACT", false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clearing the "debounceUpdate" preferences keeps the 15 s guard shown in the test above
        // from skipping this run, so the run really tries and fails.
        RuntimeEnvironment.getApplication().getSharedPreferences("debounceUpdate", 0).edit().clear().commit();
        Home.runJob(51234561);
        // The cached airtime stays on screen while the info line reports the failure.
        assertEquals("R12.50", Home.text(widget, "label_1_value"));
        assertTrue(Home.text(widget, "infoText").startsWith("Failed,   Last Refresh: "));
    }

    @Test
    public void showsTheBalancesOnAOneCoreDevice() throws Exception {
        // cpuCount is a static field read by reflection. The finally block restores the saved
        // value so later tests in the same JVM see the real count.
        int cores = ReflectionHelpers.getStaticField(WidgetService.class, "cpuCount");
        ReflectionHelpers.setStaticField(WidgetService.class, "cpuCount", 1);
        try {
            View widget = loggedInWidget("PREPAID", false);
            assertEquals("R12.50", Home.text(widget, "label_1_value"));
        } finally {
            ReflectionHelpers.setStaticField(WidgetService.class, "cpuCount", cores);
        }
    }
}
