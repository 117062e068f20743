/*
 * Runs an interactive session from stdin. The single run() test starts the local cloud-app,
 * collection and payment servers and the app's MainActivity under Robolectric. It then reads one
 * command per line and acts as the JavaScript bundle, the home screen, the user or the host app
 * would. Native module calls go through call(), which reflects over @ReactMethod methods, builds
 * parameters from a JSON array and prints the settled promise or callback. A call still waiting on
 * a biometric prompt is kept in the static prompted field until a finger command settles it.
 * Commands the loop does not know go to Driver, whose false return ends the loop as quit does.
 */
package com.cydelio.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;

import com.cydelio.Home;
import com.cydelio.Js;
import com.cydelio.MainActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.ixvoza.lib.seclibng.comms.Config;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import host.exp.exponent.widget.UsagesWidget;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import stub.cloudapp.CloudAppServer;
import stub.keystore.AndroidKeyStoreProvider;
import stub.seclib.CollectionServer;
import stub.wallet.PaymentServer;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.tools.Driver;

/** Reads commands from stdin and plays the JavaScript bundle's part (run by RnStart, not by surefire). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RnSession {
    /** A promise waiting for the shown biometric prompt, settled by `finger`. */
    private static Js.P prompted;

    @Test
    public void run() throws Exception {
        AndroidKeyStoreProvider.install();
        // Integer.getInteger reads the cloudapp.port system property and falls back to 18090 when
        // it is absent or not a number.
        CloudAppServer server = new CloudAppServer(Integer.getInteger("cloudapp.port", 18090));
        CloudAppServer.Account demo = new CloudAppServer.Account();
        demo.airtime = "R25.00"; demo.data = "2 GB"; demo.minutes = "45 mins"; demo.sms = "30"; demo.bill = "R399.00";
        server.accounts.put("27821234567", demo);
        CollectionServer collection = CollectionServer.start();
        // Points the event and crash submission links at the collection server's /events and
        // /crashes paths, which the collected command reads back.
        SharedPref.setConfigKeys(RuntimeEnvironment.getApplication(), Config.REL_SUBMIT_EVENTS, CollectionServer.url("/events"));
        SharedPref.setConfigKeys(RuntimeEnvironment.getApplication(), "http://a42.ixvoza.com/rels/sec/submit-crash", CollectionServer.url("/crashes"));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)); // a device always has one
        PaymentServer wallet = PaymentServer.start(PaymentServer.DEFAULT_PORT);
        wallet.printSms(System.out);
        // as installed on a device: signed, with the permissions the wallet library asks for granted
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("3082")};
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Driver d = new Driver(); // runs the activities modules start; the main start's screen commands
        d.start(new Intent(app, MainActivity.class));
        // Holds the screen started by the open command until it is seen finishing after some
        // command line and its result is printed.
        Activity opened = null;
        System.out.println("React Native shell started (component \"main\"); cloud-app stand-in at " + server.baseUrl()
                + ", SecLib's collection stand-in at " + CollectionServer.url("") + ", payment stand-in at 127.0.0.1:" + PaymentServer.DEFAULT_PORT + ". Commands:\n"
                + "  modules | call MODULE METHOD [JSON args array] | events | login MSISDN | widget | tap VIEW_ID | finger [cancel] | fetch URL | crash | background | foreground | collected"
                + " | open CLASS [KEY=VALUE...] | pin | 3ds | the main start's screen commands (tap, type, back, png FILE...) | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Stays -1 until the widget command creates the widget; the widget branch of tap only runs
        // once it is set.
        int widgetId = -1;
        for (String line; (line = in.readLine()) != null; ) {
            // The line is split into at most four words, so call keeps its whole JSON array,
            // spaces included, in w[3]: "call M m [1, true]" gives w[3] = "[1, true]".
            String[] w = line.trim().split("\\s+", 4);
            try {
                if (w[0].equals("quit")) break;
                else if (w[0].equals("modules")) modules();
                else if (w[0].equals("call")) {
                    call(w[1], w[2], new JSONArray(w.length > 3 ? w[3] : "[]"));
                    // settle lets the app run; if a screen other than MainActivity is then on top,
                    // the call opened it, and its screen is printed.
                    if (d.settle().top().getClass() != MainActivity.class) System.out.print(d.screen());
                }
                else if (w[0].equals("events")) for (Object[] c : Js.received()) System.out.println(c[0] + "." + c[1] + " " + Arrays.deepToString((Object[]) c[2]));
                else if (w[0].equals("login")) {
                    String[] tokens = server.login(w[1]);
                    // Replays what JavaScript sends, in the same order as UsagesWidgetTest:
                    // widgetConfig with CONTRACT, then loginFromJS with the tokens the server
                    // issued.
                    call("UsageBackgroundTaskBridge", "widgetConfig", new JSONArray().put(new JSONObject().put("msisdn", w[1])
                            .put("baseUrl", server.baseUrl()).put("loginStatus", "LOGGED_IN").put("appId", "repl").put("deviceId", "repl")
                            .put("subscriberType", "CONTRACT")).put(false));
                    call("UsageBackgroundTaskBridge", "loginFromJS", new JSONArray().put(new JSONObject().put("accessToken", tokens[0])
                            .put("refreshToken", tokens[1]).put("deviceId", "repl")).put(true));
                } else if (w[0].equals("widget")) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
                    // The widget is created once and reused; each widget command reruns the job
                    // and prints the fields that have text.
                    if (widgetId < 0) widgetId = shadowOf(manager).createWidget(UsagesWidget.class, R.layout.layout_usages_widget_4_x_1_1);
                    Home.runJob(51234561);
                    show(shadowOf(manager).getViewFor(widgetId));
                } else if (w[0].equals("open")) { // the host app's part: starts a screen for its result, with string extras
                    Intent i = new Intent().setClassName(app, w[1]);
                    // Every word with '=' becomes a string extra, key before the first '=' and
                    // value after it. The whole line is split again because w holds at most four
                    // words. For example, "open X a=1 b=c=d" gives a="1" and b="c=d".
                    for (String kv : line.trim().split("\\s+")) if (kv.contains("=")) i.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                    if (d.top() == null) System.out.println("no activity left to open it from");
                    else {
                        // Started for a result with request code 1, so the shell records the
                        // result; launch then creates the activity from the recorded intent.
                        d.top().startActivityForResult(i, 1);
                        d.launch(shadowOf(app).getNextStartedActivity()); // the screen itself, also when it ends as it starts
                        opened = d.top();
                        System.out.print(d.settle().screen());
                    }
                } else if (w[0].equals("pin")) { // the user reads the wallet's last SMS and types its one-time PIN
                    if (wallet.lastSms() == null) System.out.println("no SMS yet");
                    else {
                        // The PIN is the first run of exactly five digits that is not part of a
                        // longer number, so "PIN 12345 ref 9876543" gives 12345. When there is no
                        // such run, an empty otp is typed.
                        java.util.regex.Matcher pin = java.util.regex.Pattern.compile("(?<!\\d)\\d{5}(?!\\d)").matcher(wallet.lastSms());
                        d.command("type otp " + (pin.find() ? pin.group() : ""));
                    }
                } else if (w[0].equals("3ds")) { // the card issuer's 3-D Secure page passes: its script hands back the secure code id the stand-in issued
                    android.webkit.WebView page = (android.webkit.WebView) d.top().findViewById(com.dravalor.liblite.R.id.secureCodeWebView);
                    ((com.dravalor.liblite.securecode.JSAuth3DsObject) shadowOf(page).getJavascriptInterface("Nix")).onResult(wallet.lastSecureCode());
                    System.out.print(d.settle().screen());
                } else if (w[0].equals("tap") && widgetId >= 0 && d.find(w[1]) == null) {
                    View widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
                    // The id is looked up by name in the app's resources, so tap takes the
                    // layout's own id names.
                    widget.findViewById(RuntimeEnvironment.getApplication().getResources().getIdentifier(w[1], "id", RuntimeEnvironment.getApplication().getPackageName())).performClick();
                    Js.idle();
                    // Reports the activity the tap started, if any, with its data string.
                    android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    System.out.println(started == null ? "no activity started" : "started " + started.getComponent().getClassName() + " " + started.getDataString());
                } else if (w[0].equals("finger")) {
                    // finger alone passes the prompt. With a second word, it runs the negative
                    // button's listener on that button's executor through reflection, then clears
                    // the shadow prompt.
                    if (ShadowBiometricPrompt.getCurrentPrompt() == null) System.out.println("no biometric prompt shown");
                    else if (w.length == 1) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                    else {
                        Object cancel = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
                        ((java.util.concurrent.Executor) ReflectionHelpers.getField(cancel, "executor")).execute(() -> ReflectionHelpers.<android.content.DialogInterface.OnClickListener>getField(cancel, "listener")
                                .onClick(null, android.content.DialogInterface.BUTTON_NEGATIVE));
                        ShadowBiometricPrompt.reset();
                    }
                    // A call that was waiting on the prompt prints its outcome now and is dropped,
                    // so a later finger does not print it again.
                    if (prompted != null) print(prompted);
                    prompted = null;
                } else if (w[0].equals("fetch")) {
                    // The client comes from OkHttpClientProvider, the provider React Native's
                    // networking uses, so the fetch is built as the app's requests are.
                    try (okhttp3.Response r = OkHttpClientProvider.createClient().newCall(new okhttp3.Request.Builder().url(w[1]).build()).execute()) {
                        System.out.println(r.code() + " " + r.body().string());
                    }
                } else if (w[0].equals("crash")) {
                    // join makes the message print only after the worker thread has ended.
                    ThreadGroup root = Thread.currentThread().getThreadGroup();
                    while (root.getParent() != null) root = root.getParent(); // exec:java's group keeps uncaught exceptions to itself
                    Thread t = new Thread(root, () -> { throw new IllegalStateException("crash on a background thread"); }, "worker");
                    t.start();
                    t.join();
                    System.out.println("thrown on thread worker");
                } else if (w[0].equals("background")) {
                    d.top().moveTaskToBack(true); // the home key: the shell's task goes behind the home screen
                    d.settle();
                } else if (w[0].equals("foreground")) {
                    d.start();
                } else if (w[0].equals("collected")) {
                    // The half-second wait gives submissions in flight time to reach the
                    // collection server before its received lists are read.
                    Thread.sleep(500);
                    for (CollectionServer.Received r : collection.received("/events")) {
                        JSONArray events = new JSONArray(r.body);
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject e = events.getJSONObject(i);
                            System.out.println("event " + e.get("event-type") + " page=" + e.get("page-name") + " user=" + e.opt("user-id") + " "
                                    + e.opt("event-element") + ": " + e.get("event-description"));
                        }
                    }
                    for (CollectionServer.Received r : collection.received("/crashes")) {
                        JSONObject crash = new JSONObject(r.body);
                        // Each crash report prints the exception name, the fatal flag, the current
                        // view and the name of the first listed thread.
                        System.out.println("crash " + crash.getJSONObject("exception").get("name") + " fatal=" + crash.getJSONObject("metadata").getJSONObject("event").get("is_fatal")
                                + " page=" + crash.getJSONObject("metadata").getJSONObject("application").opt("current_view")
                                + " thread=" + crash.getJSONArray("threads").getJSONObject(0).get("name"));
                    }
                    // Clearing means each collected command prints only what arrived since the
                    // last one.
                    collection.clear();
                } else if (!d.command(line)) break;
            } catch (Exception e) {
                // An exception in any command is printed and the loop goes on, so a bad line does
                // not end the session.
                System.out.println("error: " + e);
            }
            // Checked after every line, whatever command ran, so a screen that ends during a tap
            // or type still reports its result code and extras once.
            if (opened != null && opened.isFinishing()) {
                Intent result = shadowOf(opened).getResultIntent();
                System.out.println("result " + shadowOf(opened).getResultCode() + " " + (result == null ? "" : result.getExtras()));
                opened = null;
            }
        }
        server.stop();
        wallet.stop();
    }

    private static void modules() {
        for (NativeModule m : Js.context().getCatalystInstance().getNativeModules()) {
            StringBuilder methods = new StringBuilder();
            for (Method x : m.getClass().getDeclaredMethods()) if (x.isAnnotationPresent(ReactMethod.class)) methods.append(' ').append(x.getName());
            System.out.println(m.getName() + ":" + methods);
        }
    }

    /**
     * Ids for which Home.text returns null are skipped, so only the fields with text are printed.
     */
    private static void show(View widget) {
        for (String id : new String[] {"msisdn", "label_1_value", "label_2_value", "label_3_value", "label_4_value", "bill_so_far_value", "infoText", "no_balances_text"}) {
            String text = Home.text(widget, id);
            if (text != null) System.out.println(id + ": " + text);
        }
    }

    /** Converts the JSON arguments to the method's parameters; a promise or callback prints what it gets. */
    private static void call(String module, String method, JSONArray args) throws Exception {
        NativeModule target = Js.context().getCatalystInstance().getNativeModule(module);
        if (target == null) {
            System.out.println("no such module");
            return;
        }
        // The first @ReactMethod with a matching name is used and the method returns, so later
        // overloads are never tried.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(method) || !m.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            Js.P settled = null;
            // i walks the Java parameters while a walks the JSON array, and Promise and Callback
            // parameters take no JSON value. For example, (ReadableMap, boolean, Promise) with
            // [{...}, true] gets toMap of args[0], args.getBoolean(1) and a new Js.P.
            for (int i = 0, a = 0; i < types.length; i++) {
                if (types[i] == Promise.class || types[i] == Callback.class) values[i] = settled = new Js.P();
                else if (types[i] == ReadableMap.class) values[i] = toMap(args.getJSONObject(a++));
                else if (types[i] == int.class || types[i] == Integer.class) values[i] = args.getInt(a++);
                else if (types[i] == boolean.class || types[i] == Boolean.class) values[i] = args.getBoolean(a++);
                else values[i] = args.isNull(a++) ? null : args.getString(a - 1);
            }
            // Js.idle after the call lets the method and the work it posts run before the promise
            // is checked.
            Js.call(module, method, values);
            Js.idle();
            // A promise still open while a biometric prompt shows is parked in prompted for
            // finger, instead of being printed as not settled.
            if (settled != null && !settled.settled() && ShadowBiometricPrompt.getCurrentPrompt() != null) {
                prompted = settled;
                System.out.println("biometric prompt shown: finger | finger cancel");
            } else if (settled != null) print(settled);
            else System.out.println("ok");
            return;
        }
        System.out.println("no such method");
    }

    /** What the promise or callback settled with, or its rejection (code: message). */
    private static void print(Js.P settled) throws InterruptedException {
        try {
            // value() throws AssertionError when no value came; error then tells a rejection apart
            // from a promise that is still open.
            Object v = settled.value();
            System.out.println("=> " + (v instanceof Object[] ? Arrays.deepToString((Object[]) v) : v));
        } catch (AssertionError e) {
            System.out.println(settled.error != null ? "rejected " + settled.error : "not settled");
        }
    }

    /**
     * Nested objects become nested maps, and booleans and ints keep their type; any other value,
     * JSON null included, is stored as its String.valueOf text.
     */
    private static ReadableMap toMap(JSONObject json) throws Exception {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object v = json.get(k);
            if (v instanceof JSONObject) map.putMap(k, toMap((JSONObject) v));
            else if (v instanceof Boolean) map.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) map.putInt(k, (Integer) v);
            else map.putString(k, String.valueOf(v));
        }
        return map;
    }
}
