/*
 * Calls native bridge modules through Js.call, as the JavaScript bundle would, under Robolectric,
 * and checks what each one resolves into a Js.P promise or what it changes on the device. Each
 * call names a module and a method, then passes the arguments with the promise last. Before each
 * test a MainActivity is built and resumed, so modules that touch the current window or start
 * activities have one. The application context is used to inspect shared preferences, the job
 * scheduler, the package manager and the logs. install registers packages by name, so availability
 * checks can go from absent to present within one test, and events a module sends to JavaScript
 * are read back through Js.received.
 */
package com.cydelio;

import static com.cydelio.Js.call;
import static com.cydelio.Js.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.view.WindowManager;

import host.exp.exponent.widget.UsagesWidget;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import stub.keystore.AndroidKeyStoreProvider;
import za.co.brivevik.android.app.R;

/** Each module method called as the JavaScript bundle calls it, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class RnModulesTest {
    /**
     * The resumed activity from start; tests read its window flags and the intents it started.
     */
    private Activity activity;
    private Context app;

    @Before
    public void start() {
        // setup() runs create, start and resume, so modules that need a foreground activity find
        // one, and each test gets a fresh window.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Registers only a PackageInfo carrying the name with the shadow package manager, which is
     * enough for lookups by package name to find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void adobeTargetAnswersTheCampaignCallback() throws Exception {
        Js.P offer = new Js.P();
        // Arguments are the location name, the default content, a JSON parameter string and the
        // promise. The promise resolves to a two-element array with the default content first and
        // the location name second, the reverse of the argument order.
        call("DroidAdobeSdkBridge", "getTargetRequest", "homeBanner", "default-offer", "{\"list\":[{\"key\":\"tier\",\"value\":\"gold\"}]}", offer);
        assertArrayEquals(new Object[] {"default-offer", "homeBanner"}, (Object[]) offer.value());
    }

    @Test
    public void screenshotsArePreventedAndAllowedAgain() throws Exception {
        Js.P prevent = new Js.P(), allow = new Js.P();
        call("AppSwitcherPreventScreenshot", "prevent", prevent);
        assertEquals("Screenshots prevented successfully.", prevent.value());
        // The FLAG_SECURE bit is masked out of the window flags, so other flags on the window do
        // not affect the check.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        call("AppSwitcherPreventScreenshot", "allow", allow);
        assertEquals("Screenshots allowed successfully.", allow.value());
        // The masked value is 0 once allow has cleared the bit that prevent set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void readsAJsonAsset() throws Exception {
        Js.P file = new Js.P();
        // Only a substring of the returned JSON text is checked, so the other keys of the asset
        // and their order do not matter.
        call("NativeAssets", "readJSONFile", "app.config", file);
        assertTrue(((String) file.value()).contains("\"versionCode\":1069"));
    }

    @Test
    public void augmentedRealityNeedsArCoreThenOpensTheSceneViewer() throws Exception {
        Js.P before = new Js.P(), after = new Js.P(), shown = new Js.P();
        // The result is an int, 0 before the com.google.ar.core package is installed and 1 after,
        // so the answer depends on the package manager at the time of each call.
        call("AugmentedReality", "isARAvailable", before);
        assertEquals(0, before.value());
        install("com.google.ar.core");
        call("AugmentedReality", "isARAvailable", after);
        assertEquals(1, after.value());
        // Arguments are the model URL, the mode, the title, a null, a boolean and the promise. In
        // the expected viewer URL below, the model URL is percent-encoded into file, the mode is
        // lowercased to ar_only, the boolean becomes resizable=true, and the null adds no
        // parameter.
        call("AugmentedReality", "showAR", "https://cdn.example/phone.glb", "AR_ONLY", "Phone", null, true, shown);
        assertEquals(true, shown.value());
        // The viewer intent is addressed to the com.google.ar.core package, so only that app can
        // handle it.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.ar.core", viewer.getPackage());
        assertEquals("https://arvr.google.com/scene-viewer/1.0?file=https%3A%2F%2Fcdn.example%2Fphone.glb&resizable=true&mode=ar_only&title=Phone",
                viewer.getData().toString());
    }

    @Test
    public void biometricsSaveThenGetTheSecret() throws Exception {
        // Registers a keystore provider in the test JVM, which has no Android keystore of its own,
        // so the module can create and use its key.
        AndroidKeyStoreProvider.install();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        Js.P enrolled = new Js.P(), saved = new Js.P(), read = new Js.P();
        call("BiometricsModule", "isEnrolled", enrolled);
        assertEquals(true, enrolled.value());
        // The same prompt map of title, cancel text and message is passed to both save and get.
        Object prompt = map("title", "Confirm", "cancelButtonText", "Cancel", "promptMessage", "Touch the sensor");
        call("BiometricsModule", "save", "pin", "4321", prompt, saved);
        // Lets the queued bridge work run, so a prompt session exists before the shadow acts on
        // it.
        Js.idle();
        ShadowBiometricPrompt.failCurrentSessionOnce(); // a finger not recognised: the prompt stays open
        Thread.sleep(200); // the prompt reports on its own thread
        // A finger that is not recognised must leave the promise pending, so the user can try
        // again in the same session.
        assertFalse(saved.settled());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The save resolves to a map whose ok entry is true.
        assertEquals(true, ((Map<?, ?>) saved.value()).get("ok"));
        // Reading back under the same key needs a second successful authentication; the result map
        // holds the secret under the key name, here pin.
        call("BiometricsModule", "get", "pin", prompt, read);
        Js.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("4321", ((Map<?, ?>) read.value()).get("pin"));
    }

    @Test
    public void smsListenerPassesTheRetrievedSmsToJavaScriptUntilStopped() throws Exception {
        // The SMS listener needs the Play services package, so it is registered before start.
        install("com.google.android.gms");
        Js.P started = new Js.P();
        call("SmsListenerModule", "start", started);
        assertEquals(true, started.value());
        // A broadcast with the retriever action and the message extra.
        Intent sms = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "Your code is 123456");
        app.sendBroadcast(sms);
        Js.idle();
        // After stop, the identical second broadcast must not reach JavaScript; the count of 1
        // below proves that only the first one did.
        call("SmsListenerModule", "stop");
        app.sendBroadcast(sms);
        Js.idle();
        assertEquals(1, Js.received().size());
        // Each received entry is an array whose third element holds the emitted arguments: the
        // event name, then the message text.
        assertArrayEquals(new Object[] {"SmsListener", "Your code is 123456"}, (Object[]) Js.received().get(0)[2]);
    }

    @Test
    public void utilitiesTellPlayServicesLogAndCloseTheApp() throws Exception {
        Js.P without = new Js.P(), with = new Js.P();
        // Arguments are two strings and the promise; the result is false with neither package
        // installed and true once com.google.android.gms is.
        call("UtilitiesBridge", "isPlayAvailable", "gms", "hms", without);
        install("com.google.android.gms");
        call("UtilitiesBridge", "isPlayAvailable", "gms", "hms", with);
        assertEquals(false, without.value());
        assertEquals(true, with.value());
        call("UtilitiesBridge", "log", "tag", "hello from js");
        // Only the message of the newest log entry is checked, not its tag.
        assertEquals("hello from js", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg);
        call("UtilitiesBridge", "closeApp");
        // ShadowProcess records the kill of this process id instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void usageWidgetBridgeStoresLoginAndConfigAndClearsThem() throws Exception {
        // loginFromJS takes a map of tokens and device id, then a boolean.
        call("UsageBackgroundTaskBridge", "loginFromJS", map("accessToken", "a1", "refreshToken", "r1", "deviceId", "dev"), true);
        // widgetConfig writes into the same access preferences file as the login.
        call("UsageBackgroundTaskBridge", "widgetConfig", map("msisdn", "27821234567", "baseUrl", "http://127.0.0.1:1",
                "loginStatus", "LOGGED_IN", "appId", "app", "deviceId", "dev", "subscriberType", "CONTRACT",
                "headers", map("X-App", "1")), false);
        SharedPreferences access = app.getSharedPreferences("access", Context.MODE_PRIVATE);
        assertEquals("a1", access.getString("accessToken", null));
        assertEquals("27821234567", access.getString("msisdn", null));
        assertEquals("CONTRACT", access.getString("subscriberType", null));
        // The headers map is stored as JSON text, with its entries wrapped under a NativeMap key.
        assertEquals("{\"NativeMap\":{\"X-App\":\"1\"}}", access.getString("headers", null));
        assertFalse(access.contains("widgetMessages"));
        // A usages widget instance is created first, since refresh is checked through the job it
        // schedules.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(UsagesWidget.class, R.layout.layout_usages_widget_4_x_1_1);
        call("UsageBackgroundTaskBridge", "refresh");
        // Job 51234561 carries UserInteraction set to 1 when the refresh comes from this bridge
        // call.
        assertEquals("a refresh the user asked for", 1, app.getSystemService(JobScheduler.class).getPendingJob(51234561).getExtras().getInt("UserInteraction"));
        Js.P unauthorised = new Js.P();
        // Resolves false, since nothing in this test set the unauthorised flag.
        call("UsageBackgroundTaskBridge", "unAuthorized", unauthorised);
        assertEquals(false, unauthorised.value());
        call("UsageBackgroundTaskBridge", "clearSharedPreferences");
        // clearSharedPreferences removes both tokens from the access file.
        assertFalse(access.contains("accessToken"));
        assertFalse(access.contains("refreshToken"));
    }

    @Test
    public void usageWidgetBridgeLoginForgetsThatTheWidgetWasUnauthorised() throws Exception {
        // The flag lives in a separate accessState file; commit writes it at once, so the module
        // reads true before login.
        app.getSharedPreferences("accessState", Context.MODE_PRIVATE).edit().putBoolean("unauthorised", true).commit();
        // Login must reset that flag, so unAuthorized then resolves false.
        call("UsageBackgroundTaskBridge", "loginFromJS", map("accessToken", "a1", "refreshToken", "r1", "deviceId", "dev"), false);
        Js.P unauthorised = new Js.P();
        call("UsageBackgroundTaskBridge", "unAuthorized", unauthorised);
        assertEquals(false, unauthorised.value());
    }
}
