/*
 * Reports each finished Volley request as a NETWORK event by using AspectJ advice. Before any
 * RequestQueue.add call made outside this library's package tree, it attaches one
 * finished-listener per queue. Separately, advice on parseNetworkResponse and onErrorResponse
 * records the latest response or error in two instance fields. When a request finishes, logEvent
 * reads whichever field is set, builds a JSON payload of URL, timing, status and content type,
 * clears the field it used, and passes the payload to SecLibInternal.logNetworkevent with a trace
 * header value. The one shared instance is built in the static initializer and returned by
 * aspectOf.
 */
package com.ixvoza.lib.seclibng;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.Logger;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.json.JSONException;
import org.json.JSONObject;

@Aspect
public class VolleyAspect {

    private final static String LOG_TAG = "VolleyAspect";
    /**
     * Last response seen by parseNetworkResponse advice. It is set to null whenever an error is
     * recorded and after logEvent reads it, so once either advice has run, at most one of this
     * field and volleyError is non-null. This one pair of fields serves every request on every
     * queue.
     */
    private NetworkResponse networkResponse;
    private VolleyError volleyError;
    /**
     * A weak-keyed set, so queues the app no longer references can be collected. The synchronized
     * wrapper makes the check-and-insert in add atomic across threads.
     */
    private final Set<RequestQueue> monitoredQueues =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<RequestQueue, Boolean>()));

    public VolleyAspect() {

        networkResponse = null;
        volleyError = null;
    }

    /**
     * Matches calls to RequestQueue.add from code outside this library's own packages, so the
     * library's own queues get no listener.
     */
    @Pointcut("(call(* com.android.volley.RequestQueue.add(..)) && !within(com.ixvoza.lib..*))")
    public void volleyRequestQueue(JoinPoint joinPoint) {
    }

    /**
     * Runs before each matched add, but only while SecLibInternal reports SMAPI status as true and
     * network monitoring is not disabled.
     */
    @Before("volleyRequestQueue(*)")
    public void afterVolleyRequestQueue(JoinPoint thisJoinPoint){
        try{
            if(SecLibInternal.getInstance().getSMAPIStatus() && !SharedPref.isNetworkMonitoringDisable()) {
                Logger.i(LOG_TAG,"RequestQueue");
                if (thisJoinPoint.getTarget() instanceof RequestQueue
                        && monitoredQueues.add((RequestQueue) thisJoinPoint.getTarget())) {
                    RequestQueue request = (RequestQueue) thisJoinPoint.getTarget();
                    request.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<StringRequest>() {
                        @Override
                        public void onRequestFinished(Request<StringRequest> request) {
                            // A finished request is logged only when EventFlushHelper does not
                            // report a Volley invocation in progress.
                            if (request != null && !EventFlushHelper.isVolleyInvoke()) {
                                EventFlushHelper.setIsVolleyInvoke(false);
                                logEvent(request);
                            }
                        }
                    });
                }
            }
        }catch(Exception e){
            SecLibHelper.logExceptionEvent(e);
            Logger.e(LOG_TAG, "Exception in afterVolleyRequestQueue: " + e.getMessage());
        }
    }

    /**
     * Matches the execution of any method named onErrorResponse in any class, not only Volley
     * listeners. Only a VolleyError first argument is kept.
     */
    @Before("execution(* onErrorResponse(..)) ")
    public void logOnErrorResponse(JoinPoint thisJoinPoint){
        if(SharedPref.isNetworkMonitoringDisable())
            return;
        try{
            Logger.i(LOG_TAG,"onErrorResponse:");
            Object[] objects = thisJoinPoint.getArgs();
            // Cleared first, so a call whose first argument is not a VolleyError leaves no earlier
            // error behind.
            volleyError = null;
            if (objects != null && objects.length > 0) {
                if (objects[0] instanceof VolleyError) {
                    networkResponse = null;
                    volleyError = (VolleyError) objects[0];
                }
            }
        }catch(Exception e){
            SecLibHelper.logExceptionEvent(e);
            EventFlushHelper.setIsVolleyInvoke(false);
            Logger.e(LOG_TAG, "Exception in onErrorResponse: " + e.getMessage());
        }
    }

    /**
     * Matches any parseNetworkResponse execution. A NetworkResponse first argument replaces any
     * recorded error.
     */
    @Before("execution(* parseNetworkResponse(..)) ")
    public void logParseNetworkResponse(JoinPoint thisJoinPoint){
        if(SharedPref.isNetworkMonitoringDisable())
            return;
        try{
            Logger.i(LOG_TAG,"parseNetworkResponse:");
            Object[] objects = thisJoinPoint.getArgs();
            networkResponse = null;
            if (objects != null && objects.length > 0) {
                if (objects[0] instanceof NetworkResponse) {
                    volleyError = null;
                    networkResponse = (NetworkResponse) objects[0];
                }
            }
        }catch (Exception e){
            SecLibHelper.logExceptionEvent(e);
            EventFlushHelper.setIsVolleyInvoke(false);
            Logger.e(LOG_TAG, "Exception in parseNetworkResponse: " + e.getMessage());
        }
    }

    /**
     * Builds the payload from the shared fields, preferring a recorded response over a recorded
     * error. For example, a response with statusCode 204 and networkTimeMs 80 yields responseCode
     * 204, responseTimeinMS 80 and responseMessage "No Content". A JSON or other failure means no
     * event is sent.
     */
    private void logEvent(Request<StringRequest> request){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestDate", new Date());
            if (!TextUtils.isEmpty(request.getUrl())) {
                URL url = new URL(request.getUrl());
                jsonObject.put("protocol", url.getProtocol());
                jsonObject.put("endPoint", url.toString());
            } else {
                jsonObject.put("protocol", "NA");
                jsonObject.put("endPoint", "NA");
            }
            String requestMethod = getRequestMethod(request.getMethod());
            if(networkResponse!=null){
                Logger.i(LOG_TAG,"networkResponse:");
                jsonObject.put("responseTimeinMS", networkResponse.networkTimeMs);
                jsonObject.put("responseCode", networkResponse.statusCode);
                jsonObject.put("responseMessage", getStatusMessage(networkResponse.statusCode));
                // Cleared after use so the next request does not reuse this response.
                networkResponse = null;
            }else{
                Logger.i(LOG_TAG,"volleyError:");
                // Stays "NA" when neither a response nor an error was recorded.
                jsonObject.put("error", "NA");
                if(volleyError!=null){
                    // An error may carry no response, for example when no connection was made;
                    // timing and code are then left out.
                    if(volleyError.networkResponse!=null){
                        jsonObject.put("responseTimeinMS", volleyError.networkResponse.networkTimeMs);
                        jsonObject.put("responseCode", volleyError.networkResponse.statusCode);
                    }
                    jsonObject.put("error", getVolleyError());
                    volleyError = null;
                }

            }

            // A null content type is recorded as "NA".
            if(request.getBodyContentType()!=null){
                jsonObject.put("responseContentType", request.getBodyContentType());
            }else{
                jsonObject.put("responseContentType", "NA");
            }
            SecLibInternal.getInstance().logNetworkevent(requestMethod,jsonObject.toString(), Event.EventType.NETWORK,getTraceId(request));
        }catch(JSONException e){
            EventFlushHelper.setIsVolleyInvoke(false);
            Logger.e(LOG_TAG,"JSONException in logEvent:"+e);
        }catch (Exception e){
            EventFlushHelper.setIsVolleyInvoke(false);
            SecLibHelper.logExceptionEvent(e);
            Logger.e(LOG_TAG,"Exception in logEvent:"+e);
        }
    }

    /**
     * Maps Volley's Request.Method constants to names. Any other value, such as
     * DEPRECATED_GET_OR_POST, yields "NA".
     */
    private String getRequestMethod(int method){
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.PATCH:
                return "PATCH";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            default:
                return "NA";
        }
    }

    /**
     * Maps the recorded error to a fixed text by its type. NoConnectionError, a NetworkError
     * subclass in Volley, gets the NetworkError text. Other VolleyError types, and null, give
     * "NA".
     */
    private String getVolleyError(){
        if (volleyError instanceof TimeoutError) {
            return "TimeoutError:Time out error";
        }else if(volleyError instanceof AuthFailureError) {
            return "AuthFailureError:Server couldn't find the authenticated request.";
        }else if (volleyError instanceof ServerError){
            return "ServerError:Server is not responding..";
        }else if (volleyError instanceof NetworkError){
            return "NetworkError:Device is not connected to internet.";
        }else if (volleyError instanceof ParseError){
            return "ParseError:Parse Error";
        }
        return "NA";
    }

    /**
     * Only 2xx codes have names. For example, 200 gives "OK" while 404 or 500 gives "NA".
     */
    private String getStatusMessage(int statusCode){
        switch (statusCode){
            case 200:
                return "OK";
            case 201:
                return "Created";
            case 202:
                return "Accepted";
            case 203:
                return "Non-Authoritative Information";
            case 204:
                return "No Content";
            case 205:
                return "Reset Content";
            case 206:
                return "Partial Content";
            case 207:
                return "Multi-Status";
            case 208:
                return "Already Reported";
            case 226:
                return "IM Used";
            default:
                return "NA";
        }
    }

    /**
     * Returns "NA" when the configured key is "NA" (in any case), when the request has no headers,
     * or when no header matches. getHeaders can throw AuthFailureError, which is logged here.
     */
    private String getTraceId(Request<StringRequest> request){
        String traceHeaderName = "NA";
        try{
            String traceIdKey = EventFlushHelper.getTraceIdKey();
            Logger.i(LOG_TAG,"traceIdKey:"+traceIdKey);
            if(!traceIdKey.equalsIgnoreCase("NA")){
                if(request.getHeaders()!=null && !request.getHeaders().isEmpty()){
                    traceHeaderName = verifyTraceHeader(request.getHeaders(),traceIdKey);
                    Logger.i(LOG_TAG,"traceHeaderName:"+traceHeaderName);
                }
            }
        }catch(AuthFailureError abc){
            SecLibHelper.logExceptionEvent(abc);
            Logger.e(LOG_TAG,"AuthFailureError in getTraceId: "+abc.getMessage());
        }
        return traceHeaderName;
    }

    /**
     * Header names are compared ignoring case, and the value of the first match in iteration order
     * is returned. Null keys are skipped.
     */
    private String verifyTraceHeader(Map<String,String> headers,String traceIdKey){
        try{
            for (Map.Entry<String,String> entry : headers.entrySet()) {
                String marketName = entry.getKey();
                String defaultMarket = entry.getValue();
                if(marketName!=null && marketName.equalsIgnoreCase(traceIdKey)){
                    return defaultMarket;
                }
            }
        }catch(Exception ex){
            SecLibHelper.logExceptionEvent(ex);
            Logger.e(LOG_TAG,"exception in verifyTraceHeader:"+ex.toString());
        }
        return "NA";
    }

    /**
     * Returns the instance built during class initialisation. If that failed, throws
     * NoAspectBoundException carrying the stored cause.
     */
    public static VolleyAspect aspectOf() {

        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.ixvoza.lib.seclibng.VolleyAspect", initFailureCause);
        }

        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static Throwable initFailureCause;

    public static VolleyAspect ajc$perSingletonInstance;

    static {
        // Any Throwable from building the instance is stored rather than thrown, so loading the
        // class still succeeds and aspectOf can report the cause.
        try {
            postClinit();
        } catch (Throwable inner) {
            initFailureCause = inner;
        }
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new VolleyAspect();
    }

}
