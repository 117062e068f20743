/*
 * Keeps SecLib's process-wide state in one lazily created instance: the application context, the
 * on/off switch, the WAL and verbose flags, and the trace source. Page, user, session and endpoint
 * values live in EventFlushHelper instead. initSecLib must run with a context before anything is
 * recorded, because logEvent, logException, flush and sendEvents do nothing while appContext is
 * null. Log methods build an Event and insert its JSON into SqliteDb. flush hands sendEvents to
 * one background thread, which drains the table batch by batch. Uncaught exceptions pass through a
 * handler that is installed once per process.
 */
package com.ixvoza.lib.seclibng;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.lib.seclibng.auto.AutoLifecycleLogger;
import com.ixvoza.lib.seclibng.comms.CommonUtils;
import com.ixvoza.lib.seclibng.comms.Config;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.EventHeaders;
import com.ixvoza.lib.seclibng.comms.InternetChecker;
import com.ixvoza.lib.seclibng.comms.Logger;
import com.ixvoza.lib.seclibng.comms.SharedPref;
import com.ixvoza.lib.seclibng.crashreport.CrashReport;
import com.ixvoza.lib.seclibng.crashreport.SubmitCrashes;
import com.ixvoza.lib.seclibng.storage.SqliteDb;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The state and work behind SecLib: events are stored in SqliteDb and sent in batches to the
 * collection server's submit-events link; crashes go through CrashReport. The subclasses (Logger,
 * the network interceptors, RNLifecycleLogger) reach the one instance through getInstance().
 */
public class SecLibInternal extends SecLibBase {

    private static final String TAG = "SecLibInternal";
    /** Events sent in one request. */
    private static final int FLUSH_BATCH = 500;

    /**
     * getInstance is synchronized, so concurrent first calls still create a single instance.
     */
    private static SecLibInternal sInstance;
    /**
     * A single thread runs queued flushes one after another. sendEvents is also synchronized, so a
     * direct call never overlaps a queued one.
     */
    private static final ExecutorService FLUSH_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Static and set before the handler is installed, so repeated initSecLib calls never stack
     * handlers.
     */
    private static boolean crashHandlerInstalled;

    /**
     * Null until a context is given, and every storage path checks it first.
     */
    private Context appContext;
    /**
     * Starts on. While it is off, logEvent stores nothing, crash and exception reports are
     * skipped, and flush queues nothing.
     */
    private boolean smapiStatus = true;
    private boolean verbose;
    /**
     * Remembered so that initSecLib can apply a value set before any context existed.
     */
    private boolean writeAheadLogging;
    private String traceSource;

    protected SecLibInternal() {
    }

