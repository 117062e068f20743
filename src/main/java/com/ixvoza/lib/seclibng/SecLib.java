package com.ixvoza.lib.seclibng;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * SecLib is a library for android app monitoring and reporting.
 *
 * During the SEC roll-out for an app, SecLib needs to log below three configuration:
 * <br>
 * <p>Page Level Configuration: Events happening from an activity should be identified by page name
 * <br>Sub-Page Level Configuration: Events happening from a view group of an activity should be identified by sub-page
 * <br>Custom Event Configuration: Events (clicks/swicthes/) associated with any of the configured pages and forms should have the corresponding page name identifiers logged
 * <br>
 * SecLib has a set of apis to implement these configurations.
 * <br>
 * <br>1. setPageName(String)<br>
 * Every activity should have a corresponding Page Name. During activity creation, setPageName needs to be called with the corresponding page name
 * <br>
 * <br>2. setSubPageName(String)<br>
 * Sub-Pages are view groups consisting of logical section of the app screen. Two ways, these view groups are commonly used.
 * <br><b>a.</b> Dashboard "home screen" with tabbed or boxed sections.
 * <br><b>b.</b> Boxed layout page styling for forms.
 * <br><b>Note:</b> These pages are dynamic, don't have a page level tracking assoicated,but needs the events logged from it to be assoicated to the top level page.
 * <br>
 * <br>3. logEvent()<br>Logs an event with the details below.
 * <ul>
 * <li><b>Event type:</b> String, define the type of event to be logged. Possible type strings include: impression, pageview, action etc..
 * <li><b>Event category:</b> String, define the category of event to be logged. Possible category strings include: in-app view, navigation, launch etc..
 * <li><b>Event action:</b> String, define the action of event to be logged. Possible action strings include: click, tap, scroll etc..
 * <li><b>Event label :</b> String, define the label of the event.
 * <li><b>Additional Event parameters:</b> Map<String,Object>, define any additional information attached to the event in the form of key value pairs.
 * </ul>
 *
 */

public class SecLib{
    /**
     * Environment names accepted by setup and setEnvironment.
     */
    public static final String VF_PRE = "environment_pre";
    public static final String VF_PROD = "environment_pro";

    /**
     * Same purpose as the two names above, for the GCP group.
     */
    public static final String GCP_PRE = "environment_gcp_pre";
    public static final String GCP_PROD = "environment_gcp_prod";
    public static final String GCP_TEST = "environment_gcp_test";

    /**
     * Private, so the only instance is the one from getInstance.
     */
    private SecLib(){}

    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls still share one
     * instance.
     */
    private static SecLib sSecLib = null;

    /**
     * method to return singleton instance for Sec Library.
     * @return instance of SecLib class
     */
    synchronized public static SecLib getInstance(){
        if (sSecLib == null){
            sSecLib = new SecLib();
        }
        return sSecLib;
    }

    /**
     * API to get the SMAPI status.
     * @return true/false if SMAPI enabled/disable.
     */
    public boolean getSMAPIStatus(){
        // This class keeps no state of its own. Every call is passed to the SecLibInternal
        // singleton.
        return  SecLibInternal.getInstance().getSMAPIStatus();
    }

    /**
     * API to on /off SMAPI.
     * @param status true/ false to enable/disable SMAPI.
     */
    public void turnSMAPIOnOff(boolean status){
        SecLibInternal.getInstance().turnSMAPIONOFF(status);
    }

    /**
     * Configure the network monitoring feature
     * @param isOn true if the monitoring should be on
     */
    public void configureNetworkMonitoring(boolean isOn){
        // Both branches pass isOn through unchanged.
        if (isOn){
            SecLibInternal.getInstance().setNetworkMonitoring(true);
        }else {
            SecLibInternal.getInstance().setNetworkMonitoring(false);
        }
    }

    /**
     * Write ahead logging will turn on if this is set to true. Write ahead logging used to improve speed of database.
     * @param flag true to enable this option
     */
    public void setWriteAheadLogging(boolean flag){
        SecLibInternal.getInstance().setWriteAheadLogging(flag);
    }

    /**
     * API to start timer for an event.
     * Ignored when the identifier is empty.
     * @param identifier of the timer.
     * @param frequency of the timer.
     * @param time milliseconds in long.
     */
    public void startTimer(String identifier,int frequency,long time){
        // TextUtils.isEmpty is also true for null, so a null identifier is skipped silently as
        // well.
        if (!TextUtils.isEmpty(identifier)){
            SecLibInternal.getInstance().startTimer(identifier,frequency,time);
        }
    }

    /**
     * API to stop timer for an event.
     * @param frequency of the timer.
     * @param time milliseconds in long.
     */
    public void stopTimer(int frequency, long time) {
        // Unlike startTimer, this takes no identifier and performs no check.
        SecLibInternal.getInstance().stopTimer(frequency,time);
    }

