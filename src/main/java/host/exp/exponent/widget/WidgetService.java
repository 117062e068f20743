/*
 * Keeps home-screen widgets refreshed through JobScheduler: scheduleJob queues a short-delay
 * refresh job plus a persisted 30-minute periodic job, and both carry the widget ids and flags in
 * their extras. When a job starts, onStartJob hands a WidgetJobWorker to a two-thread pool. The
 * worker debounces, checks connectivity and the stored token, then fetches balances and, for
 * eligible subscribers, the bill so far through the two Callables on the same pool. Fresh results
 * are cached in SharedPreferences and rendered on the main thread, and failures fall back to the
 * cached summary. The worker then sets or clears a 3-minute repeating alarm, records the debounce
 * timestamp and reports completion to JobScheduler through a callback on the main looper.
 */
package host.exp.exponent.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;

import com.reporting.errors.ErrorReporter;

import host.exp.exponent.widget.model.AccessToken;
import host.exp.exponent.widget.model.ServiceStatus;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * JobService whose executor field is replaced on every onStartJob and read by onStopJob, so
 * onStopJob relies on an earlier start having created it.
 */
public class WidgetService extends JobService {

    private boolean running = false;
    private static int cpuCount =  Runtime.getRuntime().availableProcessors();
    /**
     * Pool shared by the worker and its request callables; the worker shuts it down in finish, and
     * onStopJob shuts it down when the system stops the job.
     */
    ExecutorService executor = null;