    public static synchronized SecLibInternal getInstance() {
        if (sInstance == null) {
            sInstance = new SecLibInternal();
        }
        return sInstance;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * A null context is ignored and the previous one kept. The application context is preferred so
     * the singleton does not keep a short-lived activity alive, with the given context as the
     * fallback when that one is null.
     */
    public void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Reuses the stored context, so it does nothing unless setContext or a previous init supplied
     * one.
     */
    @Override
    public void initSecLib() {
        initSecLib(appContext);
    }

    /**
     * Starts a session: database, crash handler, lifecycle logging, connectivity watch, the home-doc
     * and settings jobs, and the submission of crashes stored by an earlier run.
     */
    @Override
    public void initSecLib(Context application) {
        setContext(application);
        // Without a context nothing starts, not even the session id.
        if (appContext == null) {
            return;
        }
        // The default endpoint applies only when none is set, so setEnvironment called before init
        // takes precedence.
        if (EventFlushHelper.getEndPointUrl() == null) {
            EventFlushHelper.setEndPointUrl(SecLib.VF_PROD);
        }
        // Every init starts a new session id, so events made after a second init carry a new
        // session-id.
        EventFlushHelper.setAppSessionId(UUID.randomUUID().toString());
        EventFlushHelper.setSessionTime(System.currentTimeMillis());
        SqliteDb.getInstance(appContext).setWriteAheadLoggingEnabled(writeAheadLogging);
        installCrashHandler();
        // AutoLifecycleLogger.register needs an Application, so it is skipped when the stored
        // context is not one.
        if (appContext instanceof Application) {
            AutoLifecycleLogger.register((Application) appContext);
        }
        InternetChecker.getInstance().registerNetworkCallback(appContext);
        CommonUtils.getInstance().getEntrypointHomeSettingsData(appContext);
        // Stored crashes are sent last, after everything else is set up. A failure here is only
        // logged and does not undo the init.
        try {
            new SubmitCrashes(appContext).invoke(getTraceSource());
        } catch (Exception e) {
            Logger.e(TAG, "submitting stored crashes: " + e);
        }
    }

    /**
     * Chains onto the handler that was in place before. Each crash is stored first, and then the
     * previous handler still runs.
     */
    private synchronized void installCrashHandler() {
        if (crashHandlerInstalled) {
            return;
        }
        crashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    SecLibInternal secLib = getInstance();
                    // Reads state through getInstance at crash time, so switching SecLib off later
                    // also stops crash storage. The report is marked fatal.
                    if (secLib.smapiStatus && secLib.appContext != null) {
                        new CrashReport(secLib.appContext).invoke(thread, throwable, true);
                    }
                } catch (Throwable e) {
                    Logger.e(TAG, "storing crash: " + e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Null counts as off, because only Boolean.TRUE switches it on.
     */
    @Override
    public void turnSMAPIONOFF(Boolean enabled) {
        smapiStatus = Boolean.TRUE.equals(enabled);
    }

    @Override
    public boolean getSMAPIStatus() {
        return smapiStatus;
    }

    @Override
    public void setWriteAheadLogging(boolean flag) {
        writeAheadLogging = flag;
        if (appContext != null) {
            SqliteDb.getInstance(appContext).setWriteAheadLoggingEnabled(flag);
        }
    }

    @Override
    public void setNetworkMonitoring(boolean value) {
        // Stored inverted as a disable flag: true gives disable false.
        SharedPref.setNetworkMonitoringDisable(!value);
    }

    @Override
    public void setEnvironment(String environment) {
        // Replaces the endpoint, and a later initSecLib keeps it.
        EventFlushHelper.setEndPointUrl(environment);
    }

    @Override
    public void setTraceIdKey(String tKey) {
        EventFlushHelper.setTraceIdKey(tKey);
    }

    @Override
    public void setTraceSource(String traceS) {
        traceSource = traceS;
    }

    /** The package name set by setPackageName, else the app's own. */
    public String getTraceSource() {
        // With no context and no value set, the stored null or empty value is returned.
        if (TextUtils.isEmpty(traceSource) && appContext != null) {
            return appContext.getPackageName();
        }
        return traceSource;
    }

    @Override
    public void setsUserId(String id) {
        EventFlushHelper.setUserId(id);
    }

    @Override
    public String getUserId() {
        return EventFlushHelper.getUserId();
    }

    @Override
    public String getApplicationName() {
        // "NA" stands in until a context exists.
        return appContext == null ? "NA" : EventHeaders.getApplicationName(appContext);
    }

    @Override
    public void setVerbose(boolean shouldVerbose) {
        verbose = shouldVerbose;
    }

    public boolean getVerboseStatus() {
        return verbose;
    }

    @Override
    public void setPageName(String pageName) {
        EventFlushHelper.setPageName(pageName);
    }

    @Override
    public void setSubPageName(String subPageName) {
        EventFlushHelper.setSubPageName(subPageName);
    }

    @Override
    public String getPageName() {
        return EventFlushHelper.getPageName();
    }

    @Override
    public String getSubPageName() {
        return EventFlushHelper.getSubPageName();
    }

    @Override
    public boolean getHomeDocStatus() {
        return EventFlushHelper.getHomeDocStatus();
    }

    @Override
    public boolean getSettingAPIStatus() {
        return EventFlushHelper.getSettingAPIStatus();
    }

    @Override
    public int getTotalEventInDatabase() {
        // Counts 0 before a context exists, without touching the database.
        return appContext == null ? 0 : SqliteDb.getInstance(appContext).getEventsCount();
    }

    public void startTimer(String identifier, int frequency, long time) {
        // The arguments are passed in the order frequency, identifier, time, which differs from
        // this method's own order.
        EventFlushHelper.startTimer(frequency, identifier, time);
    }

    /**
     * Ends the timer started under the same id and logs its duration; an unknown id logs nothing.
     */
    public void stopTimer(int frequency, long time) {
        // Only frequency is passed to the lookup, so the matching startTimer must have used the
        // same frequency value.
        JSONObject timer = EventFlushHelper.stopTimer(frequency);
        if (timer == null) {
            return;
        }
        Event event = new Event(Event.EventType.TIMER, appContext);
        event.addPayload("event-element", timer.optString("start_time_elemant"));
        event.addPayload("event-description", "timer");
        // Duration is stop time minus the stored start, for example 4500 minus 1000 gives 3500. A
        // missing start_time reads as 0.
        event.addPayload("duration", time - timer.optLong("start_time"));
        logEvent(event);
    }

    public Event logCustomEvent(String eventType, String eventCategory, String eventAction, String eventLabel,
                                Map<String, Object> additionalInformation) {
        // Custom events have no value of their own, so "NA" is recorded.
        return logEvent(eventType, eventCategory, eventAction, eventLabel, "NA", additionalInformation);
    }

    public Event logEvent(String eventType, String eventCategory, String eventAction, String eventLabel,
                          String eventValue, Map<String, Object> additionalInformation) {
        Event event = new Event(Event.EventType.CUSTOM, appContext);
        // addPayload replaces values, so the caller's eventType overwrites the "custom" set by the
        // constructor.
        event.addPayload("event-type", eventType);
        event.addPayload("event-category", eventCategory);
        event.addPayload("event-description", eventAction);
        event.addPayload("event-element", eventLabel);
        event.addPayload("event-value", eventValue);
        // A null map is left out. Otherwise the map becomes a nested JSON object.
        if (additionalInformation != null) {
            event.addPayload("additional-info", additionalInformation);
        }
        return logEvent(event);
    }

    /**
     * Stores the event for the next flush, unless SecLib is switched off or has no context yet.
     */
    public Event logEvent(Event event) {
        if (smapiStatus && appContext != null && event != null) {
            // The event's JSON is stored as it stands now, so changes made to the Event after this
            // call are not saved. The event is returned even when it is not stored.
            SqliteDb.getInstance(appContext).insertEvent(event.toJson());
        }
        return event;
    }

    public void logNetworkevent(String method, String networkData, Event.EventType type, String traceId) {
        // The caller chooses the type, so network and other events share this layout.
        Event event = new Event(type, appContext);
        event.addPayload("event-element", method);
        event.addPayload("event-description", networkData);
        event.addPayload("trace-id", traceId);
        logEvent(event);
    }

    public void logEventException(String exceptionMessage, String activityName, String fileName, boolean fatal) {
        Event event = new Event(Event.EventType.EXCEPTION, appContext);
        event.addPayload("event-description", exceptionMessage);
        event.addPayload("event-element", activityName);
        event.addPayload("file-name", fileName);
        event.addPayload("fatal", fatal);
        logEvent(event);
    }

    /**
     * Sends a non-fatal report of the throwable straight away (CrashReport).
     */
    public void logException(Throwable throwable) {
        // The report is built synchronously on the calling thread and marked non-fatal. Its own
        // failure is only logged.
        if (!smapiStatus || appContext == null || throwable == null) {
            return;
        }
        try {
            new CrashReport(appContext).invoke(Thread.currentThread(), throwable, false);
        } catch (Exception e) {
            Logger.e(TAG, "logException: " + e);
        }
    }

    /**
     * Sends the stored events in the background (see sendEvents).
     */
    @Override
    public void flush() {
        // The state is checked when flush is called, not when the job runs. flush returns at once.
        if (appContext == null || !smapiStatus) {
            return;
        }
        FLUSH_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                sendEvents();
            }
        });
    }

