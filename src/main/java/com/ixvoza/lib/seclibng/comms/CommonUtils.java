/*
 * Helpers for the library's network and scheduling flow: they turn a failed HTTP response into a
 * ProtocolException, score two texts by cosine similarity over word counts, and decide when to
 * download settings, load the homedoc or delete old data. getEntrypointHomeSettingsData enqueues
 * an EntryPointHandling job carrying an "action" extra, and onHandleHomeDocIntent reads that extra
 * to start LoadHomeDoc, deleteOldData or checkSettings. deleteOldData usually ends in
 * checkSettings. Both read and write config keys through SharedPref, so values such as the
 * settings start date and "settingsflag" carry over between calls.
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixvoza.lib.seclibng.internal.EventsIntentService;
import com.ixvoza.lib.seclibng.network.LoadHomeDoc;
import com.ixvoza.lib.seclibng.storage.SqliteDb;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;

public class CommonUtils {

    private static CommonUtils commonUtils = null;
    private static final String TAGSECLIB = "CommonUtils";

    private CommonUtils() {
        //To follow the singleton
    }

    public static synchronized CommonUtils getInstance()
    {
        // Lazily created single instance; getInstance is synchronized, so concurrent first calls
        // still create only one object.
        if (commonUtils == null) {
            commonUtils = new CommonUtils();
        }
        return commonUtils;
    }

    /**
     * This function will handle the ProtocolException for read and write operations when HttpUrlConnection uses
     *
     * @param responseCode the connection response code
     * @param connection   the used Http Connection
     * @throws ProtocolException
     */
    public static void throwProtocolException(int responseCode, HttpURLConnection connection) throws ProtocolException {
        try {
            // Every path ends in a throw. With a response message, the text joins code, message
            // and error body: for 404, "Not Found" and body "x" it is "Error 404  Not Found x"
            // (two spaces). Without a connection or message it is just "Error 404".
            if (connection != null && connection.getResponseMessage() != null) {
                String msg = "";

                InputStream is = connection.getErrorStream();
                if (is != null) {
                    Scanner scanner = new Scanner(is);
                    // The "\\Z" delimiter makes next() return the whole remaining error body as
                    // one token.
                    scanner.useDelimiter("\\Z");
                    // An empty error body has no token to read
                    if (scanner.hasNext()) {
                        msg = scanner.next();
                    }
                }

                throw new ProtocolException("Error " + responseCode + "  " + connection.getResponseMessage() + " " + msg);
            } else {
                throw new ProtocolException("Error " + responseCode);
            }
        } catch (IOException e) {
            // An IOException from reading the response message or error stream replaces the
            // response code with that exception's message.
            throw new ProtocolException("Error " + e.getMessage());
        }
    }

    /**
     * Method to calculate Cosine Similarity.
     */
    public static double cosineSimilarity(String s1, String s2) {

        /* Extract all the words of both the text */
        String[] words1 = s1.split("\\W+");
        // Splitting on runs of non-word characters keeps a leading empty token, so " a" gives ["",
        // "a"] and the empty string is counted as a term. Matching is case sensitive.
        String[] words2 = s2.split("\\W+");

        /* Create Term frequency map for both the text */
        Map<String, Integer> map1 = getTermFrequencyMap(words1);
        Map<String, Integer> map2 = getTermFrequencyMap(words2);

        HashSet<String> intersection = new HashSet<String>(map1.keySet());
        intersection.retainAll(map2.keySet());
        // Worked example: "a a b" and "a b b" give {a:2,b:1} and {a:1,b:2}; dot product 2*1+1*2 =
        // 4, each squared magnitude is 5, so the result is 4/sqrt(25) = 0.8.
        double dotProduct = 0, magnitude1 = 0, magnitude2 = 0, cosineSimilarity = 0;

        for (String item : intersection) { //Calculate dot product
            // Only words present in both texts add to the dot product; the Integer counts are
            // unboxed and multiplied as ints.
            dotProduct += map1.get(item) * map2.get(item);
        }
        for (String t : map1.keySet()) {
            magnitude1 += Math.pow(map1.get(t), 2);  //Calculate square
        }
        for (String t : map2.keySet()) {
            magnitude2 += Math.pow(map2.get(t), 2);  //Calculate square
        }

        cosineSimilarity = dotProduct / Math.sqrt(magnitude1 * magnitude2);
        return cosineSimilarity;
    }

    /**
     * Method to create term frequency map.
     */
    public static Map<String, Integer> getTermFrequencyMap(String[] terms) {
        Map<String, Integer> termFrequencyMap = new HashMap<String, Integer>();
        for (String term : terms) {
            Integer n = termFrequencyMap.get(term);
            // The first occurrence stores 1; later ones unbox the count, add one and store it
            // again.
            n = (n == null) ? 1 : ++n;
            termFrequencyMap.put(term, n);
        }

        return termFrequencyMap;
    }

    /**
     * This method will delete the old Data ( Settings Data ).
     *
     * @param context application context.
     */
    public void deleteOldData(Context context) {
        if (context != null) {
            Logger.i(TAGSECLIB, "deleteOldData:");
            final SqliteDb db = SqliteDb.getInstance(context);
            /* Thread instance and its Runnable */
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    db.deleteOldData();
                }
            };
            // The thread is created here but started only at the end, so the early return below
            // leaves deletion undone.
            Thread deletethread = new Thread(myRunnable);

            Calendar c = Calendar.getInstance();
            // Day of month plus zero-based month, so 5 March gives "5-2". No year is included, so
            // the same date in another year matches.
            String str = c.get(Calendar.DATE) + "-" + c.get(Calendar.MONTH);
            SharedPreferences s = context.getSharedPreferences(
                    "config", Context.MODE_PRIVATE);
            // Without a stored date, the code goes straight to the settings check and the deletion
            // thread.
            if (s.contains("last_checked_date_for_db_deletion")) {
                String last_checked_date = SharedPref.getConfigKeys(context,
                        "last_checked_date_for_db_deletion", str);
                if (last_checked_date.equalsIgnoreCase(str)) {
                    // Already checked today: only refresh the settings if needed.
                    String settingsflag = SharedPref.getConfigKeys(context,
                            "settingsflag", "settings_flag_set");
                    // With the flag at "settings_flag_set" and the device online, settings are
                    // downloaded directly without the day-count check in checkSettings.
                    if (settingsflag.equalsIgnoreCase("settings_flag_set") &&
                            Config.isOnline(context)) {
                        new SettingsDownloadAsync(context).execute();
                    } else {
                        checkSettings(context);
                    }
                    return;
                }
                // A stored date that differs from today's stamp enqueues "no_user_id_data" work on
                // EventsIntentService before the settings check and the deletion run.
                if (s.contains("last_checked_date_for_db_deletion")) {
                    EventsIntentService.enqueueWork(context, new Intent(context,
                            EventsIntentService.class).putExtra(
                            "action", "no_user_id_data"));
                }
            }
            checkSettings(context);
            deletethread.start();
        }
    }

    /**
     * Fetch settings Data from API depending on the stored start date
     * and the settings flag.
     *
     * @param context
     */
    public void checkSettings(Context context) {
        if (context != null) {
            // A missing key defaults to "0", which marks the first run. A non-numeric stored value
            // makes parseLong throw NumberFormatException.
            long lastcheckDate = Long.parseLong(SharedPref.getConfigKeys(context,
                    "START_DATE_FOR_SETTINGS", "0"));
            long currentTimeInMill = Calendar.getInstance().getTimeInMillis();
            SettingsDownloadAsync settings = new SettingsDownloadAsync(context);
            Logger.i(TAGSECLIB, "lastcheckDate of Setting api: " + lastcheckDate);
            // First run: now is saved as the start date. The download runs if online; otherwise
            // "settingsflag" is set so a later call retries.
            if (lastcheckDate == 0) {
                SharedPref.setConfigKeys(context, "START_DATE_FOR_SETTINGS",
                        Long.toString(currentTimeInMill));
                if (Config.isOnline(context)) {
                    settings.execute();
                } else {
                    Logger.i(TAGSECLIB, "Internet Connection not available");
                    SharedPref.setConfigKeys(context, "settingsflag", "settings_flag_set");
                }
            } else {
                String settingsflag = SharedPref.getConfigKeys(context, "settingsflag",
                        "settings_flag_set");
                // The flag marks a pending download. It is retried only when online; offline the
                // flag stays as it is.
                if (settingsflag.equalsIgnoreCase("settings_flag_set")) {
                    if (Config.isOnline(context)) {
                        settings.execute();
                    }
                } else {
                    long totalTimeDiff = (currentTimeInMill - lastcheckDate);
                    // Integer division turns milliseconds into whole days: 7.5 days (648,000,000
                    // ms) becomes 7 and triggers a refresh, while 6.9 days becomes 6 and does not.
                    totalTimeDiff = totalTimeDiff / (24 * 60 * 60 * 1000);
                    if (totalTimeDiff > 6) {
                        if (Config.isOnline(context)) {
                            Logger.i(TAGSECLIB, "Time to reset the counter and flush the data to backend");
                            // The resend flag is set before the download starts.
                            Config.KEYNAME_RESEND_EVENTS = true;
                            settings.execute();
                        } else {
                            Logger.i(TAGSECLIB, "Internet connection is not available.");
                            SharedPref.setConfigKeys(context, "settingsflag", "settings_flag_set");
                        }
                    } else {
                        // Inside the seven-day window no network call is made; the settings API
                        // status is just marked available.
                        EventFlushHelper.setSettingAPIStatus(true);
                        Logger.i(TAGSECLIB, "Setting is already available : total days of setting api:" +
                                totalTimeDiff);
                    }
                }
            }
       }
    }

    /**
     * This method will fetch intent data and, depending on its action,
     * load the HomeDoc, delete the old Data or check the Settings.
     *
     * @param intent intent from own apps
     */
    public void onHandleHomeDocIntent(Intent intent, Context context) {
        if (intent != null) {
            try {
                // The status is set to "running" before dispatch. Only the "deletedata" branch
                // sets it to "finished" here.
                SharedPref.setConfigKeys(context, "entry_point_service_running_status",
                        "running");
                String action = intent.getStringExtra("action");
                Logger.i(TAGSECLIB, "onHandleHomeDocIntent::" + action);
                // A missing action makes this call throw NullPointerException. The catch below
                // logs it, and the status stays "running".
                if (action.equalsIgnoreCase("homedoc")) {
                    Logger.i(TAGSECLIB, "calling HomeDoc");
                    new LoadHomeDoc(context).execute();
                } else if (action.equalsIgnoreCase("deletedata")) {
                    /* This function will delete the existing settings data */
                    deleteOldData(context);
                    SharedPref.setConfigKeys(context, "entry_point_service_running_status",
                            "finished");
                } else {
                    Logger.i(TAGSECLIB, "EntryPointHandling:Checking for setting api validation");
                    // Any other action, including the "settings" action enqueued by
                    // getEntrypointHomeSettingsData, ends up here.
                    checkSettings(context);
                }
            } catch (Exception e) {
                Logger.i(TAGSECLIB,"onHandleHomeDocIntent: exception:"+e.toString());
            }
        }
    }

    /**
     * This method will check if homedoc api is running or not for intent service.
     *
     * @param context
     */
    public void getEntrypointHomeSettingsData(Context context) {
        try {
            if (context != null) {
                /* Enqueue actions on Jobintent service */
                if (Config.isOnline(context)) {
                    /* Calling HomeDoc if already not ongoing */
                    if (!(SharedPref.getConfigKeys(context, "homedoc_call", "homedoc_call_stopped").
                            equalsIgnoreCase("homedoc_call_ongoing"))) {
                        Logger.i(TAGSECLIB, "device is online and enqueue the HomeDoc job");
                        // The back-from-offline flag is raised before the homedoc job is enqueued.
                        EventFlushHelper.setIsBackFromOffline(true);
                        EntryPointHandling.enqueueWork(context,new Intent(context,
                                EntryPointHandling.class).putExtra(
                                "action", "homedoc"));
                    } else {
                        /* call Settings API for data refresh */
                        EntryPointHandling.enqueueWork(context,new Intent(context,
                                EntryPointHandling.class).putExtra(
                                "action", "settings"));
                    }
                }
            }
        } catch (Exception e) {
            Logger.i("CommonUtils","getEntrypointHomeSettingsData: exception:"+e.toString());
        }
    }
}
