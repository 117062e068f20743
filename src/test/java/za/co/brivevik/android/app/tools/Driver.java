package za.co.brivevik.android.app.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stub.server.StubServer;

/**
 * Plays the device and the user around the app under Robolectric: launches activities the app
 * starts (with a back stack), runs started services, lets background work and short waits run
 * until the screen settles, and finds, taps, types and prints what is on screen. Used by the start
 * (Repl) and by the tests (AppTestBase).
 */
public class Driver {
  public static final String PKG = "za.co.brivevik.android.app";
  /** Longest stretch the clock is moved on per command; longer waits stay pending. */
  static final long CLOCK_MS = 5000;

  // AsyncTask work: one real thread, as AsyncTask's serial executor; counted so settle() can wait.
  static final AtomicInteger busy = new AtomicInteger();
  static final ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "AsyncTask");
    t.setDaemon(true);
    return t;
  });

  public final Application app = RuntimeEnvironment.getApplication();
  public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  final Map<Integer, ComponentName> widgets = new LinkedHashMap<>();
  /** Intents the app sent to activities outside it (dialer, mail, browser, other apps), oldest first. */
  public final List<Intent> outside = new ArrayList<>();
  ActivityController<? extends Activity> resumed; // the activity in front, if any
  boolean home; // the app's task was moved behind the home screen
  int toastsSeen, startId, widgetId = 100;

  final java.util.Set<Thread> threadsBefore = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());

  public Driver() {
    tasks(null);
    Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
    android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f2a9c41d07be865");
    // the microphone: a 440 Hz tone, delivered as fast as it is spoken (8 kHz, 16-bit mono)
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
        for (int i = 0; i + 1 < len; i += 2) {
          short s = (short) (8000 * Math.sin(i * Math.PI * 440 / 8000));
          b[off + i] = (byte) s;
          b[off + i + 1] = (byte) (s >> 8);
        }
        sleep(len / 16);
        return len;
      }
    });
    // as on a device, a broadcast naming a widget provider reaches that provider only (Robolectric
    // hands it to every receiver of the action, so the old widget's provider took the others' ids)
    for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
      if (w.broadcastReceiver instanceof AppWidgetProvider) {
        BroadcastReceiver real = w.broadcastReceiver;
        w.broadcastReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context c, Intent i) {
            if (i.getComponent() == null || i.getComponent().getClassName().equals(real.getClass().getName())) real.onReceive(c, i);
          }
        };
      }
    ShadowPausedAsyncTask.overrideExecutor(r -> {
      busy.incrementAndGet();
      pool.execute(() -> {
        try {
          r.run();
        } finally {
          busy.decrementAndGet();
        }
      });
    });
  }

  // ---- the stand-in server ----

  static StubServer server;

  /** The stand-in server on 127.0.0.1:18089, started once per JVM. */
  public static synchronized StubServer server() {
    if (server == null) server = StubServer.start(StubServer.DEFAULT_PORT);
    return server;
  }

  // ---- actions ----

  /** The launcher icon: starts the manifest's launcher activity, or brings the app's task back to the front. */
  public Driver start() {
    if (stack.isEmpty()) return start(app.getPackageManager().getLaunchIntentForPackage(PKG));
    home = false;
    resumeTop();
    return settle();
  }

  public Driver start(Intent intent) {
    launch(intent);
    return settle();
  }

  /** Taps a view by id name or visible text, WHAT#N the Nth such view (a list row by its text; a notification by its text). */
  public Driver tap(String what) {
    View v = find(what);
    if (v == null) return tapNotification(what);
    // as a finger: the innermost clickable view takes it; a list row below none goes to its list
    for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
      if (c.isClickable()) {
        if (!c.isEnabled()) throw new IllegalStateException("disabled: " + what);
        c.performClick();
        return settle();
      }
      if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof AbsSpinner)) {
        AdapterView<?> av = (AdapterView<?>) c.getParent();
        int pos = av.getPositionForView(c);
        av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
        return settle();
      }
    }
    v.performClick();
    return settle();
  }

  /** Types into a field by id name; for a spinner, selects the item showing TEXT; a wheel (NumberPicker) turns to it. */
  public Driver type(String id, String text) {
    View v = find(id);
    if (v instanceof AbsSpinner) {
      AbsSpinner s = (AbsSpinner) v;
      for (int i = 0; i < s.getCount(); i++) {
        View row = s.getAdapter().getView(i, null, s);
        if (text.equals(textOf(row)) || text.equals(String.valueOf(s.getItemAtPosition(i)))) {
          s.setSelection(i);
          return settle();
        }
      }
      throw new IllegalArgumentException("no item " + text + " in " + id);
    }
    NumberPicker w = v instanceof NumberPicker ? (NumberPicker) v : v != null && v.getParent() instanceof NumberPicker ? (NumberPicker) v.getParent() : null;
    if (w != null) { // a wheel (by its field's id or shown text): turned to the item showing TEXT
      String[] items = w.getDisplayedValues();
      for (int i = w.getMinValue(); i <= w.getMaxValue(); i++)
        if (text.equals(items != null ? items[i - w.getMinValue()] : String.valueOf(i))) {
          ReflectionHelpers.callInstanceMethod(w, "setValueInternal", ClassParameter.from(int.class, i), ClassParameter.from(boolean.class, true));
          return settle();
        }
      throw new IllegalArgumentException("no item " + text + " in " + id);
    }
    if (!(v instanceof TextView)) throw new IllegalArgumentException("no field: " + id);
    v.requestFocus();
    ((TextView) v).setText(text);
    return settle();
  }

  /** Swipes a pager (by id name, or the pager inside that view) on by n pages (back when n < 0). */
  public Driver swipe(String id, int n) {
    View v = find(id);
    android.support.v4.view.ViewPager p = v instanceof android.support.v4.view.ViewPager ? (android.support.v4.view.ViewPager) v
        : (android.support.v4.view.ViewPager) ((ViewGroup) v).getChildAt(0);
    p.setCurrentItem(p.getCurrentItem() + n);
    return settle();
  }

  /** Closes every screen, top first, as the process ending would (static fragment lists then hold none of a live screen). */
  public void close() {
    if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
    while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
  }

  /** Answers the top activity's last request for a result (a picker outside the app) with OK and DATA. */
  public Driver result(Intent data) {
    org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(top()).getNextStartedActivityForResult();
    shadowOf(top()).receiveResult(r.intent, Activity.RESULT_OK, data);
    return settle();
  }

  /** The back key, to the dialog on top or else the activity. */
  public Driver back() {
    return key(KeyEvent.KEYCODE_BACK);
  }

  /** A hardware key (back, menu...), to the dialog on top or else the activity. */
  public Driver key(int code) {
    Dialog d = dialog();
    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
      KeyEvent e = new KeyEvent(action, code);
      if (d != null) d.dispatchKeyEvent(e);
      else if (top() != null && !home) top().dispatchKeyEvent(e);
    }
    return settle();
  }

  /** Drags a view (a long press, as a finger) and drops it on another view. */
  public Driver drag(View v, View onto) {
    v.performLongClick();
    for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
      onto.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(v).setResult(true).build());
    return settle();
  }

  /** Drags what (by id name or text; the view a long press starts from) onto a view (by id name or text; the one taking drops). */
  public Driver drag(String what, String onto) {
    View v = find(what), to = find(onto);
    while (v != null && !v.isLongClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
    while (to != null && (ReflectionHelpers.getField(to, "mListenerInfo") == null
        || ReflectionHelpers.getField(ReflectionHelpers.getField(to, "mListenerInfo"), "mOnDragListener") == null))
      to = to.getParent() instanceof View ? (View) to.getParent() : null;
    if (v == null || to == null) throw new IllegalArgumentException(v == null ? "nothing to drag: " + what : "nothing takes drops: " + onto);
    return drag(v, to);
  }

  /** A location fix, as the device's GPS and network providers report it (their last known location too). */
  public Driver location(double lat, double lon) {
    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
      Location l = new Location(provider);
      l.setLatitude(lat);
      l.setLongitude(lon);
      l.setTime(System.currentTimeMillis());
      shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }
    return settle();
  }

  /**
   * Presses a view, holds it for ms while the app works (e.g. records from the microphone), then
   * releases it; waits for the app's own threads the gesture started (a recording) to end.
   */
  public Driver hold(String what, long ms) throws InterruptedException {
    View v = find(what);
    if (v == null) throw new IllegalArgumentException("no view: " + what);
    java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
    touch(v, android.view.MotionEvent.ACTION_DOWN);
    settle();
    Thread.sleep(ms);
    touch(v, android.view.MotionEvent.ACTION_UP);
    settle();
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (!before.contains(t) && t.getClass().getName().startsWith(PKG)) t.join(10000);
    return settle();
  }

  static void touch(View v, int action) {
    long now = SystemClock.uptimeMillis();
    android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  /** Delivers a push message as the push service does: a RECEIVE broadcast with the extras. */
  public Driver push(String... keyValues) {
    Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PKG).setPackage(PKG);
    for (String kv : keyValues) {
      int eq = kv.indexOf('=');
      i.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
    }
    app.sendBroadcast(i);
    return settle();
  }

  /** Adds a widget of a provider (class name, relative to the app package) and updates it as the host does. */
  public int widgetAdd(String provider) {
    ComponentName cn = new ComponentName(PKG, provider.startsWith(PKG) ? provider : PKG + "." + provider);
    try {
      Class.forName(cn.getClassName());
    } catch (ClassNotFoundException e) {
      cn = new ComponentName(PKG, provider);
    }
    int id = widgetId++;
    shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, cn);
    widgets.put(id, cn);
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cn)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    settle();
    return id;
  }

  /** The host's view of a widget (null until the provider has sent its views). */
  public View widget(int id) {
    return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
  }

  /** Taps a view by id name or text in the most recently added widget that has it. */
  public Driver widgetTap(String what) {
    List<Integer> ids = new ArrayList<>(widgets.keySet());
    for (int k = ids.size() - 1; k >= 0; k--) {
      View v = find(widget(ids.get(k)), what);
      if (v != null) return tapRemote(v);
    }
    throw new IllegalArgumentException("no widget view: " + what);
  }

  /** A tap on a view applied from RemoteViews: the nearest view with a click PendingIntent fires it. */
  Driver tapRemote(View v) {
    while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
    v.performClick();
    return settle();
  }

  /** Taps a status-bar notification by a text (or id) in its own view, else by its title or text. */
  Driver tapNotification(String what) {
    for (StatusBarNotification n : nm().getActiveNotifications()) {
      View v = n.getNotification().contentView == null ? null : find(notificationView(n), what);
      if (v != null) return tapRemote(v);
      Bundle x = n.getNotification().extras;
      if (what.equals(String.valueOf(x.getCharSequence(Notification.EXTRA_TITLE)))
          || what.equals(String.valueOf(x.getCharSequence(Notification.EXTRA_TEXT)))) {
        if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm().cancel(n.getTag(), n.getId());
        send(n.getNotification().contentIntent);
        return settle();
      }
    }
    throw new IllegalArgumentException("no view or notification: " + what);
  }

  View notificationView(StatusBarNotification n) {
    return n.getNotification().contentView.apply(app, new FrameLayout(app));
  }

  public String widgetShow() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<Integer, ComponentName> w : widgets.entrySet()) {
      sb.append("[widget ").append(w.getKey()).append(' ').append(w.getValue().getShortClassName()).append("]\n");
      if (widget(w.getKey()) != null) list(widget(w.getKey()), sb);
    }
    return sb.toString();
  }

  /** Saves the screen (and the dialog on top) as a PNG, drawn with native graphics. */
  public void png(String file) throws Exception {
    if (home || top() == null) throw new IllegalStateException("the home screen is in front");
    View root = top().getWindow().getDecorView();
    Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    root.draw(canvas);
    Dialog d = dialog();
    if (d != null) {
      View dv = d.getWindow().getDecorView();
      canvas.drawColor(0x99000000);
      canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
      dv.draw(canvas);
    }
    java.io.File f = new java.io.File(file);
    if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream os = new FileOutputStream(f)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
  }

  // ---- running the device until the screen settles ----

  /**
   * Runs the main looper, the app's background work, started activities and services until nothing
   * is left to do now, moving the clock on to waits that end within CLOCK_MS in all.
   */
  public Driver settle() {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    long moved = 0, deadline = System.currentTimeMillis() + 60000;
    while (System.currentTimeMillis() < deadline) {
      main.idle();
      for (Looper l : ShadowLooper.getAllLoopers()) // other loopers (IntentService threads) finish their work
        if (l != Looper.getMainLooper() && l.getThread().isAlive() && !(boolean) ReflectionHelpers.getField(l.getQueue(), "mQuitting")) shadowOf(l).idle();
      if (flow() || !main.isIdle()) continue;
      if (busy.get() > 0 || appThreads()) {
        sleep();
        continue;
      }
      long wait = nextWait();
      if (wait < 0 || moved + wait > CLOCK_MS) return this;
      main.idleFor(java.time.Duration.ofMillis(wait));
      moved += wait;
    }
    throw new IllegalStateException("the app is still busy after 60 s");
  }

  /** Time to the main looper's next task other than the views' own upkeep (frames, cursor blink, scroll bars); -1 if none. */
  static long nextWait() {
    android.os.MessageQueue q = Looper.getMainLooper().getQueue();
    synchronized (q) {
      for (android.os.Message m = ReflectionHelpers.getField(q, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
        if (m.getTarget() == null) continue; // a sync barrier
        String who = (m.getCallback() != null ? m.getCallback() : m.getTarget()).getClass().getName();
        if (!who.startsWith("android.view.") && !who.startsWith("android.widget."))
          return Math.max(0, m.getWhen() - SystemClock.uptimeMillis());
      }
    }
    return -1;
  }

  /** True while a screen's or service's own worker thread (a Thread subclass declared in an activity, as the older screens load, or in a service) runs. */
  boolean appThreads() {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      Class<?> in = t.getClass().getEnclosingClass();
      if (in != null && (Activity.class.isAssignableFrom(in) || Service.class.isAssignableFrom(in)) && !threadsBefore.contains(t)) return true;
    }
    return false;
  }

  static void sleep() {
    sleep(5);
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Starts activities and services the app asked for and removes finished activities; true if anything changed. */
  boolean flow() {
    boolean moved = false;
    Intent i;
    while ((i = shadowOf(app).getNextStartedActivity()) != null) {
      launch(i);
      moved = true;
    }
    while ((i = shadowOf(app).getNextStartedService()) != null) {
      ComponentName cn = component(i, false);
      ServiceController<? extends Service> sc = services.get(cn.getClassName());
      if (sc == null) services.put(cn.getClassName(), sc = Robolectric.buildService(load(cn), i).create());
      sc.withIntent(i).startCommand(0, ++startId);
      moved = true;
    }
    while ((i = shadowOf(app).getNextStoppedService()) != null) {
      ServiceController<? extends Service> sc = services.remove(component(i, false).getClassName());
      if (sc != null) {
        sc.destroy(); // runs the main looper: work posted there may start activities, so go round again
        moved = true;
      }
    }
    for (String k : new ArrayList<>(services.keySet()))
      if (shadowOf(services.get(k).get()).isStoppedBySelf()) {
        services.remove(k).destroy();
        moved = true;
      }
    for (ActivityController<? extends Activity> c : stack)
      if (shadowOf(c.get()).isTaskMovedToBack()) { // moveTaskToBack: the home screen comes to the front
        ReflectionHelpers.setField(shadowOf(c.get()), "isTaskMovedToBack", false);
        pauseTop();
        home = true;
        tasks(null);
        moved = true;
      }
    for (int k = stack.size() - 1; k >= 0; k--)
      if (stack.get(k).get().isFinishing()) {
        if (k > 0) answer(stack.get(k - 1).get(), stack.get(k).get());
        remove(k, true);
        moved = true;
      }
    return moved;
  }

  /** As the system does: an activity started for a result hands it to the activity below when it finishes. */
  static void answer(Activity caller, Activity done) {
    Object sent = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()),
        "intentRequestCodeMap")).get(new Intent.FilterComparison(done.getIntent()));
    if (sent != null && ReflectionHelpers.<Integer>getField(sent, "requestCode") >= 0)
      shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
  }

  @SuppressWarnings("unchecked")
  static <T> Class<T> load(ComponentName cn) {
    try {
      return (Class<T>) Class.forName(cn.getClassName());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  ComponentName component(Intent i, boolean activity) {
    if (i.getComponent() != null) return !activity || PKG.equals(i.getComponent().getPackageName()) ? i.getComponent() : null;
    ResolveInfo ri = activity ? app.getPackageManager().resolveActivity(i, 0) : app.getPackageManager().resolveService(i, 0);
    if (ri == null) return null;
    android.content.pm.ComponentInfo ci = activity ? ri.activityInfo : ri.serviceInfo;
    return ci.packageName.equals(PKG) ? new ComponentName(ci.packageName, ci.name) : null;
  }

  public void launch(Intent i) {
    ComponentName cn = component(i, true);
    if (cn == null) {
      System.out.println("(outside the app: " + i + ")");
      outside.add(i);
      return;
    }
    int f = i.getFlags();
    if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
      while (!stack.isEmpty()) remove(stack.size() - 1, false);
    if ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
      for (int k = 0; k < stack.size(); k++)
        if (stack.get(k).get().getClass().getName().equals(cn.getClassName())) {
          while (stack.size() > k + 1) remove(stack.size() - 1, false);
          if ((f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            pauseTop();
            home = false;
            stack.get(k).newIntent(i);
            resumeTop();
            return;
          }
          remove(k, false);
          break;
        }
    pauseTop();
    home = false;
    tasks(cn);
    stack.add(resumed = Robolectric.buildActivity(load(cn), i).setup());
  }

  void pauseTop() {
    if (resumed != null) resumed.pause().stop();
    resumed = null;
  }

  void resumeTop() {
    if (home || stack.isEmpty() || resumed == stack.get(stack.size() - 1)) return;
    pauseTop();
    (resumed = stack.get(stack.size() - 1)).restart().resume();
    tasks(top().getComponentName());
  }

  /** The running task as the activity manager reports it: its top activity, or the home screen. */
  void tasks(ComponentName top) {
    ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
    t.topActivity = top != null ? top : new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
    t.baseActivity = stack.isEmpty() ? t.topActivity : stack.get(0).get().getComponentName();
    t.numActivities = stack.size() + 1;
    shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(t));
  }

  /** Destroys the activity at k; the one then on top comes to the front if asked. */
  void remove(int k, boolean resumeBelow) {
    ActivityController<? extends Activity> c = stack.remove(k);
    if (c == resumed) pauseTop();
    c.destroy();
    tasks(top() == null || home ? null : top().getComponentName());
    if (resumeBelow) resumeTop();
  }

  static void send(PendingIntent pi) {
    try {
      pi.send();
    } catch (PendingIntent.CanceledException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- what is on screen ----

  /** The app's activity on top of its task (also while the task is behind the home screen). */
  public Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /** The dialog on top, if one shows (none while the home screen is in front). */
  public Dialog dialog() {
    if (home) return null;
    List<Dialog> ds = ShadowDialog.getShownDialogs();
    for (int k = ds.size() - 1; k >= 0; k--) if (ds.get(k).isShowing() && current(ds.get(k).getContext())) return ds.get(k);
    return null;
  }

  /** The popup window the app shows (the older screens' menu), if one shows. */
  public PopupWindow popup() {
    PopupWindow p = home ? null : shadowOf(app).getLatestPopupWindow();
    java.lang.ref.Reference<View> anchor = p == null ? null : ReflectionHelpers.getField(p, "mAnchor");
    View in = anchor == null || anchor.get() == null ? null : anchor.get().getRootView(), d = dialog() == null ? null : dialog().getWindow().getDecorView();
    boolean gone = in != null && in != d && (top() == null || in != top().getWindow().getDecorView()); // went with its closed window (a field's error in a dismissed dialog)
    return p != null && p.isShowing() && current(p.getContentView().getContext()) && !gone ? p : null;
  }

  /** False for a window of an activity other than the one in front, or of a finishing one (its windows are gone). */
  boolean current(Context c) {
    while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
    return !(c instanceof Activity) || c == top() && !top().isFinishing();
  }

  /** A visible view by id name or text, in a popup or the dialog on top if one shows, else in the activity. */
  public View find(String what) {
    if (home) return null;
    View inPopup = popup() == null ? null : find(popup().getContentView(), what); // a field's error popup leaves the window usable
    if (inPopup != null || (popup() != null && popup().isFocusable())) return inPopup;
    Dialog d = dialog();
    if (d != null) return find(d.getWindow().getDecorView(), what);
    return top() == null ? null : find(top().getWindow().getDecorView(), what);
  }

  View find(View root, String what) {
    List<View> vs = new ArrayList<>();
    views(root, vs);
    int at = what.lastIndexOf('#');
    if (at > 0 && what.substring(at + 1).matches("\\d+") && find(vs, what, 1) == null) // WHAT#N: the Nth match
      return find(vs, what.substring(0, at), Integer.parseInt(what.substring(at + 1)));
    return find(vs, what, 1);
  }

  /** The nth view by id name, else by text, else by text ignoring case and runs of whitespace (line breaks). */
  static View find(List<View> vs, String what, int n) {
    String loose = what.trim().replaceAll("\\s+", " ");
    for (int pass = 0; pass < 3; pass++) {
      int k = 0;
      for (View v : vs) {
        String t = pass == 0 ? idName(v) : textOf(v);
        if (pass < 2 ? what.equals(t) : t != null && loose.equalsIgnoreCase(t.trim().replaceAll("\\s+", " ")))
          if (++k == n) return v;
      }
    }
    return null;
  }

  /** The text of a view by id name or text ("" if it has none). */
  public String text(String what) {
    View v = find(what);
    if (v == null) throw new IllegalArgumentException("no view: " + what);
    String t = textOf(v);
    return t == null ? "" : t;
  }

  /** The screen as the start prints it. */
  public String screen() {
    StringBuilder sb = new StringBuilder();
    Activity a = top();
    if (home || a == null) sb.append("[home screen]\n");
    else list(a.getWindow().getDecorView(), sb.append("[").append(a.getClass().getName().replace(PKG + ".", "")).append("]\n"));
    if (popup() != null) list(popup().getContentView(), sb.append("[popup]\n"));
    Dialog d = dialog();
    if (d != null) {
      sb.append("[dialog]\n");
      list(d.getWindow().getDecorView(), sb);
    }
    if (ShadowToast.shownToastCount() > toastsSeen) sb.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
    toastsSeen = ShadowToast.shownToastCount();
    for (StatusBarNotification n : nm().getActiveNotifications()) {
      Bundle x = n.getNotification().extras;
      sb.append("[notification ").append(n.getId()).append(']');
      if (n.getNotification().contentView != null) list(notificationView(n), sb.append('\n'));
      else sb.append(" \"").append(x.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
          .append(x.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
    }
    return sb.toString();
  }

  NotificationManager nm() {
    return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
  }

  void list(View root, StringBuilder sb) {
    List<View> vs = new ArrayList<>();
    views(root, vs);
    for (View v : vs) {
      String id = idName(v), t = textOf(v);
      if (t == null && (id == null || v.getId() >>> 24 == 1) && !(v instanceof WebView)) continue; // framework ids print only with text
      sb.append("  ").append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
      if (t != null) sb.append(" \"").append(t).append('"');
      if (t == null && v.getTag() instanceof String) sb.append(" {").append(v.getTag()).append('}'); // e.g. a toolbar slot's menu entry
      if (v instanceof WebView) sb.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
      if (v instanceof EditText && ((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null)
        sb.append(" (").append(((EditText) v).getHint()).append(')');
      if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
      if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate())
        sb.append(" [").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax()).append(']');
      sb.append('\n');
    }
  }

  /** Shown views, depth first; a view scrolled sideways off the window (a pager's other pages) is left out. */
  static void views(View v, List<View> out) {
    if (v.getVisibility() != View.VISIBLE) return;
    int[] at = new int[2];
    v.getLocationInWindow(at);
    View root = v.getRootView();
    if (v.getWidth() > 0 && (at[0] >= root.getWidth() || at[0] + v.getWidth() <= 0)) return;
    out.add(v);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
  }

  static String idName(View v) {
    if (v.getId() == View.NO_ID) return null;
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return null;
    }
  }

  static String textOf(View v) {
    CharSequence t = null;
    if (v instanceof TextView) t = ((TextView) v).getText();
    else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable)
      t = DrawnText.of(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
    return t == null || t.length() == 0 ? null : t.toString();
  }

  // ---- the start's commands ----

  /** Runs one command line; false on quit. */
  public boolean command(String line) throws Exception {
    String[] w = line.trim().split("\\s+", 3);
    String rest = line.trim().contains(" ") ? line.trim().substring(w[0].length()).trim() : "";
    switch (w[0]) {
      case "": return true;
      case "quit": return false;
      case "start": start(); break;
      case "tap": tap(rest); break;
      case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
      case "back": back(); break;
      case "swipe": swipe(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1); break;
      case "pick": result(new Intent().setData(Contacts.phone(Integer.parseInt(rest)))); break;
      case "menu": key(KeyEvent.KEYCODE_MENU); break;
      case "drag": drag(rest.substring(0, rest.lastIndexOf(' ')), rest.substring(rest.lastIndexOf(' ') + 1)); break;
      case "location": location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
      case "hold": hold(w[1], w.length > 2 ? Long.parseLong(w[2]) : 1000); break;
      case "png": png(rest); System.out.println("saved " + rest); return true;
      case "push": push(rest.isEmpty() ? new String[0] : rest.split("\\s+(?=[^\\s=]+=)")); break; // values may hold spaces
      case "widget":
        if (w[1].equals("add")) widgetAdd(w[2]);
        else if (w[1].equals("tap")) widgetTap(w[2]);
        else if (!w[1].equals("show")) throw new IllegalArgumentException("widget add PROVIDER | show | tap ID");
        System.out.print(widgetShow());
        if (w[1].equals("tap")) System.out.print(screen());
        return true;
      default:
        System.out.println("commands: tap ID|TEXT, type ID TEXT, swipe ID [N], back, menu, pick N, hold ID|TEXT [MS], drag FROM TO, location LAT LON, png FILE, push KEY=VALUE..., start, "
            + "widget add PROVIDER|show|tap ID, quit");
        return true;
    }
    System.out.print(screen());
    return true;
  }
}
