/*
 * Fetches a subscriber's balance data over HTTP for the widget and turns fresh or cached results
 * into a ServiceStatus for display. sendRequest gets its token through checkAccess. checkAccess
 * reads the token from the "access" SharedPreferences via loadToken, and loadToken calls
 * refreshToken when the token is within ten minutes of expiry. On a 401, sendRequest refreshes the
 * token and calls itself again. Request headers come from buildHeaders, which parses a supplied or
 * stored header map and falls back to getAppHeaders. State is shared through the "access",
 * "accessState", "balanceCache" and "billSoFarCache" preferences and the static lastRefresh time,
 * and buildBalanceSummary reads those preferences to fill gaps in a BalanceSnapshot.
 */
package host.exp.exponent.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import host.exp.exponent.widget.model.AccessToken;
import host.exp.exponent.widget.model.AccountInfo;
import host.exp.exponent.widget.model.AirtimeBalance;
import host.exp.exponent.widget.model.CallUsage;
import host.exp.exponent.widget.model.MinutesUsage;
import host.exp.exponent.widget.model.ServiceStatus;
import host.exp.exponent.widget.model.SmsBalance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetBalanceApi {

    /**
     * Start time of the last token refresh triggered by a 401 in sendRequest. It is static, so
     * every call in the process shares it, and it is lost when the process ends. Null counts as
     * time 0, so the first 401 always refreshes.
     */
    private static Date lastRefresh;

    /**
     * Performs one authenticated GET and returns the response's "result" string in value, or a
     * ServiceStatus in error. With a null userAccess the token comes from checkAccess, and any
     * error there is returned without sending a request. The URL is baseUrl2 + path + "?" + query,
     * skipping null parts; e.g. base A, path /b and query x=1 give A/b?x=1. subscriberTypeCheck
     * enables the 403 handling that records a prepaid subscriber. Request exceptions become an
     * error result; only an empty URL throws.
     */
    public static ApiResult<String> sendRequest(WidgetRequest RequestParams, Context context,AccessToken userAccess,boolean subscriberTypeCheck) throws Exception {
        ApiResult<String> result = new ApiResult<>();
        if(userAccess == null){
            ApiResult<AccessToken> accessCheck = checkAccess(context);
            if(accessCheck.error == null){
                userAccess = accessCheck.value;
            }else{
                result.error = accessCheck.error;
                Log.i("ACTIVITY-LIFE-CYCLE","Invalid Token");
                return result;
            }
        }

        HttpURLConnection con = null;
        final StringBuilder requestUrlString = new StringBuilder();
        if(RequestParams.baseUrl2 != null) requestUrlString.append(RequestParams.baseUrl2);
        if(RequestParams.path != null) requestUrlString.append(RequestParams.path);
        if(RequestParams.query != null) requestUrlString.append("?").append(RequestParams.query);

        // All three URL parts null leave the builder empty; this is the one failure that is thrown
        // rather than returned in the result.
        if(requestUrlString.length() == 0){
            Log.e("Widget-HttpRequest","requestUrlString Empty");
            throw new Exception("RequestUrlString empty");
        }

        UUID apiRequestId = UUID.randomUUID();
        // A new cookie manager that accepts all cookies becomes the process-wide default. Its
        // store is cleared just before connecting, so no cookie from an earlier call is sent.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        // Extra headers come from headers2, or from preferences when it is null. buildHeaders
        // strips x-request-id and Authorization, so the header loop below cannot replace the
        // values set here.
        Map<String,Object> headers = buildHeaders(context,RequestParams.headers2);

        try {
            URL url = new URL(requestUrlString.toString());
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            con.setRequestMethod("GET");
            // A null access token stays null and is set as the header value without the Bearer
            // prefix.
            String accessToken = userAccess.getAccessToken();
            if(accessToken!=null) accessToken = "Bearer " + accessToken;
            con.setRequestProperty("Authorization",accessToken);
            // The request id is prefix, underscore, then a random UUID, so each call gets a
            // distinct id; a null prefix sends no id header.
            if(RequestParams.requestIdPrefix2 != null && apiRequestId != null) {
                String reqiD = RequestParams.requestIdPrefix2 + "_" + apiRequestId;
                if (reqiD != null && !reqiD.equals(""))
                {
                    con.setRequestProperty("x-request-id", reqiD);
                }
            }
            if(headers != null && headers.size() > 0)
            {
                // Values are turned into strings. Gson parses stored numbers as Double, so a
                // stored 5 is sent as "5.0".
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(),entry.getValue().toString());
                }
            }
            // timeoutMs2 bounds both connecting and each read; the RequestParams default is 60000
            // ms.
            con.setConnectTimeout(RequestParams.timeoutMs2);
            con.setReadTimeout(RequestParams.timeoutMs2);

            cookieManager.getCookieStore().removeAll();

            Log.e("Widget-HttpRequest","Fetch Starting");
            con.connect();

            // On 200 only the first body line is read and parsed; an empty body skips on to the
            // failure checks below.
            if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
                Log.e("Widget-HttpRequest","Status:"+ con.getResponseCode());
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String strCurrentLine = br.readLine();
                    if (strCurrentLine != null) {
                        JSONObject jsonObject = new JSONObject(strCurrentLine);
                        result.value = jsonObject.getString("result");
                        return result;
                    }
                } catch (Exception e) {
                    // A parse failure sets an error but does not return. Control falls through to
                    // the checks below and ends in the generic failure return.
                    String traceId = con.getHeaderField("x-b3-traceid") != null? con.getHeaderField("x-b3-traceid") : "unknown";
                    com.d.a.a_2.a(new Exception("Failed to prase JSON response and Trace ID: " + traceId));
                    com.d.a.a_2.a(e);
                    result.value = null;
                    result.error = new ServiceStatus();
                    result.error.setError(true);
                }
            }
            if(con.getResponseCode() == 401){
                Log.e("Widget-HttpRequest","Failed-Status:"+ con.getResponseCode() + ":" + con.getResponseMessage());
                // Refresh the token at most once every 25 seconds, then retry the request
                long time = lastRefresh != null ? lastRefresh.getTime() : 0;
                // Worked example: with lastRefresh at 100000 ms, a 401 at 120000 ms fails this
                // test because 125000 is not below 120000, so the request ends in error. A 401 at
                // 126000 ms refreshes.
                if(time + 25000 < new Date().getTime()) {
                    lastRefresh = new Date();
                    // refreshToken returns one of three things: null on an exception, a token with
                    // a null access token when it could not refresh, or a fresh token. In the
                    // no-token case its unauthorised flag chooses between the two error kinds
                    // below.
                    userAccess = refreshToken(context);
                    if(userAccess != null && userAccess.getAccessToken() == null) {
                        result.error = new ServiceStatus();
                        if(userAccess.getUnauthorised() != null && userAccess.getUnauthorised()) result.error.setUnauthorised(true);
                        else result.error.setTokenRefreshFailed(true);
                        return result;
                    }
                    // The retry recurses with the new token; a null token makes the retry fall
                    // back to checkAccess. lastRefresh was just reset, so a 401 on a retry that
                    // returns within 25 s ends in error instead of recursing again.
                    return sendRequest(RequestParams,context,userAccess,subscriberTypeCheck);
                }
                // Throttled 401: the error set here is replaced by the generic failure at the end.
                result.value = null;
                result.error = new ServiceStatus();
                result.error.setError(true);
            }

            // Only with subscriberTypeCheck: the 403 body is parsed line by line. Each line is a
            // JSON object whose "result" is itself JSON text holding "message", and the last
            // line's message is kept.
            if(subscriberTypeCheck && (con.getResponseCode() == 403)) {
                InputStream is=con.getErrorStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String strCurrentLine = "";
                String errorMessage = "";
                while ((strCurrentLine = br.readLine()) != null) {
                    JSONObject jsonObject = new JSONObject(strCurrentLine);
                    String FirstResult = jsonObject.getString("result");
                    JSONObject jsonResult = new JSONObject(FirstResult);
                    errorMessage = jsonResult.getString("message");
                }
                // This exact message marks the number as prepaid. Storing PREPAID in "access"
                // stops buildBalanceSummary from labelling the bill "Not Available", so no bill is
                // shown. commit writes synchronously before the return.
                if(errorMessage.equals("Bill so far only available for contract and hybrid numbers.")) {
                    SharedPreferences preferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("subscriberType", "PREPAID");
                    editor.commit();
                    Log.e("Widget-HttpRequest","Failed-SubscriberType-Status:"+ con.getResponseCode() + ":" + con.getResponseMessage());
                    String traceId = con.getHeaderField("x-b3-traceid") != null? con.getHeaderField("x-b3-traceid") : "unknown";
                    com.d.a.a_2.a(new Exception("Widget Balances Failed with code: " + con.getResponseCode() + ", " + con.getResponseMessage() + " and Trace ID: " + traceId));
                    result.error = new ServiceStatus();
                    result.error.setError(true);
                    return result;
                }
            }

            // Every other outcome ends here with a generic error, including a 403 with another
            // message and the fall-throughs above.
            Log.e("Widget-HttpRequest","Failed-Status:"+ con.getResponseCode() + ":" + con.getResponseMessage());
            String traceId = con.getHeaderField("x-b3-traceid") != null? con.getHeaderField("x-b3-traceid") : "unknown";
            com.d.a.a_2.a(new Exception("Widget Balances Failed with code: " + con.getResponseCode() + ", " + con.getResponseMessage() + " and Trace ID: " + traceId));
            result.error = new ServiceStatus();
            result.error.setError(true);
            return result;
        } catch (Exception e) {
                e.printStackTrace();
                com.d.a.a_2.a(e);
                result.error = new ServiceStatus();
                result.error.setError(true);
                return result;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Loads the stored token and turns its state into an ApiResult. It keeps the "unauthorised"
     * flag in the "accessState" preferences in step: the flag is set when loadToken gives null or
     * the token is marked unauthorised, and cleared on success. A refresh failure is reported
     * without touching the flag. buildBalanceSummary reads this flag when its snapshot has none.
     */
    public static  ApiResult<AccessToken> checkAccess(Context context) {
        ApiResult<AccessToken> result = new ApiResult<AccessToken>();
        result.value = loadToken(context);
        if(result.value == null) {
            com.d.a.a_2.a(new Exception("Token Invalid, Require Login"));
            SharedPreferences preferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("unauthorised", true);
            editor.apply();

            result.error = new ServiceStatus();
            result.error.setUnauthorised(true);
            return result;
        }
        if(result.value.getUnauthorised() != null && result.value.getUnauthorised()) {
            SharedPreferences preferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("unauthorised", true);
            editor.apply();

            result.error = new ServiceStatus();
            result.error.setUnauthorised(true);
            return result;
        }
        if(result.value.getRefreshFailed() != null && result.value.getRefreshFailed()) {
            result.error = new ServiceStatus();
            result.error.setTokenRefreshFailed(true);
            return result;
        }

        SharedPreferences preferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
        // A missing key reads as true, so the first success writes false explicitly; later
        // successes write only when the flag was set.
        Boolean unauthorised = preferences.getBoolean("unauthorised",true);
        if(unauthorised) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("unauthorised", false);
            editor.apply();
        }
        return result;
    }

    /**
     * Builds a short diagnostic string from a JWT's payload, the second dot-separated segment,
     * listing its jti, exp and authorities claims. A missing claim is shown as nil, or -1 for exp.
     * An empty payload gives "jwt empty", invalid JSON gives "jwt decode failed", and fewer than
     * two segments give "jwt malformed". refreshToken uses it when reporting a failed refresh.
     */
    public static String describeJwt(String jwt)
    {
        String[] splitString = jwt.split("\\.");
        if(splitString.length > 1 && splitString[1] != null && !splitString[1].equals(""))
        {
            String payload = splitString[1];
            int epoch = -1;
            String auth = "nil";
            String jti = "nil";
            try {
                // Base64.URL_SAFE matches the JWT alphabet, in which - and _ replace + and /.
                byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
                String decodedJwt = new String(decodedBytes, StandardCharsets.UTF_8);
                if (!decodedJwt.equals("")) {
                    JSONObject json = new JSONObject(decodedJwt);
                    try{
                        // Each claim is read in its own try, so a missing one does not hide the
                        // others.
                        epoch = json.getInt("exp");
                    }catch (Exception ex){}
                    try{
                        auth = json.getString("authorities");
                    }catch (Exception ex){}
                    try{
                        jti = json.getString("jti");
                    }catch (Exception ex){}
                    return "jwt:jti:" + jti + ";exp:" + epoch + ";authorities" + auth;
                }
                return "jwt empty";
            } catch (JSONException ex) {
                return "jwt decode failed";
            }
        }
        return "jwt malformed";
    }

    /**
     * Reads the access and refresh tokens from the "access" preferences and checks the access
     * token's exp claim. A valid token is returned with both flags false. A token within ten
     * minutes of expiry is replaced by refreshToken's result, which may carry failure flags or be
     * null. Null is returned when no access token is stored, reading fails, there is no payload
     * segment, or the payload has no readable exp.
     */
    public static  AccessToken loadToken(Context context){
        String accessToken = null;
        String refreshToken = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
            accessToken = preferences.getString("accessToken", null);
            refreshToken = preferences.getString("refreshToken", null);

            if (accessToken == null || accessToken.equals("")) {
                com.d.a.a_2.a(new Exception("acessToken is null"));
                return null;
            }
        } catch (Exception e) {
            com.d.a.a_2.a(new Exception("Failed to read access and refresh token from from sharedPreferances"));
            com.d.a.a_2.a(e);
            return null;
        }

        Date tokenExpiry;
        String[] splitString = accessToken.split("\\.");
        if(splitString.length > 1 && splitString[1] != null && !splitString[1].equals("")) {
            String payload = splitString[1];
            Integer epoch = null;
            try {
                byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
                String decodedJwt = new String(decodedBytes, StandardCharsets.UTF_8);
                if(!decodedJwt.equals("")) {
                    JSONObject json = new JSONObject(decodedJwt);
                    epoch = json.getInt("exp");
                }
            } catch (JSONException e) {
                com.d.a.a_2.a(e);
                com.d.a.a_2.a(new Exception("Failed to decode jwt"));
                return null;
            }
            if(epoch == null) {
                com.d.a.a_2.a(new Exception("jwt exp is null"));
                return null;
            }
            // Treat the token as expired ten minutes before its real expiry
            tokenExpiry = new Date(((long) epoch) * 1000 - (10 * 60 * 1000));
            // Worked example: exp 2000 s gives 2,000,000 ms minus 600,000 ms, so the token counts
            // as expired from 1,400,000 ms on.
            Date now = new Date();
            if(now.after(tokenExpiry)) {
                return refreshToken(context);
            }

            AccessToken token = new AccessToken();
            token.setAccessToken(accessToken);
            token.setRefreshToken(refreshToken);
            token.setUnauthorised(false);
            token.setRefreshFailed(false);
            return token;
        }
        com.d.a.a_2.a(new Exception("failed to splitTokenCorrectly"));
        return null;
    }

    /**
     * POSTs the stored refresh token to baseUrl + "/cloud-app/login/v1/refresh" and, on 200,
     * writes the returned tokens back to the "access" preferences. It returns a fresh token on
     * success, a token marked unauthorised on 401 and a token marked refreshFailed on other codes.
     * A missing baseUrl or refresh token gives an empty token. I/O and JSON failures give null,
     * and an empty refresh token counts as a JSON failure.
     */
    public static AccessToken refreshToken(Context context)
    {
            AccessToken token = new AccessToken();
            JSONObject parameters = new JSONObject();
            final StringBuilder requestUrlString = new StringBuilder();
            Integer timeoutMs = 30000;
            String baseUrl = null;
            String refreshBaseUrl = null;
            String deviceId = null;
            String accessToken = null;
            String refreshToken = null;
            Map<String, Object> userHeaders = null;
            try {
                SharedPreferences preferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                baseUrl = preferences.getString("baseUrl", null);
                deviceId = preferences.getString("deviceId", null);
                accessToken = preferences.getString("accessToken", null);
                refreshToken = preferences.getString("refreshToken", null);
                // The serviceTimeOut preference sets both timeouts, 30000 ms when unset.
                timeoutMs = preferences.getInt("serviceTimeOut", 30000);
                userHeaders = getDefaultHeaders(context);
            } catch (Exception e) {
                com.d.a.a_2.a(e);
                // With a null token, every later success or failure branch skips its return, so
                // the method ends with null.
                token = null;
            }

            refreshBaseUrl = baseUrl;

            if(refreshBaseUrl == null || refreshToken == null) {
                return token;
            }

            try {
                // The body is {"username":"","password":<refresh token>}. An empty refresh token
                // is left out, so the password check below throws.
                parameters.put("username", "");
                if (!refreshToken.equals("")) {
                    parameters.put("password", refreshToken);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestUrlString.append(refreshBaseUrl).append("/cloud-app/login/v1/refresh");

            UUID apiRequestId = UUID.randomUUID();
            CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
            HttpURLConnection con = null;
            try {
                URL url = new URL(requestUrlString.toString());
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                // Here the request id is the stored device id, an underscore and a random UUID.
                if(deviceId != null && apiRequestId != null) {
                    String reqiD = deviceId + "_" + apiRequestId;
                    con.setRequestProperty("x-request-id", reqiD);
                }
                if(userHeaders != null && userHeaders.size() > 0)
                {
                    for (Map.Entry<String, Object> entry : userHeaders.entrySet()) {
                        String key = entry.getKey();
                        String keyLower = key.toLowerCase();
                        // Stored headers named cookie, in any letter case, are skipped; with the
                        // cleared cookie manager, the refresh call carries no cookies.
                        if(keyLower.equals("cookie")) continue;
                        con.setRequestProperty(key,entry.getValue().toString());
                    }
                }
                // Throws a JSONException when no refresh token was put into the body
                parameters.getString("password");
                con.setDoInput(true);
                con.setConnectTimeout(timeoutMs);
                con.setReadTimeout(timeoutMs);

                cookieManager.getCookieStore().removeAll();
                con.connect();

                // The body goes out through the output stream, and getResponseCode below waits for
                // the server's reply.
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(parameters.toString());
                wr.flush();

                // The first body line is parsed, saved and returned. A missing access_token or
                // refresh_token throws JSONException, which ends in null.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String strCurrentLine;
                    while ((strCurrentLine = br.readLine()) != null) {
                        JSONObject jsonObject = new JSONObject(strCurrentLine);
                        if (token != null) {
                            String authToken = jsonObject.getString("access_token");
                            String refToken = jsonObject.getString("refresh_token");
                            token.setAccessToken(authToken);
                            token.setRefreshToken(refToken);
                            token.setUnauthorised(false);
                            token.setRefreshFailed(false);
                            SharedPreferences userPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = userPreferences.edit();
                            if(authToken == null) {
                                com.d.a.a_2.a(new Exception("newAcessTokenNull"));
                            }else editor.putString("accessToken", jsonObject.getString("access_token"));

                            if(refToken == null) {
                                com.d.a.a_2.a(new Exception("newRefreshTokenNull"));
                            }else editor.putString("refreshToken", jsonObject.getString("refresh_token"));
                            // apply saves in the background; the returned token already holds the
                            // new values, so callers need not reread preferences.
                            editor.apply();
                            return token;
                        }
                    }
                }

                // On 401 the report includes a summary of the stored access token from
                // describeJwt, or sharedpref=nil when none was stored. The token comes back marked
                // unauthorised.
                if (con.getResponseCode() == 401) {
                    String traceId = con.getHeaderField("x-b3-traceid") != null ? con.getHeaderField("x-b3-traceid") : "unknown";
                    String authToken = "sharedpref=nil";
                    if(accessToken != null) authToken = describeJwt(accessToken);
                    com.d.a.a_2.a(new Exception("Widget Token Refresh failed with code:  " + con.getResponseCode() + ", " + con.getResponseMessage() + " and Trace ID: " + traceId + ";" + authToken));
                    if(token != null) {
                        token.setUnauthorised(true);
                        return token;
                    }
                }
                // Any other status, or a 200 with no body line, marks the refresh as failed.
                String traceId = con.getHeaderField("x-b3-traceid") != null ? con.getHeaderField("x-b3-traceid") : "unknown";
                com.d.a.a_2.a(new Exception("Widget Token Refresh failed with code:  " + con.getResponseCode() + ", " + con.getResponseMessage() + " and Trace ID: " + traceId));
                if(token != null) {
                    token.setRefreshFailed(true);
                    return token;
                }
                con.disconnect();
            } catch (IOException | JSONException e) {
                com.d.a.a_2.a(new Exception("Failed in refreshToken"));
                com.d.a.a_2.a(e);
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            // Reached after a caught exception or when token is null.
            return null;
    }

    /**
     * Caller-side request settings. headers is JSON text whose NativeMap entry holds the header
     * map, in the form buildHeaders parses.
     */
    public static class RequestParams{
        public int timeoutMs = 60 * 1000;
        public String headers = null;
        public String requestIdPrefix = null;
        public String baseUrl = null;
        public String path = null;
        public String query = null;
    }

    /**
     * sendRequest reads timeoutMs2, headers2, requestIdPrefix2 and baseUrl2, which this
     * constructor copies. It reads path and query from this object's inherited fields, which the
     * constructor does not copy from the argument.
     */
    public static class WidgetRequest extends RequestParams{
        public WidgetRequest(RequestParams request){
            timeoutMs2 = request.timeoutMs;
            headers2 = request.headers;
            requestIdPrefix2 = request.requestIdPrefix;
            baseUrl2 = request.baseUrl;
        }
        public int timeoutMs2;
        public String headers2;
        public String requestIdPrefix2;
        public String baseUrl2;
        public String tag;
    }

    /**
     * sendRequest and checkAccess leave error null on success and set it on failure.
     */
    public static class ApiResult <T>{
       public T value = null;
       public ServiceStatus error = null;
    }

    /**
     * Uses headers from preferences only, or the app defaults; refreshToken uses this because it
     * has no caller-supplied headers.
     */
    private static Map<String, Object> getDefaultHeaders(Context context) {
        return buildHeaders(context,null);
    }

    /**
     * Parses headers, or the "headers" preference when it is null, as a JSON object whose
     * NativeMap entry is a JSON object or its text; getString returns the text either way. Gson
     * turns that text into a map, and x-request-id and Authorization are then removed. No headers,
     * an empty map or any parse error falls back to getAppHeaders, so the result is never null.
     */
    private static Map<String,Object> buildHeaders(Context context,String headers) {
        try {
            String headersString = headers;
            if(headersString == null) {
                SharedPreferences preferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                headersString = preferences.getString("headers", null);
            }
            Map<String, Object> headersMap = null;
            if(headersString != null && !headersString.equals("")) {
                JSONObject jsonObj = new JSONObject(headersString);
                JSONObject nativeMap = new JSONObject(jsonObj.getString("NativeMap"));
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
                headersMap = gson.fromJson(nativeMap.toString(), type);
            }

            if(headersMap != null && headersMap.size() > 0) {
                headersMap.remove("x-request-id");
                headersMap.remove("Authorization");
                return headersMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.d.a.a_2.a(e);
        }
        return getAppHeaders(context);
    }

    /**
     * Default headers: a JSON content type, the channel and the application name, plus
     * x-app-msisdn when a non-empty msisdn is stored.
     */
    private static Map<String,Object> getAppHeaders(Context context){
        SharedPreferences preferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
        String msisdn = preferences.getString("msisdn", null);
        Map<String,Object> headers = new HashMap<String,Object>();
        headers.put("Content-Type","application/json");
        headers.put("X-API-CHANNEL","ExampleTelcoChannel");
        headers.put("x-app-applicationname","VSPXWIDGET");

        if(msisdn != null && !msisdn.equals(""))
            headers.put( "x-app-msisdn",msisdn);
        return headers;
    }

    /**
     * Fresh values passed to buildBalanceSummary; each null field is filled from preferences
     * there.
     */
    public static class BalanceSnapshot {
        public String billSoFar = null;
        public JSONObject balanceResults = null;
        public Boolean serviceFailed = null;
        public Boolean unauthorised = null;
        public Boolean billSoFarUnavailable = null;
        public List<ServiceStatus> errors = new ArrayList<ServiceStatus>();
    }

    /**
     * Builds the widget's ServiceStatus from a snapshot plus cached preferences. Each missing
     * snapshot field comes from preferences: unauthorised and serviceFailed from "accessState",
     * balanceResults from "balanceCache", billSoFar from "billSoFarCache". Unauthorised outranks
     * everything and returns a status with only that flag. No balance data returns null. Otherwise
     * the status carries account info, the bill and the balance kinds found.
     */
    public static ServiceStatus buildBalanceSummary(Context context,Boolean error,BalanceSnapshot data) {
        Boolean unauthorised = false;
        if(data != null && data.unauthorised != null) unauthorised = data.unauthorised;
        else {
            try {
                SharedPreferences remoteConfigPreferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
                unauthorised = remoteConfigPreferences.getBoolean("unauthorised", false);
            } catch (Exception ex) {
                unauthorised = false;
            }
        }
        Boolean serviceFailed = false;
        if(data != null && data.serviceFailed != null) serviceFailed = data.serviceFailed;
        else {
            try {
                SharedPreferences remoteConfigPreferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
                serviceFailed = remoteConfigPreferences.getBoolean("serviceFailed", false);
            } catch (Exception ex) {
                serviceFailed = false;
            }
        }

        JSONObject balanceResults = null;
        if(balanceResults == null && data != null && data.balanceResults != null) balanceResults = data.balanceResults;
        if(balanceResults == null) {
            try {
                SharedPreferences remoteConfigPreferences = context.getSharedPreferences("balanceCache", Context.MODE_PRIVATE);
                String tempBalance = null;
                if(remoteConfigPreferences != null) tempBalance = remoteConfigPreferences.getString("balanceResults", null);
                // Cached JSON that fails to parse leaves balanceResults null, which makes the
                // method return null below unless unauthorised.
                if (tempBalance != null) {
                    try {
                        balanceResults = new JSONObject(tempBalance);
                    }catch (Exception ex){
                        com.d.a.a_2.a(ex);
                    }
                }
            } catch (Exception ex) {}
        }
        String billSoFar= null;
        if(data != null && data.billSoFar != null) billSoFar = data.billSoFar;
        if(billSoFar == null) {
            try {
                SharedPreferences remoteConfigPreferences = context.getSharedPreferences("billSoFarCache", Context.MODE_PRIVATE);
                if(remoteConfigPreferences != null)
                    billSoFar = remoteConfigPreferences.getString("billSoFar", null);
            }catch (Exception ex){}

            // With no bill value, "Not Available" is used when the snapshot flags the bill
            // unavailable, or when a subscriber type other than PREPAID is stored. A prepaid or
            // unknown subscriber keeps null, so hasBillSoFar stays false.
            if(billSoFar == null) {
                if (data != null && data.billSoFarUnavailable != null && data.billSoFarUnavailable) {
                    billSoFar = "Not Available";
                } else {
                    String subscriberType = null;
                    SharedPreferences preferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                    subscriberType = preferences.getString("subscriberType", null);
                    if (subscriberType != null && !subscriberType.equals("PREPAID")) billSoFar = "Not Available";
                }
            }
        }

        ServiceStatus status = null;

        // A stored or snapshot service failure forces the error flag on; a false serviceFailed
        // keeps the caller's error value.
        if(serviceFailed == true) error = serviceFailed;

        if(unauthorised) {
            status = new ServiceStatus();
            status.setUnauthorised(true);
            return status;
        }

        if(balanceResults == null) {
            return null;
        }

        try {
            status = new ServiceStatus();
            status.setError(error);

            Integer components = 0;
            AccountInfo acInfo = new AccountInfo();

            String buyMoreLink = null;
            if(balanceResults != null) {
                // getString throws JSONException when buyMoreLink, displayMsisdn, lastUpdated or
                // accountTotals is missing, making the whole summary null.
                buyMoreLink = balanceResults.getString("buyMoreLink");
                acInfo.setDisplayMsisdn(balanceResults.getString("displayMsisdn"));
                acInfo.setLastUpdated(balanceResults.getString("lastUpdated"));
            }
            JSONObject accountTotals = null;
            if(balanceResults != null) accountTotals = new JSONObject(balanceResults.getString("accountTotals"));

            // The link is kept in the "access" preferences, replacing the previous one on each
            // summary.
            if(buyMoreLink != null) {
                SharedPreferences userPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userPreferences.edit();
                if(editor != null) {
                    editor.putString("buyMoreLink", buyMoreLink);
                    editor.apply();
                }
            }

            Gson gson = new Gson();

            // hasBillSoFar ends true exactly when a bill value or "Not Available" was found above.
            status.setHasBillSoFar(false);

            if(billSoFar != null) {
                acInfo.setBillLabel("Bill So Far");
                acInfo.setBillAmount(billSoFar);
                status.setHasBillSoFar(true);
            }

            status.setAccountInfo(acInfo);

            if(accountTotals == null) return status;

           // Each balance kind is detected by a substring search over the serialized totals and
           // then read by key. A match that is not a key makes getString throw, so the summary is
           // null. components counts the kinds found, e.g. AIRTIME and DATA give 2.
           if(accountTotals.toString().contains("AIRTIME")){
                components += 1;
                AirtimeBalance airtimeBal = gson.fromJson(accountTotals.getString("AIRTIME"), AirtimeBalance.class);
                status.setAirtimeBalance(airtimeBal);
            }
            if(accountTotals.toString().contains("DATA")){
                components += 1;
                CallUsage data_balances = gson.fromJson(accountTotals.getString("DATA"), CallUsage.class);
                status.setDataUsage(data_balances);
            }
            if(accountTotals.toString().contains("VOICE")){
                components += 1;
                MinutesUsage minuteBal = gson.fromJson(accountTotals.getString("VOICE"), MinutesUsage.class);
                status.setMinutesUsage(minuteBal);
            }
            if(accountTotals.toString().contains("SMS")){
                components += 1;
                SmsBalance smsBal = gson.fromJson(accountTotals.getString("SMS"), SmsBalance.class);
                status.setSmsBalance(smsBal);
            }

            status.setComponentCount(components);
        } catch (JSONException ex) {
            com.d.a.a_2.a(ex);
            return null;
        }
        return status;
    }
}