    /**
     * Posts the stored events, oldest first and in batches, as a JSON array to the submit-events link;
     * events the server accepted are deleted. Each batch's outcome is posted on EventBus as a
     * FlushResponse. Nothing is sent while the link is unknown or the device is offline.
     */
    public synchronized void sendEvents() {
        // Callable directly, but it blocks on network I/O, which is why flush runs it on
        // FLUSH_EXECUTOR.
        if (appContext == null) {
            return;
        }
        // Until the link is stored, events stay in the database for a later flush.
        String url = SharedPref.getConfigKeys(appContext, Config.REL_SUBMIT_EVENTS, null);
        if (url == null || !Config.isOnline(appContext)) {
            Logger.i(TAG, "flush postponed: no events link or offline");
            return;
        }
        SqliteDb db = SqliteDb.getInstance(appContext);
        List<SqliteDb.StoredEvent> events;
        // Each pass reads up to 500 of the oldest events and deletes them after success. For
        // example, 1200 stored events go out as 500, 500 and 200, and the empty read then ends the
        // loop.
        while (!(events = db.getEvents(FLUSH_BATCH)).isEmpty()) {
            StringBuilder body = new StringBuilder("[");
            for (SqliteDb.StoredEvent e : events) {
                // Every element except the first gets a comma before it, because the body holds
                // only "[" until the first append. Stored events are already JSON, so they are
                // joined as raw text.
                body.append(body.length() > 1 ? "," : "").append(e.json);
            }
            body.append(']');
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Every header EventHeaders supplies is copied onto the request as a string value.
                JSONObject headers = EventHeaders.getSmapiHeadersBase(appContext, null);
                for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String name = it.next();
                    connection.setRequestProperty(name, headers.getString(name));
                }
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                // If checkCode throws, the catch below keeps this batch and stops the flush.
                Config.checkCode(code, connection);
                // Deleting up to the batch's last id removes exactly this batch when getEvents
                // returns events in ascending id order.
                db.deleteEventsUpTo(events.get(events.size() - 1).id);
                // Reports the status, the number of events sent and the server's message.
                EventBus.getDefault().post(new FlushResponse(code, events.size(), connection.getResponseMessage()));
            } catch (Exception e) {
                // Any failure ends the whole flush with FlushResponse(-1, 0, message). Earlier
                // batches stay deleted, and the rest waits for the next flush.
                Logger.e(TAG, "flush failed: " + e);
                EventBus.getDefault().post(new FlushResponse(-1, 0, e.getMessage()));
                return;
            } finally {
                // The finally block also runs on the early return, so every connection is closed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
