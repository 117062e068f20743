/*
 * Keeps process-wide static state for the library's event reporting: user id, page and sub-page
 * names, session time and id, endpoint URL, the key set, and status flags for the home document,
 * settings API and connectivity. Most string getters return a fallback ("Unknown" or "NA") instead
 * of an empty value, but getAppSessionId and getEndPointUrl return the stored value as is.
 * startTimer and stopTimer share one map keyed by content id, so a timer must be started before it
 * can be stopped. isAppInBackground reads the process importance directly from ActivityManager.
 */
package com.ixvoza.lib.seclibng.comms;

import android.app.ActivityManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventFlushHelper {

    /**
     * Read through getUserId, which returns "Unknown" while this is null or empty.
     */
    private static String userId;
    /**
     * setShaKeys replaces this reference, and getShaKeys hands out the same set, so callers share
     * one instance.
     */
    private static Set<String> keyList = new HashSet();
    /**
     * Each entry maps a content id to the JSONObject built by startTimer and stays until stopTimer
     * removes it.
     */
    private static Map<Integer, Object> timerObject = new HashMap<>();
    private EventFlushHelper() {

    }

    private static long sessionTime;

    private static String endPointUrl;

    private static boolean isOkHttpThree = false;
    private static  boolean isHomeDocStatus;
    private static boolean isSettingAPIStatus;
    private static boolean isBackFromOffline;
    private static  boolean isNoInternet=false;

    public static long getSessionTime() {
        return sessionTime;
    }

    public static void setSessionTime(long sessionTime) {
        EventFlushHelper.sessionTime = sessionTime;
    }

    public static String getEndPointUrl() {
        return endPointUrl;
    }

    public static void setEndPointUrl(String endPointUrl) {
        EventFlushHelper.endPointUrl = endPointUrl;
    }

    public static void setShaKeys(Set<String> keyList) {
        EventFlushHelper.keyList = keyList;
    }

    public static Set<String> getShaKeys() {
        return keyList;
    }

    /**
     * use this method to get user id
     *
     * @return : return user id
     */
    public static String getUserId() {
        if (userId != null && userId.length() > 0) {
            return userId;
        }
        return "Unknown";
    }

    /**
     * this method id used to set UserId
     *
     * @param userID use this method to set user id
     */

    public static void setUserId(String userID) {
        // An empty id is stored as given, but getUserId still reports it as "Unknown".
        userId = userID;
    }

    public static void startTimer(int contentId,String startTimeElement, long startTime) {
        JSONObject startTimeObject = new JSONObject();
        Logger.i(TAGSECLIB,"start timer value is:"+startTime );
        try {
            // With an empty or null element nothing is stored, so a later stopTimer for this id
            // returns null.
            if (!TextUtils.isEmpty(startTimeElement)) {
                startTimeObject.put("start_time_elemant", startTimeElement);
                startTimeObject.put("start_time", startTime);
                // HashMap.put replaces an older entry, so starting id 7 twice keeps only the
                // second start time.
                timerObject.put(contentId, startTimeObject);
                Logger.i(TAGSECLIB,"total running time list:"+timerObject );
            }

        } catch (JSONException e) {
            // The map entry is written only after both puts succeed, so on failure no timer is
            // recorded.
            Logger.e(TAGSECLIB, "Exception while parsing the json data in startTime" + e.toString());
        }

    }

    /**
     * Returns the stored object holding start_time_elemant and start_time, or null when none
     * exists, and removes it, so a second call for the same id returns null.
     */
    public static JSONObject stopTimer(int contentId) {
        if(timerObject == null || timerObject.size() <=0){
            return null;
        }

        // The cast holds because startTimer puts only JSONObject values into this map.
        JSONObject stopTimerObject = (JSONObject) timerObject.get(contentId);
        if(stopTimerObject != null){
            timerObject.remove(contentId);
            Logger.i(TAGSECLIB,"remove timer task:"+stopTimerObject );
            Logger.i(TAGSECLIB,"total running timer list after removing:"+timerObject );
        }

        return stopTimerObject;
    }

    private static  String pageName;

    public static String getPageName() {
        if (!TextUtils.isEmpty(pageName)) {
            return pageName;

        }
        return "NA";
    }

    public static void setPageName(String pageName) {
        // Null or empty names are ignored and the previous name is kept, so once set, getPageName
        // never goes back to "NA".
        if(!TextUtils.isEmpty(pageName)){
            EventFlushHelper.pageName = pageName;
        }

    }

    private static  String subPageName;

    public static String getSubPageName() {
        if (!TextUtils.isEmpty(subPageName)) {
            return subPageName;
        }
        return "NA";

    }

    public static void setSubPageName(String subName) {

        // Same rule as setPageName: empty input keeps the current sub-page name.
        if(!TextUtils.isEmpty(subName)){
            subPageName = subName;
        }

    }

    private static final String TAGSECLIB = "EventFlushHelper";

    public static boolean isIsOkHttpThree() {
        return isOkHttpThree;
    }

    public static void setIsOkHttpThree(boolean isOkHttpThree1) {
        isOkHttpThree = isOkHttpThree1;
    }
    public static  boolean getHomeDocStatus() {
        return isHomeDocStatus;
    }

    public static void setHomeDocStatus(boolean isHomeDocStatus) {
        EventFlushHelper.isHomeDocStatus = isHomeDocStatus;
    }

    public static  boolean getSettingAPIStatus() {
        return isSettingAPIStatus;
    }

    public static void setSettingAPIStatus(boolean isSettingAPIStatus) {
        EventFlushHelper.isSettingAPIStatus = isSettingAPIStatus;
    }

    public static boolean isIsBackFromOffline() {
        return isBackFromOffline;
    }

    public static void setIsBackFromOffline(boolean isBackFromOffline) {
        EventFlushHelper.isBackFromOffline = isBackFromOffline;
    }

    public static boolean isIsNoInternet() {
        return isNoInternet;
    }

    public static void setIsNoInternet(boolean isNoInternet) {
        EventFlushHelper.isNoInternet = isNoInternet;
    }

    private static String traceIdKey;
    private static String currentFragmentName;
    private static String appSessionId;
    private static boolean isVolleyInvoke;

    /**
     * Name of the request header that carries the trace id; "NA" until one is set.
     */
    public static String getTraceIdKey() {
        return TextUtils.isEmpty(traceIdKey) ? "NA" : traceIdKey;
    }

    public static void setTraceIdKey(String key) {
        // A null or empty key may be stored, and getTraceIdKey then reports "NA".
        traceIdKey = key;
    }

    public static String getCurrentFragmentName() {
        return TextUtils.isEmpty(currentFragmentName) ? "NA" : currentFragmentName;
    }

    public static void setCurrentFragmentName(String name) {
        currentFragmentName = name;
    }

    public static String getAppSessionId() {
        // Unlike the other string getters there is no fallback, so this returns null until
        // setAppSessionId is called.
        return appSessionId;
    }

    public static void setAppSessionId(String sessionId) {
        appSessionId = sessionId;
    }

    public static boolean isVolleyInvoke() {
        return isVolleyInvoke;
    }

    public static void setIsVolleyInvoke(boolean volleyInvoke) {
        isVolleyInvoke = volleyInvoke;
    }

    /**
     * True while no activity of this process is visible.
     */
    public static boolean isAppInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed info object for the calling process.
        ActivityManager.getMyMemoryState(info);
        // A larger importance value means lower priority, so any state ranked below visible, such
        // as a service or cached process, counts as background.
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