    /**
     * Api to track custom events.
     * @param eventType is a type of event to be tracked.
     * @param eventCategory is a category of event to be tracked.
     * @param eventAction is the action performed by user.
     * @param eventLabel is a general description or name of event to be tracked.
     * @param additionalInformation is a map of information like facility id, facility name etc.
     * @return Event Object.
     */
    public Event logCustomEvent(String eventType, String eventCategory, String eventAction, String eventLabel,
                                Map<String, Object> additionalInformation) {
        return SecLibInternal
                .getInstance()
                .logCustomEvent(eventType, eventCategory, eventAction, eventLabel,
                        additionalInformation);
    }

    /**
     * This is the general method to track events.
     * @param eventType is a type of event to be tracked.
     * @param eventCategory is a category of event to be tracked.
     * @param eventAction is the action performed by user.
     * @param eventLabel is a general description or name of event to be tracked.
     * @param eventValue is a further value of the event to be tracked.
     * @param additionalInformation is a map of information like facility id, facility name etc.
     * @return return Event Object.
     */
    public Event logEvent(String eventType, String eventCategory, String eventAction, String eventLabel, String eventValue, Map<String, Object> additionalInformation) {
            return SecLibInternal.getInstance().logEvent(eventType, eventCategory, eventAction, eventLabel, eventValue, additionalInformation);
    }

    /**
     * The method returns the unique user id.
     * @return unique user id of the app.
     */
    public String getUserId(){
        return SecLibInternal.getInstance().getUserId();
    }

    /**
     * The method return applicationName.
     * @return applicationName.
     */
    public String getApplicationName(){
        return SecLibInternal.getInstance().getApplicationName();
    }

    /**
     * The method is to flush all pending events.
     */
    public void flush(){
        SecLibInternal.getInstance().flush();
    }

    /**
     * Method to initialize SecLib. Does nothing when the context is null.
     * @param application is a context of application.
     * @param environment for secLib.
     */
    public void setup(Context application,String environment) {
        // The context is handed over before initSecLib, which is called here without arguments.
        if (application != null) {
            SecLibInternal.getInstance().setContext(application);
            SecLibInternal.getInstance().initSecLib();
            // The environment is applied only after initialisation. A null or empty value keeps
            // whatever environment is already set.
            if (!TextUtils.isEmpty(environment)){
                SecLibInternal.getInstance().setEnvironment(environment);
            }
        }
    }

    /**
     * setVerbose is a method to show logs on console.
     * @param shouldVerbose true to show logs
     */
    public void setVerbose(boolean shouldVerbose) {
        SecLibInternal.getInstance().setVerbose(shouldVerbose);
    }

    /**
     * setPackageName is a method to set package namespace of app.
     * @param trace package namespace used as trace source
     */
    public void setPackageName(String trace){
        SecLibInternal.getInstance().setTraceSource(trace);
    }

    /**
     * setEnvironment is a method to set environment.
     * @param environment environment name
     */
    public void setEnvironment(String environment){
        // Unlike setup, this passes null or empty values through unchecked.
        SecLibInternal.getInstance().setEnvironment(environment);
    }

    /**
     * setTraceIdKey is a method to set application specific userId key.
     * @param key userId key
     */
    public void setTraceIdKey(String key){
        SecLibInternal.getInstance().setTraceIdKey(key);
    }

    /**
     * No null or empty check is made, unlike startTimer.
     */
    public void setPageName(String pageName) {
        SecLibInternal.getInstance().setPageName(pageName);
    }

    public void setSubPageName(String subPageName) {
        SecLibInternal.getInstance().setSubPageName(subPageName);
    }

    public String getPageName() {
        return SecLibInternal.getInstance().getPageName();
    }

    public String getSubPageName() {
        return SecLibInternal.getInstance().getSubPageName();
    }

    public void logExceptionEvent(String exceptionMessage, String activityName, String fileName, boolean fatal) {
        // The internal method is named logEventException, with the word order reversed.
        SecLibInternal.getInstance().logEventException(exceptionMessage,activityName,fileName,fatal);
    }
    public boolean getHomeDocStatus( ){
        return  SecLibInternal.getInstance().getHomeDocStatus();

    }

    public boolean getSettingAPIStatus() {
        return  SecLibInternal.getInstance().getSettingAPIStatus();

    }

    /**
     * The method gives the count of the events present in the database
     * @return count of the events present in the database
     */
    public int getEventsCountInDb() {
        // Backed by getTotalEventInDatabase on the internal instance.
        return SecLibInternal.getInstance().getTotalEventInDatabase();
    }
}