    /**
     * Builds a job with id 51234560 plus jobSlot, where slot 0 is the periodic job and slot 1 the
     * quick refresh, running on any network with exponential backoff from 30 seconds. The id is
     * also stored in the extras as JOBID because scheduleJob finds the periodic job by that extra.
     * The two flags are stored as 1 or 0, and WidgetJobWorker compares them with 1.
     */
    static JobInfo.Builder buildJobInfo (Context context, int[] appWidgetIds, int jobSlot, boolean userInteraction, boolean fireImmediately){
        ComponentName serviceComponent = new ComponentName(context, WidgetService.class);
        int jobId = 51234560+jobSlot;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setBackoffCriteria(30000,JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putIntArray("appWidgetIds", appWidgetIds);
        bundle.putInt("JOBID",jobId);
        bundle.putInt("UserInteraction",userInteraction?1:0);
        bundle.putInt("reflectImmediately",fireImmediately?1:0);
        builder.setExtras(bundle);

        return builder;
    }

    /**
     * Because both jobs use fixed ids, scheduling again replaces a pending job with the same id
     * instead of adding another. A pending periodic job makes a non-interactive call return
     * without scheduling anything; otherwise a quick job is scheduled, and a periodic job is added
     * when none is pending. Exceptions are reported and swallowed.
     */
    static void scheduleJob(Context context, int[] appWidgetIds, boolean userInteraction, boolean fireImmediately){

        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> pendingJobList = scheduler.getAllPendingJobs();
            boolean idle_job_exist = false;
            for (int i = 0; i < pendingJobList.size(); i++) {
                JobInfo jobI = pendingJobList.get(i);
                // Jobs without a JOBID extra read as -1 and never match; only the slot-0 periodic
                // job has id 51234560.
                if (jobI.getExtras().getInt("JOBID", -1) == 51234560) {
                    idle_job_exist = true;
                    break;
                }
            }

            if(!userInteraction && idle_job_exist){
                //Already periodic job scheduled and not userinteraction, back out
                return;
            }

            // Reaching this point means either userInteraction is set or no periodic job is
            // pending.
            if (userInteraction || !idle_job_exist || fireImmediately) {
                //prepare the quickUpdate job
                JobInfo.Builder builder = buildJobInfo(context, appWidgetIds, 1, userInteraction, fireImmediately);
                //User interaction means the update in more important or subscriber opened the widget
                //userInteraction OR fireImmediately means the update is needed now
                int overrideTime = userInteraction ? 500 : 500;
                int waitBeforeTime = userInteraction ? 200 : 200;
                // Both branches give the same values, so the quick job may start after 200 ms and
                // must run by 500 ms, whatever the flags.
                builder.setOverrideDeadline(overrideTime);
                builder.setMinimumLatency(waitBeforeTime);
                scheduler.schedule(builder.build());
            }

            if(!idle_job_exist){
                //no periodic job pending yet, schedule one
                JobInfo.Builder idle_job_builder = buildJobInfo(context, appWidgetIds, 0, false, false);
                // The battery-not-low constraint exists only from Android O, so older devices get
                // the periodic job without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    idle_job_builder.setRequiresBatteryNotLow(true);
                }
                // Repeats every 1,800,000 ms (30 minutes), and setPersisted keeps the job across
                // device reboots.
                idle_job_builder.setPeriodic(1000 * 60 * 30);
                idle_job_builder.setPersisted(true);
                scheduler.schedule(idle_job_builder.build());
            }
        }catch (Exception e){
            //maybe is unavailable?
            ErrorReporter.report(e);
        }


    }

    /**
     * Returning true tells JobScheduler that the work continues on another thread, so the job
     * stays active until jobFinished is called. The worker is submitted as a Runnable rather than
     * started as a Thread, so its run method executes on a pool thread. The callback is posted to
     * the main looper, and its flag reaches jobFinished as the reschedule request.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        Handler handler = new Handler(Looper.getMainLooper());
        //using workers thread might be unnecessary overhead
        //thread executor
        final int cpuNum = cpuCount>2?2:Math.max(cpuCount, 2);
        // Two threads on any core count, so one stays free while the worker waits. The worker
        // and the request callables it submits share this pool.
        executor = Executors.newFixedThreadPool(cpuNum);
        executor.submit(new WidgetJobWorker(this, executor, new WidgetJobWorker.WorkerCallback() {
                @Override
                public void onFinished(final boolean userInteract) {
                    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-JobServiceFinished-onJob");
                    jobFinished(params, userInteract);
                }
        },params,getMainLooper()));
            return true;

    }

    /**
     * Called when the system stops the job early. After shutdown no new callables are accepted,
     * and the pool gets 400 microseconds (TimeUnit.MICROSECONDS) to drain. Returning false once
     * drained requests no reschedule. Returning true, on timeout or interruption, asks
     * JobScheduler to reschedule with the backoff set in buildJobInfo. Every forced stop is
     * reported before the wait.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        executor.shutdown();
        try {
            Log.i("ACTIVITY-LIFE-CYCLE", "Widget-JobServiceStopped");
            ErrorReporter.report(new Exception("Widget JobForcible Stopped"));
            if(executor.awaitTermination(400L, TimeUnit.MICROSECONDS)){
                executor.shutdownNow();
                return false;
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            ErrorReporter.report(e);
            return true;
        }
        return true;
    }

    /**
     * Runs one refresh on a pool thread, reading the widget ids and flags from the job extras;
     * each exit from run calls finish so the service learns the job is over.
     */
    public static final class WidgetJobWorker extends Thread{
        ExecutorService executor;
        Context context;
        WorkerCallback callback;
        Handler handler;
        JobParameters params;


        final int[] appWidgetIds;
        boolean userInteraction;
        boolean reflectImmediately;

        /**
         * Stops the pool from taking new work and posts the callback to this handler's looper,
         * which onStartJob sets to the main looper, so jobFinished runs on the main thread. Tasks
         * already running keep going after shutdown. The flag is passed through unchanged as the
         * reschedule request.
         */
        public void finish(final boolean userInteraction){
            executor.shutdown();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("ACTIVITY-LIFE-CYCLE", "Widget-JobServiceFinished-Post");
                    callback.onFinished(userInteraction);
                }
            });
        }


        /**
         * Missing extras read as 0, so both flags default to false; the Handler is bound to the
         * supplied looper, not to the thread that builds the worker.
         */
        public WidgetJobWorker(Context context, ExecutorService executor,  WorkerCallback callback, JobParameters params, Looper looper){
            this.context = context;
            this.params = params;
            this.executor = executor;
            this.callback = callback;
            this.handler = new Handler(looper);
            PersistableBundle extras = params.getExtras();
            appWidgetIds = extras.getIntArray("appWidgetIds");
            userInteraction = extras.getInt("UserInteraction",0)==1;
            reflectImmediately = extras.getInt("reflectImmediately",0)==1;

        }

        /**
         * Order matters here: the debounce, connectivity and token checks each return before any
         * request is sent. The finally block that rewrites lastUpdated therefore covers only runs
         * that reach the request stage.
         */
        @Override
        public void run() {

            try{

                // Unless reflectImmediately is set, a run within 15 seconds of the stored
                // lastUpdated is skipped. With lastUpdated 1,000,000 and now 1,010,000, 1,010,000
                // < 1,015,000, so nothing is fetched; a stored 0 never debounces.
                Log.i("ACTIVITY-LIFE-CYCLE", "Widget-JobServiceWorkerStarted");

                //skip the debounce when an immediate refresh was requested
                if(!reflectImmediately) {
                    //the shared preferences file
                    SharedPreferences prefs = context.getSharedPreferences(
                            "debounceUpdate", Context.MODE_PRIVATE);
                    //retrieve the last update timestamp
                    Long lastUpdated = prefs.getLong("lastUpdated", 0);
                    //get current timestamp
                    Long time = Calendar.getInstance().getTimeInMillis();
                    //15seconds debounce limit, some will se the update some won't
                    if (lastUpdated != 0 && time < lastUpdated + 1000 * 15) {
                        // An interactive tap inside the debounce window still flashes the loading
                        // view, shown now and hidden 700 ms later, without fetching anything.
                        if(userInteraction){
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new WidgetUsageRunnable(context,appWidgetIds,true));
                            handler.postDelayed(new WidgetUsageRunnable(context,appWidgetIds,false),700);
                        }
                        finish(false);
                        return;
                    }

                    //update the timestamp since user wants a somewhat real time update
                    SharedPreferences.Editor editor = prefs.edit();
                    // commit writes before returning, unlike the apply calls later in this method,
                    // so the timestamp is stored before the slow network work begins.
                    editor.putLong("lastUpdated", time);
                    editor.commit();
                }

                //Check for connectivity first before anything
                boolean isConnected = false;
                // CONNECTIVITY_SERVICE resolves to the Context constant inherited by the enclosing
                // WidgetService.
                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);

                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null)
                    isConnected = true;

                // The && short-circuits, so a null netInfo leaves isConnected false without
                // isConnected being called on it.
                isConnected = isConnected && netInfo.isConnected();
                if(!isConnected){
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Offline runs render the summary built with the failed flag and no snapshot,
                    // which is the same call used below as the cache fallback. The job then ends
                    // without asking for a reschedule.
                    ServiceStatus serviceData = WidgetBalanceApi.buildBalanceSummary(context, true, null);
                    handler.post(new WidgetRenderRunnable(serviceData,context,appWidgetIds));
                    finish(false);
                    return;
                }


                //persist token or remove access info
                if(!UsagesWidget.hasAccessToken(context)){
                    // One WidgetRefreshTask is executed for each entry in appWidgetIds, and each
                    // is given the whole array; the job ends without a reschedule request.
                    for (int i : appWidgetIds) {
                        //setup the refresh task
                        UsagesWidget.WidgetRefreshTask refreshTask = new UsagesWidget.WidgetRefreshTask(context,appWidgetIds,false,false);
                        refreshTask.execute(context);
                    }
                    finish(false);
                    return;
                }

                //tell when to fire next update
                boolean fireImmediately = false;
                // The finally block of this try writes the debounce timestamp and calls finish.
                // Every run that gets past the early returns ends through it, including runs whose
                // errors land in the catch below.
                try {
                    //render loading view on UI
                    Handler handler = new Handler(Looper.getMainLooper());
                    WidgetUsageRunnable updateUI = new WidgetUsageRunnable(context, appWidgetIds, true);

                    // The loading view is shown before any request starts, so the widget shows
                    // activity during the fetch.
                    handler.post(updateUI);


                    //On this thread, make requests and build the service data object which we use to update UI
                    ServiceStatus serviceData = null;
                    // Collects the fresh results and flags that buildBalanceSummary turns into the
                    // rendered data.
                    WidgetBalanceApi.BalanceSnapshot snapshot = new WidgetBalanceApi.BalanceSnapshot();

                    //set once the balance summary was built from fresh results
                    boolean summaryBuilt = false;
                    try {

                        // A non-null error, for example an invalid token, becomes the data to
                        // render, and no balance request is sent.
                        WidgetBalanceApi.ApiResult<AccessToken> accessStatus = WidgetBalanceApi.checkAccess(context);
                        if (accessStatus.error != null) {
                            Log.i("ACTIVITY-LIFE-CYCLE", "Invalid Token");
                            serviceData = accessStatus.error;
                        } else {
                            //Set up the balance threads
                            SharedPreferences pref = context.getSharedPreferences(
                                    "access", Context.MODE_PRIVATE);

                            WidgetBalanceApi.RequestParams requestParams = new WidgetBalanceApi.RequestParams();
                            requestParams.baseUrl = pref.getString("baseUrl", null);

                            //Check if this is a billsofar enabled service
                            String subType = pref.getString("subscriberType", null);
                            int product = pref.getInt("product",0);
                            boolean billSoFarEnabled = false;
                            // Bill so far is fetched when the stored flag is set, or for product 0
                            // with subscriber type CONTRACT or HYBRID. For example, product 1 with
                            // CONTRACT fetches it only when the flag is set.
                            if(pref.getBoolean("billSoFarEnabled",false)){
                                billSoFarEnabled=true;
                            }else if(product==0&&subType!=null){
                                try {
                                    if (subType.equals("CONTRACT")) {
                                        billSoFarEnabled = true;
                                    } else if (subType.equals("HYBRID")) {
                                        billSoFarEnabled = true;
                                    }
                                }catch (Exception e){
                                    //won't crash
                                }
                            }

                            //request params
                            requestParams.requestIdPrefix = pref.getString("deviceId", null);
                            // The timeout defaults to 30,000 ms when no serviceTimeOut is stored.
                            requestParams.timeoutMs = pref.getInt("serviceTimeOut", 30000);
                            requestParams.headers = pref.getString("headers",null);

                            //It is important to check if the user be billsofar enabled
                            WidgetBalanceApi.ApiResult<String> balanceResults, billSoFarResults=null;
                            try {
                                //balances runnable callable
                                BalancesCallable balanceRunnable = new BalancesCallable(context, pref, requestParams, new AccessToken(accessStatus.value));
                                // The balances request takes the pool's second thread while the
                                // worker holds the first. The bill-so-far callable submitted next
                                // therefore waits in the queue until the balances call frees a
                                // thread, and the two requests run one after the other.
                                Future<WidgetBalanceApi.ApiResult<String>> balancesWorker = executor.submit(balanceRunnable);
                                if(billSoFarEnabled){
                                    try{
                                        //prep the BillsoFar thread
                                        BillSoFarCallable billSoFarRunnable = new BillSoFarCallable(context, pref, requestParams, new AccessToken(accessStatus.value));
                                        //get the result from yhe thread
                                        billSoFarResults = (WidgetBalanceApi.ApiResult<String>) executor.submit(billSoFarRunnable).get();
                                    }catch (Exception e){
                                        // A bill-so-far failure becomes a serviceFailed error,
                                        // which the error check below ignores so that the balances
                                        // can still render.
                                        ErrorReporter.report(new Exception("BillSoFarThreadFailed"));
                                        ErrorReporter.report(e);
                                        //dont kill the worker even if  it fails
                                        billSoFarResults = new WidgetBalanceApi.ApiResult<String>();
                                        billSoFarResults.error = new ServiceStatus();
                                        billSoFarResults.error.setServiceFailed(true);
                                    }
                                }
                                // Exceptions thrown inside the balances callable reach here
                                // wrapped by Future.get and mark the whole fetch as failed,
                                // skipping the error check and the summary build.
                                balanceResults = balancesWorker.get();
                            } catch (Exception e) {
                                ErrorReporter.report(new Exception("FetchThreadsBalancesFailed"));
                                ErrorReporter.report(e);
                                //only fail when the threads aren't able to retrieve values
                                snapshot.serviceFailed = true;
                                serviceData = new ServiceStatus();
                                serviceData.setServiceFailed(true);
                                balanceResults = null;
                            }

                            //check for any errors
                            //if no errors from balances threads
                            if (serviceData == null) {
                                //a bill so far failure or unauthorised result does not block the balances
                                if (balanceResults.error != null ||
                                        (billSoFarResults != null
                                                && billSoFarResults.error != null
                                                && !billSoFarResults.error.isServiceFailed()
                                                && !billSoFarResults.error.isUnauthorised())) {
                                    //dont cache if an error occured at any request
                                    if (balanceResults.error != null) {
                                        // Reached only when balances returned an error, or bill so
                                        // far returned one that is neither serviceFailed nor
                                        // unauthorised. When both requests returned errors, the
                                        // bill-so-far error assigned next replaces the balances
                                        // error. Nothing is cached on this path.
                                        serviceData = balanceResults.error;
                                    }
                                    if (billSoFarResults!=null && billSoFarResults.error != null) {
                                        serviceData = billSoFarResults.error;
                                    }
                                } else {
                                    //no error, build a balance summary for the UI
                                    snapshot.unauthorised = false;
                                    snapshot.serviceFailed = false;

                                    //disable this buutton for prepaid

                                    snapshot.billSoFarUnavailable = subType!=null && !subType.equals("PREPAID");
                                    // The billSoFarUnavailable flag set just above is true for any
                                    // non-null subscriber type other than PREPAID: CONTRACT gives
                                    // true, while PREPAID and null give false. A null or malformed
                                    // balances body makes this JSONObject constructor throw, and
                                    // the outer catch turns that into the cache fallback.
                                    snapshot.balanceResults = new JSONObject(balanceResults.value);
                                    snapshot.billSoFar = billSoFarResults!=null?billSoFarResults.value:null;
                                    if(snapshot.balanceResults!=null){
                                        // Only successful balance bodies reach this cache, and
                                        // apply writes them asynchronously; error results never
                                        // overwrite it.
                                        SharedPreferences.Editor balanceCache = context.getSharedPreferences(
                                                "balanceCache", Context.MODE_PRIVATE).edit();

                                        if(balanceCache==null){
                                            ErrorReporter.report(new Exception("billSoFarCache failed to open cache Edit"));
                                        }
                                        if(balanceResults.value!=null&& balanceCache!=null) {
                                            balanceCache.putString("balanceResults", balanceResults.value);
                                        }
                                        if(balanceCache!=null)
                                            balanceCache.apply();
                                    }
                                    //cache billsofar data
                                    if(snapshot.billSoFar!=null){
                                        // The value cached here is the bill field that
                                        // BillSoFarCallable extracted, not the full response body.
                                        SharedPreferences.Editor billSoFarCache = context.getSharedPreferences(
                                                "billSoFarCache",Context.MODE_PRIVATE).edit();
                                        if(billSoFarResults!=null&&billSoFarResults.value!=null&& billSoFarCache!=null) {
                                            billSoFarCache.putString("billSoFar",billSoFarResults.value);
                                            billSoFarCache.apply();
                                        }
                                    }
                                    // Both flags are false on this path, so a successful fetch
                                    // overwrites any error state stored by earlier runs.
                                    SharedPreferences.Editor accessState = context.getSharedPreferences(
                                            "accessState", Context.MODE_PRIVATE).edit();
                                    //preserve any error flags
                                    accessState.putBoolean("unauthorised", snapshot.unauthorised);
                                    accessState.putBoolean("serviceFailed", snapshot.serviceFailed);
                                    accessState.apply();
                                    try {
                                        // Passing snapshot.serviceFailed, which is false here,
                                        // together with the snapshot builds the summary from fresh
                                        // data. If it throws, serviceData becomes null and the
                                        // cache fallback below takes over.
                                        serviceData = WidgetBalanceApi.buildBalanceSummary(context, snapshot.serviceFailed, snapshot);
                                        summaryBuilt = true;
                                    }catch (Exception e){
                                        //things can fail
                                        ErrorReporter.report(e);
                                        //update as error
                                        serviceData = null;
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception in the request stage, such as a JSON parse error, drops
                        // the result so that the cache fallback is used.
                        ErrorReporter.report(e);
                        serviceData = null;
                    }

                    //if we failed to get a response and we have a cache, show the cache
                    if (serviceData == null || serviceData.isServiceFailed() && !summaryBuilt) {
                        // Since && binds tighter than ||, this reads as null, or serviceFailed
                        // without a fresh summary. A failed fetch or a serviceFailed access error
                        // falls back, while a summary built from fresh data is kept even if it
                        // reports serviceFailed.
                        serviceData = WidgetBalanceApi.buildBalanceSummary(context, true, null);
                        ErrorReporter.report(new Exception("WidgetService-Failed-Showing-Cache"));
                    }

                    //record the usage stats
                    UsagesWidget.trackWidgetView(context);

                    // Request code 0, flags 0 and the same action produce a PendingIntent matching
                    // the one from earlier runs, so cancel removes any previously set alarm before
                    // a new one is decided.
                    Intent alarmIntent = new Intent(context,UsageBroadcastReceiver.class);
                    alarmIntent.setAction("UPDATE_UI_TIMER");
                    PendingIntent alarmTimer = PendingIntent.getBroadcast(context,0,alarmIntent,  0);
                    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                    //cancel any previously scheduled update alarm
                    alarmMgr.cancel(alarmTimer);

                    // fireImmediately becomes true only for data that is neither unauthorised nor
                    // cached, that is, a fresh refresh. Errors and cached fallbacks leave the
                    // alarm cancelled.
                    if (serviceData != null) {
                        if (!serviceData.isUnauthorised() && !serviceData.isCached())
                            fireImmediately = true;

                    }

                    if (fireImmediately) {
                        //if there is no error, broadcast a message to repeat this worker every 3 minutes
                        //first run 80 seconds after the current whole minute
                        int FIRE_EVERY_x_SECONDS = 60 * 3;
                        // For example, elapsedRealtime 125,300 ms floors to 120,000, and adding
                        // 80,000 gives a first trigger at 200,000 ms, then roughly every 180,000
                        // ms. Because the alarm is inexact and ELAPSED_REALTIME, it may drift and
                        // does not wake the device.
                        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                                SystemClock.elapsedRealtime() / (60 * 1000) * (60 * 1000)
                                        + 80 * 1000,
                                FIRE_EVERY_x_SECONDS * 1000,
                                alarmTimer);
                    }

                    //render the UI
                    Handler serviceHandler = new Handler(Looper.getMainLooper());
                    // Posted to the main looper so that rendering runs on the main thread, like
                    // the loading view toggles.
                    serviceHandler.post(new WidgetRenderRunnable(serviceData, context, appWidgetIds));


                } catch(Exception e){
                    // Failures after the request stage, including in the cache fallback or the
                    // alarm setup, render the failed summary instead. fireImmediately may already
                    // be true here if the failure came after it was set.
                    ErrorReporter.report(e);
                    //update as error
                    Handler errorHandler = new Handler(Looper.getMainLooper());
                    ServiceStatus data = WidgetBalanceApi.buildBalanceSummary(context, true, null);
                    errorHandler.post(new WidgetRenderRunnable(data,context,appWidgetIds));
                } finally {
                    //add a debounce value for the last update
                    SharedPreferences.Editor editor = context.getSharedPreferences(
                            "debounceUpdate", Context.MODE_PRIVATE).edit();
                    // lastUpdated becomes the current time only after a fresh refresh; otherwise
                    // it is 0, so the next non-immediate job is not debounced.
                    // finish(!fireImmediately) then asks JobScheduler for a backoff reschedule
                    // only when no fresh data was shown.
                    Calendar now = Calendar.getInstance();
                    //update the last updated only if we're planning an update
                    editor.putLong("lastUpdated", fireImmediately?now.getTimeInMillis():0);
                    editor.apply();

                    //finish the service job at last
                    finish(!fireImmediately);
                }
            }catch(Exception e){
                // Reached by exceptions outside the inner try, such as in the debounce,
                // connectivity or token checks; the job ends without a reschedule request.
                Log.i("ACTIVITY-LIFE-CYCLE", "Widget-JobServiceWorkerRunCrash");
                ErrorReporter.report(e);
                finish(false);
            }
            return;
        }

        /**
         * Implemented in onStartJob to call jobFinished, which receives the boolean as its
         * reschedule flag.
         */
        interface WorkerCallback{
            void onFinished(boolean userInteraction);
        }
    }

    /**
     * Main-thread renderer that applies one ServiceStatus to every widget id. If applying fails,
     * the loading view is hidden on all of them.
     */
    private static final class WidgetRenderRunnable implements Runnable {
        Context context;
        ServiceStatus serviceData;
        int[] appWidgetIds;
        public WidgetRenderRunnable(ServiceStatus data,Context context, int[] appWidgetIds){
            this.context = context;
            this.serviceData = data;
            this.appWidgetIds = appWidgetIds;
        }
        public void run(){
            try {
                for (int widgetId : appWidgetIds) {
                    //Update UI
                    UsagesWidget.applyStatus(serviceData, widgetId, context, true);
                }
            }catch (Exception e){
                ErrorReporter.report(e);
                for(int appWidgetId : appWidgetIds){
                    UsagesWidget.setLoadingVisible(appWidgetId, context, false);
                }
            }
            return;
        }
    }
    /**
     * The WidgetUsage Runnable
     * Toggles the loading view for each appWidgetId
     */
    private static final class WidgetUsageRunnable implements Runnable {
        /**
         * The userInteraction field is only the visibility passed to setLoadingVisible: true shows
         * the loading view and false hides it. On an exception, the same call is repeated for
         * every id.
         */
        Context context;
        int[] appWidgetIds;
        boolean userInteraction=false;
        public WidgetUsageRunnable(Context context, int[] appWidgetIds, boolean userInteract){
            this.context = context;
            this.appWidgetIds = appWidgetIds;
            this.userInteraction = userInteract;
        }
        public void run(){
            try {
                for (int widgetId : appWidgetIds) {
                    //Update UI
                    UsagesWidget.setLoadingVisible(widgetId, context, userInteraction);
                }
            }catch (Exception e){
                ErrorReporter.report(e);
                for(int appWidgetId : appWidgetIds){
                    UsagesWidget.setLoadingVisible(appWidgetId, context, userInteraction);
                }
            }
        }
    }

    /**
     * Raw Callable that fetches balances. call returns an Object, which the worker reads through a
     * Future typed as ApiResult<String>.
     */
    private static final class BalancesCallable implements Callable {

        Context context;
        SharedPreferences prefs;
        WidgetBalanceApi.RequestParams requestConfig;
        AccessToken session;
        public BalancesCallable(Context context, SharedPreferences prefs, WidgetBalanceApi.RequestParams requestConfig, AccessToken session) {
            this.context = context;
            this.prefs = prefs;
            this.requestConfig = requestConfig;
            this.session = session;
        }

        @Override
        public Object call() throws Exception{
            return fetchBalances();
        }

        public WidgetBalanceApi.ApiResult<String> fetchBalances() throws Exception {
            // Lowers the priority of the pool thread it runs on, and that setting stays on the
            // thread for any later task.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Log.i("WidgetServiceThread", "Balances-Started");
            //Fetch the balance values
            String msisdn = prefs.getString("msisdn", null);
            String subscriberId = prefs.getString("alias", null);
            String fbbMsisdn = prefs.getString("account", null);
            Integer product = prefs.getInt("product", -1);
            //Configure request parameters
            WidgetBalanceApi.WidgetRequest balanceApiRequest = new WidgetBalanceApi.WidgetRequest(requestConfig);
            //BALANCES REQUEST
            switch (product){
                // Product 1 queries the v2 endpoint with the stored account, and product 4 the
                // fixed-line endpoint with the account in the path and the alias in the query. Any
                // other value, including -1 when product is unset, uses the v2 endpoint with
                // msisdn. A missing string preference is concatenated as the text null.
                case 1:
                    balanceApiRequest.path = "/cloud-app/rest/services/v2/apps/widget/balances";
                    balanceApiRequest.query = "msisdn="+fbbMsisdn;
                    break;
                case 4:
                    balanceApiRequest.path = "/cloud-app/rest/services/v1/apps/fixedline/data/balance/"+fbbMsisdn+"/widget";
                    balanceApiRequest.query = "alias="+subscriberId;
                    break;
                default:
                    balanceApiRequest.path = "/cloud-app/rest/services/v2/apps/widget/balances";
                    balanceApiRequest.query = "msisdn="+msisdn;
                    break;
            }
            balanceApiRequest.tag = "BalancesRunnable";

            // Returns whatever sendRequest produced, error or value, without inspecting it; the
            // worker decides how errors are handled.
            WidgetBalanceApi.ApiResult balanceResults = WidgetBalanceApi.sendRequest(balanceApiRequest,context,session,false);
            return balanceResults;
        }
    }

    /**
     * Fetches the bill so far and reduces a successful response body to its bill field.
     */
    private static final class BillSoFarCallable implements Callable {
        Context context;
        WidgetBalanceApi.RequestParams requestConfig;
        SharedPreferences prefs;
        AccessToken session;

        public BillSoFarCallable(Context context, SharedPreferences prefs, WidgetBalanceApi.RequestParams requestConfig, AccessToken session) {
            this.context = context;
            this.requestConfig = requestConfig;
            this.prefs = prefs;
            this.session = session;
        }

        @Override
        public Object call() throws Exception {
            return fetchBillSoFar();
        }

        public WidgetBalanceApi.ApiResult<String> fetchBillSoFar() throws Exception{
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Log.i("WidgetServiceThread", "GetBillSoFarRunnable-Started");
            String msisdn = prefs.getString("msisdn", null);
            WidgetBalanceApi.WidgetRequest gabsofRequest = new WidgetBalanceApi.WidgetRequest(requestConfig);
            gabsofRequest.path = "/cloud-app/rest/services/v1/apps/widget/billsofar";
            gabsofRequest.query = "msisdn="+msisdn;
            gabsofRequest.tag = "BillSoFarRunnable";
            WidgetBalanceApi.ApiResult billSoFar = WidgetBalanceApi.sendRequest(gabsofRequest,context,session,true);
            // Only a non-null body is parsed; a null value is returned unchanged, with whatever
            // error sendRequest set. A body whose bill is JSON null, or one that fails to parse,
            // becomes a null value with a serviceFailed error, which the worker ignores so that
            // balances still render.
            if(billSoFar.value!=null){
                try {
                    JSONObject bsofr = new JSONObject((String)billSoFar.value);
                    //backend could return ok when NULL for prepaied
                    if(!bsofr.isNull("bill"))
                        billSoFar.value = bsofr.getString("bill");
                    else {
                        billSoFar.value = null;
                        billSoFar.error = new ServiceStatus();
                        billSoFar.error.setServiceFailed(true); //umable to render error for 200 but error details
                    }
                }catch(Exception e){
                    ErrorReporter.report(new Exception("billSoFarFailure handling JSON response reading."));
                    ErrorReporter.report(e);
                    billSoFar.value = null;
                    billSoFar.error = new ServiceStatus();
                    billSoFar.error.setServiceFailed(true); //umable to render error for 200 but error details
                    //This failure is not fatal to workers
                }
            }
            return billSoFar;
        }
    }
}
