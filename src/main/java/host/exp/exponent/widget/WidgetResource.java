/*
 * Sends authenticated GET requests for widget balance data, keeps the stored access token fresh,
 * and turns fresh or cached balance JSON into a WidgetDTO. HttpRequest gets a token through
 * checkTokenValidAndRefreshTokenIfExpiredRecoverIfCorrupt, which calls
 * checkTokenValidAndRefreshTokenIfExpired, which calls refreshToken when the token expires within
 * ten minutes. On a 401 response it refreshes again and retries itself, at most once per 25
 * seconds. These methods share SharedPreferences files: "access" holds tokens, base URL, headers
 * and subscriber type, "accessState" holds the unauthorised flag, and "balanceCache" and
 * "billSoFarCache" hold cached results for setWidgetData. All connection calls go through private
 * wrappers that report each step to ConnectionCallback.
 */
package host.exp.exponent.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelio.utilities.Logger;

import host.exp.exponent.widget.WidgetDTO.AirtimeDTO;
import host.exp.exponent.widget.WidgetDTO.BillDTO;
import host.exp.exponent.widget.WidgetDTO.DataDTO;
import host.exp.exponent.widget.WidgetDTO.SmsDTO;
import host.exp.exponent.widget.WidgetDTO.TokenDTO;
import host.exp.exponent.widget.WidgetDTO.VoiceDTO;
import host.exp.exponent.widget.WidgetDTO.WidgetDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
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

import network.monitor.http.callback.ConnectionCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetResource {

    /**
     * Section keys looked up in the accountTotals JSON by setWidgetData; each one found adds one
     * to the widget's counter value.
     */
    private final static String VOICE = "VOICE";
    private final static String SMS = "SMS";
    private final static String DATA = "DATA";
    private final static String AIRTIME = "AIRTIME";
    /**
     * Time of the last refresh that a 401 response triggered. Being static, it throttles retries
     * across every HttpRequest call in the process, not just one request chain.
     */
    private static Date lastTokenRefreshDate = null;

    /**
     * Carries either a result or, on failure, a WidgetDTO whose flags say why; callers such as
     * HttpRequest treat a non-null widgetDTO as the failure signal.
     */
    public static class ResultWithWidgetError<T> {
        public T result;
        public WidgetDTO widgetDTO;

        public ResultWithWidgetError() {
            result = null;
            widgetDTO = null;
        }
    }

    public static class Request {
        /**
         * Used for both connect and read timeouts, in milliseconds.
         */
        public int serviceTimeOut = 60000;
        public String headerString = null;
        public String deviceId = null;
        public String baseUrlStr = null;
        public String endPointStr = null;
        public String paramsStr = null;
    }

    /**
     * These four fields hide the same-named fields of Request. HttpRequest takes a RequestUrl, so
     * it reads the copies set here, while endPointStr and paramsStr come from the inherited fields
     * and start null until set on this object.
     */
    public static class RequestUrl extends Request {
        public int serviceTimeOut;
        public String headerString;
        public String deviceId;
        public String baseUrlStr;

        public RequestUrl(Request r) {
            serviceTimeOut = r.serviceTimeOut;
            headerString = r.headerString;
            deviceId = r.deviceId;
            baseUrlStr = r.baseUrlStr;
        }

        public String logFile;
    }

    /**
     * Builds a one-line summary of a JWT's exp, jti and authorities claims for crash reports, so
     * the token itself is never logged. A missing claim keeps its default of -1 or "nil", and a
     * body that is not JSON yields "jwt decode failed".
     */
    public static String accessTokenToStrLog(String accessToken) {
        int exp = -1;
        String authorities = "nil";
        String jti = "nil";
        String result = "";

        //split the jwt by dots
        String[] jwt = accessToken.split("\\.");

        //Check that there is a body and that it is not empty
        if (jwt.length > 1 && jwt[1] != null && !jwt[1].equals("")) {
            String body = jwt[1];

            //Base 64
            try {
                // JWT segments use the URL-safe base64 alphabet, so URL_SAFE is needed to decode
                // characters such as '-' and '_'.
                byte[] decodedBytes = Base64.decode(body, Base64.URL_SAFE);
                String decodedBody = new String(decodedBytes, StandardCharsets.UTF_8);

                //Get the data from the jwt
                if (!decodedBody.equals("")) {
                    JSONObject jsonObject = new JSONObject(decodedBody);
                    // Each claim is read in its own try block, so one missing or mistyped claim
                    // leaves only that value at its default.
                    try {
                        exp = jsonObject.getInt("exp");
                    } catch (Exception e) {

                    }
                    try {
                        jti = jsonObject.getString("jti");
                    } catch (Exception e) {

                    }
                    try {
                        authorities = jsonObject.getString("authorities");
                    } catch (Exception e) {

                    }
                    // For example, jti "a1", exp 100 and authorities "R" give
                    // "jwt:jti:a1;exp:100;authoritiesR".
                    result = "jwt:jti:" + jti + ";exp:" + exp + ";authorities" + authorities;
                } else {
                    result = "jwt empty";
                }
            } catch (JSONException e) {
                result = "jwt decode failed";
            }
        } else {
            result = "jwt malformed";
        }
        return result;
    }

    /**
     * Returns the stored tokens unchanged while the access token's exp is more than ten minutes
     * away, and otherwise returns refreshToken's result. It returns null when no access token is
     * stored, preferences cannot be read, the token has no payload segment, or the payload lacks a
     * readable exp.
     */
    public static TokenDTO checkTokenValidAndRefreshTokenIfExpired(Context context) {
        //retreive the data from cache
        SharedPreferences accessPreferences = null;
        String existingTokenAccessToken = null;
        String existingTokenRefreshToken = null;
        long accessTokenExpiryTime = -1;

        try {
            accessPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
            existingTokenAccessToken = accessPreferences.getString("accessToken", null);
            existingTokenRefreshToken = accessPreferences.getString("refreshToken", null);

            // Only whether each token exists is logged; the values are masked.
            Logger.log(Log.INFO, "exitingAccessToken:" + (existingTokenAccessToken != null ? "<hidden>" : null), true);
            Logger.log(Log.INFO, "existingTokenRefreshToken:" + (existingTokenRefreshToken != null ? "<hidden>" : null), true);

            if ((existingTokenAccessToken == null) || (existingTokenAccessToken.equals(""))) {
                Exception ex = new Exception("acessToken is null");
                FirebaseCrashlytics.getInstance().recordException(ex);
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to read access and refresh token from from sharedPreferances"));
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }

        //split the jwt by .
        String[] jwt = existingTokenAccessToken.split("\\.");
        if (jwt.length > 1 && jwt[1] != null && !jwt[1].equals("")) {
            //get the body of the jwt
            String body = jwt[1];

            //Decode the body
            Integer exp = null;
            try {
                byte[] decodedBytes = Base64.decode(body, Base64.URL_SAFE);
                String decodedBody = new String(decodedBytes, StandardCharsets.UTF_8);

                //Get the data from the jwt
                if (!decodedBody.equals("")) {
                    JSONObject jsonObject = new JSONObject(decodedBody);
                    // getInt throws JSONException when exp is absent, which the catch below turns
                    // into null. So exp stays null here only when the decoded body is empty.
                    exp = jsonObject.getInt("exp");
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to decode jwt"));
                return null;
            }

            if (exp == null) {
                Exception ex = new Exception("jwt exp is null");
                FirebaseCrashlytics.getInstance().recordException(ex);
                return null;
            }
            // The 1000L makes this long arithmetic: exp of 1700000000 seconds times 1000 is
            // 1.7e12, which would overflow int's limit of 2147483647.
            accessTokenExpiryTime = exp * 1000L;
            //Minus 10 minutes from expiry time
            accessTokenExpiryTime -= 10 * 60 * 1000;
            //Check if access token will expire within 10 minutes
            Date minus10MinutesToExpDate = new Date(accessTokenExpiryTime);
            Date curDate = new Date();
            // Not-after means a current time exactly at the cutoff still counts as valid.
            if (!curDate.after(minus10MinutesToExpDate)) {
                //Token still valid return
                TokenDTO validToken = new TokenDTO();
                validToken.setAccessToken(existingTokenAccessToken);
                validToken.setRefreshToken(existingTokenRefreshToken);
                validToken.setUnauthorised(false);
                validToken.setRefreshFailed(false);
                return validToken;
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("failed to splitTokenCorrectly"));
            return null;
        }
        // Reached only when the token is inside its last ten minutes or already expired.
        return refreshToken(context);
    }

    /**
     * Runs the token check and maps its outcome to widget state, keeping the persisted
     * "unauthorised" flag in "accessState" in step. A non-null widgetDTO in the returned wrapper
     * means no usable token.
     */
    public static ResultWithWidgetError<TokenDTO> checkTokenValidAndRefreshTokenIfExpiredRecoverIfCorrupt(Context context) {
        ResultWithWidgetError<TokenDTO> r = new ResultWithWidgetError<>();
        //Check if token is still valid otherwise refresh it
        TokenDTO validToken = checkTokenValidAndRefreshTokenIfExpired(context);

        r.result = validToken;

        if (r.result != null) {
            // A rejected refresh marks the user unauthorised both in preferences and in the
            // returned DTO.
            if ((r.result).getUnauthorised() != null && (r.result).getUnauthorised()) {
                SharedPreferences statesPreferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
                SharedPreferences.Editor statesEditor;
                statesEditor = statesPreferences.edit();
                statesEditor.putBoolean("unauthorised", true);
                statesEditor.apply();
                r.widgetDTO = new WidgetDTO();
                r.widgetDTO.setUnauthorised(true);
                return r;
            }
            // A failed but not rejected refresh reports refreshFailed without touching the
            // persisted unauthorised flag.
            if ((r.result).getRefreshFailed() != null && (r.result).getRefreshFailed()) {
                //Return refreshFailed
                r.widgetDTO = new WidgetDTO();
                r.widgetDTO.setRefreshFailed(true);
                return r;
            }
            SharedPreferences statesPreferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
            // The default true means a missing key is also written as false on the first success,
            // so the key exists afterwards.
            Boolean previousUnauthorisedState = statesPreferences.getBoolean("unauthorised", true);
            if (previousUnauthorisedState) {
                SharedPreferences.Editor statesEditor;
                statesEditor = statesPreferences.edit();
                statesEditor.putBoolean("unauthorised", false);
                statesEditor.apply();
            }
            return r;
        }
        // A null token from the check means nothing usable is stored or decodable, so it is
        // treated like an unauthorised state.
        FirebaseCrashlytics.getInstance().recordException(new Exception("Token Invalid, Require Login"));


        SharedPreferences statesPreferences = context.getSharedPreferences("accessState", Context.MODE_PRIVATE);
        SharedPreferences.Editor statesEditor;
        statesEditor = statesPreferences.edit();

        statesEditor.putBoolean("unauthorised", true);
        statesEditor.apply();


        r.widgetDTO = new WidgetDTO();
        r.widgetDTO.setUnauthorised(true);
        return r;
    }

    /**
     * Issues one GET built from requestUrl and returns the "result" string from the JSON reply, or
     * a widgetDTO flagging unauthorised or service failure. When token is null, it loads and
     * validates the stored token first. On 401 it may refresh and call itself with the new token.
     * An empty URL throws, and so can the nested retry.
     */
    public static ResultWithWidgetError<String> HttpRequest(RequestUrl requestUrl, Context context, TokenDTO token, boolean isBillRequest) throws Exception {

        ResultWithWidgetError<String> retryResult = null;
        HttpURLConnection urlConnection = null;
        ResultWithWidgetError<String> resultStr = new ResultWithWidgetError<>();

        //Check if the token is still valid
        if (token == null) {


            // Also reached on a retry when refreshToken returned null, so the retry falls back to
            // the stored-token check.
            ResultWithWidgetError<TokenDTO> tokenValid = checkTokenValidAndRefreshTokenIfExpiredRecoverIfCorrupt(context);
            //Invalid Token
            if (tokenValid.widgetDTO != null) {

                Logger.log(Log.INFO, "Invalid Token");
                resultStr.widgetDTO = tokenValid.widgetDTO;
                return resultStr;
            }
            token = tokenValid.result;

        }


        // Parts are joined as base + endpoint + "?" + params. For example, base "B", endpoint "/e"
        // and params "a=1" give "B/e?a=1", and a null params adds no "?".
        StringBuilder requestUrlString = new StringBuilder();
        if (requestUrl.baseUrlStr != null) {
            requestUrlString.append(requestUrl.baseUrlStr);
        }
        if (requestUrl.endPointStr != null) {
            requestUrlString.append(requestUrl.endPointStr);
        }
        if (requestUrl.paramsStr != null) {
            requestUrlString.append("?");
            requestUrlString.append(requestUrl.paramsStr);
        }

        // This throw happens before the try block, so it reaches the caller instead of becoming a
        // serviceFailed result.
        if (requestUrlString.length() == 0) {
            String msg = "RequestUrlString empty";
            Logger.log(Log.ERROR, "requestUrlString Empty");
            throw new Exception(msg);
        }
        // Joined with the device id to form a per-request x-request-id header.
        UUID uuidRequest = UUID.randomUUID();

        //Enable cookies
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        // Uses the request's own header JSON when given, otherwise the stored "headers", falling
        // back to default headers.
        Map<String, Object> resultMap = getHeaders(context, requestUrl.headerString);
        TokenDTO finalToken = token;
        try {
            //Create connection
            urlConnection = (HttpURLConnection) (new URL(requestUrlString.toString())).openConnection();
            urlConnection.setRequestMethod("GET");

            // A TokenDTO is required here. If a 401 refresh returned a token with a null access
            // token, no Bearer prefix is added.
            String httpAccessToken = finalToken.getAccessToken();
            if (httpAccessToken != null) {
                httpAccessToken = "Bearer " + httpAccessToken;
            }
            Logger.log(Log.INFO, "httpAccessToken:" + (httpAccessToken != null ? "<hidden>" : null), true);

            urlConnection.setRequestProperty("Authorization", httpAccessToken);

            if (requestUrl.deviceId != null && uuidRequest != null) {
                String requestIdValue = requestUrl.deviceId + "_" + uuidRequest;
                if (requestIdValue != null && !requestIdValue.equals("")) {
                    urlConnection.setRequestProperty("x-request-id", requestIdValue);
                }
            }
            // These headers are applied after Authorization and x-request-id. getHeaders removes
            // those two keys, so stored values cannot replace the per-request ones.
            if ((resultMap != null) && (resultMap.size() > 0)) {
                for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue().toString());
                }
            }


            urlConnection.setConnectTimeout(requestUrl.serviceTimeOut);
            urlConnection.setReadTimeout(requestUrl.serviceTimeOut);

            // Emptied just before connecting, so no cookie left from an earlier call is sent with
            // this request.
            cookieManager.getCookieStore().removeAll();

            Logger.log(Log.ERROR, "Fetch Starting");

            connect(urlConnection);
            int responseCode = responseCode(urlConnection);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                Logger.log(Log.ERROR, "Status:" + responseCode);
                // Read the JSON response
                try {
                    InputStream in = ConnectionCallback.getInputStream(urlConnection);
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    // Only the first line is read, so the reply is expected as single-line JSON
                    // with a string "result" field.
                    String jsonResult = r.readLine();
                    if (jsonResult != null) {
                        JSONObject obj = new JSONObject(jsonResult);
                        String result = obj.getString("result");
                        resultStr.result = result;
                        return resultStr;
                    }
                } catch (Exception e) {
                    String traceId = "unknown";

                    if (headerField(urlConnection, "x-b3-traceid") != null) {
                        traceId = headerField(urlConnection, "x-b3-traceid");
                    }
                    Exception ex = new Exception("Failed to prase JSON response and Trace ID: " + traceId);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    resultStr.result = null;
                    resultStr.widgetDTO = new WidgetDTO();
                    resultStr.widgetDTO.setServiceFailed(true);
                }
            }
            // On 401, a refresh and retry happen only if more than 25 seconds have passed since
            // the last such refresh; otherwise the call just reports service failure.
            if (responseCode(urlConnection) == 401) {
                Logger.log(Log.ERROR, "Failed-Status:" + responseCode(urlConnection) + ":" + responseMessage(urlConnection));

                // With no earlier refresh this is 0 + 25000, far below the current epoch time, so
                // a refresh runs. After a refresh 10 s ago, last + 25000 is still ahead of now, so
                // no refresh runs.
                long needNewToken = ((lastTokenRefreshDate != null) ? (lastTokenRefreshDate.getTime()) : 0) + 25000;
                Date currentDate = new Date();
                long currentTime = currentDate.getTime();
                if (needNewToken >= currentTime) {
                    resultStr.result = null;
                    resultStr.widgetDTO = new WidgetDTO();
                    resultStr.widgetDTO.setServiceFailed(true);
                } else {
                    // The timestamp is set before refreshing, so even a failed refresh starts the
                    // 25-second window.
                    lastTokenRefreshDate = new Date();
                    TokenDTO refreshedToken = refreshToken(context);
                    // Only an explicit Unauthorised result stops here. A refreshFailed or null
                    // token still leads to a retry.
                    if (refreshedToken != null && refreshedToken.getUnauthorised() != null && refreshedToken.getUnauthorised()) {
                        SharedPreferences.Editor statesEditor = context.getSharedPreferences("accessState", Context.MODE_PRIVATE).edit();
                        statesEditor.putBoolean("unauthorised", true);
                        statesEditor.apply();
                        resultStr.widgetDTO = new WidgetDTO();
                        resultStr.widgetDTO.setUnauthorised(true);
                        return resultStr;
                    }
                    // The recursion is bounded by the window: a second 401 within 25 seconds takes
                    // the serviceFailed branch instead of refreshing again. The outer connection
                    // is disconnected in finally after the retry returns.
                    retryResult = HttpRequest(requestUrl, context, refreshedToken, isBillRequest);

                    return retryResult;
                }
            }
            // Only bill requests inspect a 403 body; other requests go straight to the generic
            // failure below.
            if (isBillRequest && responseCode(urlConnection) == 403) {
                InputStream in;
                String errorJson;
                in = ConnectionCallback.getErrorStream(urlConnection);
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String jsonResult;
                errorJson = "";
                // Each line is parsed as JSON whose "result" field is itself a JSON string holding
                // "message". The last line's message wins, and errorJson stays empty when the
                // stream has no lines.
                while ((jsonResult = r.readLine()) != null) {
                    JSONObject obj = new JSONObject(jsonResult);
                    String result = obj.getString("result");
                    errorJson = new JSONObject(result).getString("message");

                }
                //Catch prepaid customer
                if (errorJson.equals("Bill so far only available for contract and hybrid numbers.")) {
                    SharedPreferences accessPreferences;
                    accessPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                    SharedPreferences.Editor accessEditor;
                    accessEditor = accessPreferences.edit();
                    accessEditor.putString("subscriberType", "PREPAID");
                    // Unlike the apply() calls elsewhere, commit() writes synchronously before the
                    // method continues.
                    accessEditor.commit();
                    Logger.log(Log.ERROR, "Failed-SubscriberType-Status:" + responseCode(urlConnection) + ":" + responseMessage(urlConnection));

                    String traceId = "unknown";
                    if (headerField(urlConnection, "x-b3-traceid") != null) {
                        traceId = headerField(urlConnection, "x-b3-traceid");
                    }
                    Exception ex = new Exception("Widget Balances Failed with code: " + responseCode(urlConnection) + ", " + responseMessage(urlConnection) + " and Trace ID: " + traceId);
                    FirebaseCrashlytics.getInstance().recordException(ex);

                    resultStr.widgetDTO = new WidgetDTO();
                    resultStr.widgetDTO.setServiceFailed(true);

                    return resultStr;

                }
            }
            // Reached for any status not handled above: a 200 with an unreadable or empty body, a
            // throttled 401, or a 403 that did not match the prepaid message.
            Logger.log(Log.ERROR, "Failed-Status:" + responseCode(urlConnection) + ":" + responseMessage(urlConnection));
            String traceId = "unknown";
            if (headerField(urlConnection, "x-b3-traceid") != null) {
                traceId = headerField(urlConnection, "x-b3-traceid");
            }
            Exception ex = new Exception("Widget Balances Failed with code: " + responseCode(urlConnection) + ", " + responseMessage(urlConnection) + " and Trace ID: " + traceId);
            FirebaseCrashlytics.getInstance().recordException(ex);

            resultStr.widgetDTO = new WidgetDTO();
            resultStr.widgetDTO.setServiceFailed(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            resultStr.widgetDTO = new WidgetDTO();
            resultStr.widgetDTO.setServiceFailed(true);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultStr;

    }

    /**
     * Convenience overload that always reads the header JSON from stored preferences.
     */
    private static Map<String, Object> getHeaders(Context context) {
        return getHeaders(context, null);
    }

    /**
     * Expects JSON with a "NativeMap" member whose string form is an object of header names to
     * values, and parses it with Gson into a map. Parse errors are recorded and lead to the
     * default headers, as does an empty or absent map.
     */
    private static Map<String, Object> getHeaders(Context context, String headerString) {
        Map<String, Object> resultMapExtractedFromNative = null;
        try {
            if (headerString == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                headerString = sharedPreferences.getString("headers", null);
            }
            if ((headerString != null) && (!headerString.equals(""))) {
                JSONObject nativeMapJson = new JSONObject(headerString);
                JSONObject resultJsonExtractedFromCorrectToken = new JSONObject(nativeMapJson.getString("NativeMap"));
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic HashMap<String, Object> type
                // at runtime for Gson.
                java.lang.reflect.Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                resultMapExtractedFromNative = gson.fromJson(resultJsonExtractedFromCorrectToken.toString(), type);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        if (resultMapExtractedFromNative == null || resultMapExtractedFromNative.size() <= 0) {
            resultMapExtractedFromNative = getDefaultHeaders(context);
        } else {
            // HttpRequest and refreshToken set these two headers themselves per request, so any
            // stored copies are dropped.
            resultMapExtractedFromNative.remove("x-request-id");
            resultMapExtractedFromNative.remove("Authorization");
        }
        return resultMapExtractedFromNative;
    }

    /**
     * Builds three fixed headers and adds x-app-msisdn only when a non-empty "msisdn" is stored.
     */
    private static Map<String, Object> getDefaultHeaders(Context context) {
        Map<String, Object> resultMapExtractedFromNative;
        SharedPreferences accessPreferences;
        accessPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
        String widgetMSISDN = accessPreferences.getString("msisdn", null);
        resultMapExtractedFromNative = new HashMap<>();
        resultMapExtractedFromNative.put("Content-Type", "application/json");
        resultMapExtractedFromNative.put("X-API-CHANNEL", "SampleCarrierClient");
        resultMapExtractedFromNative.put("x-app-applicationname", "VSPXWIDGET");

        if (widgetMSISDN != null && !widgetMSISDN.equals("")) {
            resultMapExtractedFromNative.put("x-app-msisdn", widgetMSISDN);
        }
        return resultMapExtractedFromNative;
    }


    /**
     * POSTs the stored refresh token and, on 200, stores and returns the new token pair. A 401
     * returns a token marked Unauthorised, and other statuses return one marked refreshFailed. I/O
     * or JSON errors give null. When no base URL or refresh token is stored, the returned TokenDTO
     * has neither flag set.
     */
    public static TokenDTO refreshToken(Context context) {
        TokenDTO token = new TokenDTO();
        String widgetUrl = null;
        Map<String, Object> resultMap;
        String widgetDeviceID = null;
        String widgetAccessToken = null;
        String refreshToken = null;
        StringBuilder urlString = new StringBuilder();
        // Default of 30000 ms, replaced by a stored "serviceTimeOut" when present.
        Integer serviceTimeOut = 30000;

        SharedPreferences accessPreferences;

        try {
            accessPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);

            //Widget Url from preferences
            widgetUrl = accessPreferences.getString("baseUrl", null);
            widgetDeviceID = accessPreferences.getString("deviceId", null);
            widgetAccessToken = accessPreferences.getString("accessToken", null);
            refreshToken = accessPreferences.getString("refreshToken", null);
            serviceTimeOut = accessPreferences.getInt("serviceTimeOut", 30000);

            resultMap = getHeaders(context);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            resultMap = null;
            // With token null, the request can still run, but the token != null guards below keep
            // it from using the reply, and null is returned.
            token = null;
        }

        if (widgetUrl == null || refreshToken == null) {
            return token;
        }

        JSONObject resultJson = new JSONObject();

        try {
            // The body carries an empty username and the refresh token as password. An empty
            // refresh token leaves password out, which makes the getString check below throw.
            resultJson.put("username", "");
            if (!refreshToken.equals("")) {
                resultJson.put("password", refreshToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The refresh endpoint path is appended directly to the stored base URL.
        urlString.append(widgetUrl).append("/cloud-app/login/v1/refresh");

        //Create request id
        UUID uuidRequest = UUID.randomUUID();
        //Enable cookies
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        HttpURLConnection urlConnection = null;
        try {

            //Create connection
            urlConnection = (HttpURLConnection) (new URL(urlString.toString())).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            if (widgetDeviceID != null && uuidRequest != null) {
                urlConnection.setRequestProperty("x-request-id", widgetDeviceID + "_" + uuidRequest);

            }

            if ((resultMap != null) && (resultMap.size() > 0)) {
                for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                    // Stored cookie headers are skipped, compared case-insensitively, so this call
                    // sends none.
                    if (!entry.getKey().toLowerCase().equals("cookie")) {

                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
            // Throws a JSONException when no refresh token was put in the body
            resultJson.getString("password");

            // A JSONException from the password check above is caught below, so an empty stored
            // refresh token returns null before any connection is made.
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(serviceTimeOut);
            urlConnection.setReadTimeout(serviceTimeOut);

            cookieManager.getCookieStore().removeAll();

            // The body is written after connect(), and the response code is read only after the
            // writer is flushed.
            connect(urlConnection);
            OutputStream output = outputStream(urlConnection);
            OutputStreamWriter writer = new OutputStreamWriter(output);
            writer.write(resultJson.toString());
            writer.flush();

            // Read the JSON response
            //Check if the request was successful
            if (responseCode(urlConnection) == HttpURLConnection.HTTP_OK) {

                InputStream in = ConnectionCallback.getInputStream(urlConnection);
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String jsonResult;
                // With a non-null token, the first line returns. With token null, every line is
                // read and parsed, and control falls through to the status checks.
                while ((jsonResult = r.readLine()) != null) {
                    JSONObject obj = new JSONObject(jsonResult);
                    if (token != null) {
                        String newTokenAccessToken = obj.getString("access_token");
                        String newTokenRefreshToken = obj.getString("refresh_token");
                        Logger.log(Log.INFO, "NewTokenAccessToken:" + (newTokenAccessToken != null ? "<hidden>" : null), true);
                        Logger.log(Log.INFO, "NewTokenRefreshToken:" + (newTokenRefreshToken != null ? "<hidden>" : null), true);
                        token.setAccessToken(newTokenAccessToken);
                        token.setRefreshToken(newTokenRefreshToken);
                        token.setUnauthorised(false);
                        token.setRefreshFailed(false);
                        //Add to cache
                        SharedPreferences.Editor accessEditor;
                        accessEditor = context.getSharedPreferences("access", Context.MODE_PRIVATE).edit();
                        if (newTokenAccessToken == null) {
                            Exception ex = new Exception("newAcessTokenNull");
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        } else {
                            // Stored with apply(), so the write finishes asynchronously, but the
                            // returned token already holds the new values.
                            accessEditor.putString("accessToken", obj.getString("access_token"));
                        }

                        if (newTokenRefreshToken == null) {
                            Exception ex = new Exception("newRefreshTokenNull");
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        } else {
                            accessEditor.putString("refreshToken", obj.getString("refresh_token"));
                        }
                        accessEditor.apply();
                        return token;
                    }
                }
            }
            // Reached when the request failed or no token could be read from the response
            if (responseCode(urlConnection) == 401) {
                String traceId = "unknown";
                if (headerField(urlConnection, "x-b3-traceid") != null) {
                    traceId = headerField(urlConnection, "x-b3-traceid");
                }
                StringBuilder accessTokenStrLog = new StringBuilder();
                if (widgetAccessToken != null) {
                    // Adds a claim summary of the old stored access token to the report, never the
                    // token itself.
                    accessTokenStrLog = new StringBuilder(accessTokenToStrLog(widgetAccessToken));
                } else {
                    accessTokenStrLog = new StringBuilder("sharedpref=nil");
                }
                Exception ex = new Exception("Widget Token Refresh failed with code:  " + responseCode(urlConnection) + ", " + responseMessage(urlConnection) + " and Trace ID: " + traceId + ";" + accessTokenStrLog);
                FirebaseCrashlytics.getInstance().recordException(ex);
                // With token null, a 401 still falls through to the generic report below, and null
                // is returned.
                if (token != null) {
                    token.setUnauthorised(true);
                    return token;
                }
            }
            String traceId = "unknown";
            if (headerField(urlConnection, "x-b3-traceid") != null) {
                traceId = headerField(urlConnection, "x-b3-traceid");
            }
            Exception ex = new Exception("Widget Token Refresh failed with code:  " + responseCode(urlConnection) + ", " + responseMessage(urlConnection) + " and Trace ID: " + traceId);
            FirebaseCrashlytics.getInstance().recordException(ex);
            // Every outcome other than success or a 401 with a token marks the refresh as failed
            // but not unauthorised.
            if (token != null) {
                token.setRefreshFailed(true);
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed in refreshToken"));
            FirebaseCrashlytics.getInstance().recordException(e);
            token = null;
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed in refreshToken"));
            FirebaseCrashlytics.getInstance().recordException(e);
            token = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return token;
    }

    /**
     * Fresh results for setWidgetData. Each null field tells it to use the matching cached or
     * stored value instead.
     */
    public static class GetBalancesResults {
        public String billSoFarResponse = null;
        public JSONObject balanceResults = null;
        public Boolean serviceFailed = null;
        public Boolean unauthorised = null;
        public Boolean isBillSoFarCustomer = null;
        public List<WidgetDTO> dtoList = new ArrayList<>();
    }

    /**
     * Merges fresh results with cached preferences to build the widget DTO. An unauthorised state
     * returns a DTO with only that flag set. Missing balances, or balances lacking a required key,
     * return null. Otherwise it fills bill, service-failure and per-section data.
     */
    public static WidgetDTO setWidgetData(Context context, Boolean requestFailed, GetBalancesResults getBalancesResults) {
        WidgetDTO dto = null;
        boolean unauthorised = false;
        if (getBalancesResults != null && getBalancesResults.unauthorised != null) {
            unauthorised = getBalancesResults.unauthorised;
        } else {
            try {
                // Read failures keep the default of false, so a broken preference store never
                // blocks the widget on its own.
                unauthorised = context.getSharedPreferences("accessState", Context.MODE_PRIVATE).getBoolean("unauthorised", false);
            } catch (Exception e) {

            }
        }

        Boolean serviceFailed = false;
        if (getBalancesResults != null && getBalancesResults.serviceFailed != null) {
            serviceFailed = getBalancesResults.serviceFailed;
        } else {
            try {
                serviceFailed = context.getSharedPreferences("accessState", Context.MODE_PRIVATE).getBoolean("serviceFailed", false);
            } catch (Exception e) {

            }
        }

        JSONObject balanceResults = null;
        if (getBalancesResults != null && getBalancesResults.balanceResults != null) {
            balanceResults = getBalancesResults.balanceResults;
        } else {
            try {
                SharedPreferences balanceCache = context.getSharedPreferences("balanceCache", Context.MODE_PRIVATE);
                String stringBalancesString = null;
                if (balanceCache != null) {
                    stringBalancesString = balanceCache.getString("balanceResults", null);
                }
                //Read from cache
                if (stringBalancesString != null) {
                    try {
                        balanceResults = new JSONObject(stringBalancesString);
                    } catch (Exception ex) {
                        balanceResults = null;
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            } catch (Exception ex) {

            }
        }

        // Shown as the bill amount unless a fresh or cached value replaces it, or the subscriber
        // is found to have no bill.
        String billSoFar = "Not Available";
        if (getBalancesResults != null && getBalancesResults.billSoFarResponse != null) {
            billSoFar = getBalancesResults.billSoFarResponse;
        } else {
            SharedPreferences billSoFarCache = null;
            String stringBillSoFarString = null;
            try {
                billSoFarCache = context.getSharedPreferences("billSoFarCache", Context.MODE_PRIVATE);

                if (billSoFarCache != null) {
                    stringBillSoFarString = billSoFarCache.getString("billSoFar", null);
                }
            } catch (Exception ex) {

            }
            if (stringBillSoFarString == null) {
                // For example, with no fresh or cached bill, isBillSoFarCustomer null and stored
                // subscriberType "PREPAID", billSoFar becomes null, so no bill value is shown.
                // With type "CONTRACT", it stays "Not Available".
                boolean billSoFarCustomer = getBalancesResults != null && getBalancesResults.isBillSoFarCustomer != null
                        && getBalancesResults.isBillSoFarCustomer;
                if (!billSoFarCustomer) {
                    SharedPreferences sharedPreferences;
                    sharedPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                    String subscriberType = sharedPreferences.getString("subscriberType", null);
                    //No bill for prepaid or unknown subscribers
                    if (subscriberType == null || subscriberType.equals("PREPAID")) {
                        billSoFar = null;
                    }
                }
            } else {
                billSoFar = stringBillSoFarString;
            }
        }

        // A false flag, whether passed in or cached, is replaced by the caller's requestFailed
        // value, so either source can mark failure.
        if (!serviceFailed) {
            serviceFailed = requestFailed;
        }

        //UNAUTHORISED
        if (unauthorised) {
            dto = new WidgetDTO();
            dto.setUnauthorised(true);
            return dto;
        }

        if (balanceResults == null) {
            return null;
        } else {

            try {
                Integer counterValue = 0;
                dto = new WidgetDTO();
                dto.setServiceFailed(serviceFailed);
                BillDTO billDTO = new BillDTO();
                Gson gson = new Gson();
                String buyMoreLink = "";

                JSONObject accountTotals = null;
                if (balanceResults != null) {
                    //Read the buy more link and the line details
                    buyMoreLink = balanceResults.getString("buyMoreLink");
                    billDTO.setDisplayMsisdn(balanceResults.getString("displayMsisdn"));
                    billDTO.setLastUpdated(balanceResults.getString("lastUpdated"));
                }

                if (balanceResults != null) {
                    // accountTotals is read as a string and parsed again as its own JSON object.
                    accountTotals = new JSONObject(balanceResults.getString("accountTotals"));
                }

                // The latest buy-more link is saved in "access" for readers outside this method.
                if (buyMoreLink != null) {
                    SharedPreferences accessPreferences = context.getSharedPreferences("access", Context.MODE_PRIVATE);
                    SharedPreferences.Editor accessEditor;
                    if (accessPreferences != null) {
                        accessEditor = accessPreferences.edit();
                        if (buyMoreLink != null) {
                            accessEditor.putString("buyMoreLink", buyMoreLink);
                        }

                        accessEditor.apply();
                    }
                }

                // hasBillValue is true whenever billSoFar is non-null, including the "Not
                // Available" placeholder.
                dto.setHasBillValue(false);
                if (billSoFar != null) {
                    //Bill So Far
                    billDTO.setBillLabel("Bill So Far");
                    String billSoFarVal = billSoFar;
                    billDTO.setBillAmount(billSoFarVal);
                    dto.setHasBillValue(true);

                }
                dto.setBill(billDTO);

                if (accountTotals != null) {
                    // Each section found adds one, so totals holding only AIRTIME and DATA give a
                    // counterValue of 2.
                    if (accountTotals.toString().contains(AIRTIME)) {
                        counterValue++;
                        // Gson maps the section's JSON text onto the DTO's fields by name.
                        AirtimeDTO airtime = gson.fromJson(accountTotals.getString(AIRTIME), AirtimeDTO.class);
                        dto.setAirtime(airtime);
                    }

                    if (accountTotals.toString().contains(DATA)) {
                        counterValue++;
                        DataDTO data = gson.fromJson(accountTotals.getString(DATA), DataDTO.class);
                        dto.setData(data);
                    }
                    if (accountTotals.toString().contains(VOICE)) {
                        counterValue++;
                        VoiceDTO voice = gson.fromJson(accountTotals.getString(VOICE), VoiceDTO.class);
                        dto.setVoice(voice);
                    }
                    if (accountTotals.toString().contains(SMS)) {
                        counterValue++;
                        SmsDTO sms = gson.fromJson(accountTotals.getString(SMS), SmsDTO.class);
                        dto.setSms(sms);
                    }
                }

                dto.setCounterValue(counterValue);

            } catch (JSONException e) {
                // Any JSON error while reading balances discards the partly built DTO and returns
                // null.
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        }
        return dto;
    }

    // Connection calls below report their start, completion and failure to the connection monitor

    private static void connect(HttpURLConnection connection) throws IOException {
        // A failure is reported and then rethrown unchanged, so callers' catch blocks still see
        // the original IOException.
        ConnectionCallback.onCallStart(connection);
        try {
            connection.connect();
            ConnectionCallback.onRequestSent(connection);
        } catch (IOException e) {
            ConnectionCallback.onCallFailed(connection, e);
            throw e;
        }
    }

    private static OutputStream outputStream(HttpURLConnection connection) throws IOException {
        // onRequestSent is reported as soon as the stream is obtained, before any body bytes are
        // written by the caller.
        ConnectionCallback.onCallStart(connection);
        try {
            OutputStream output = connection.getOutputStream();
            ConnectionCallback.onRequestSent(connection);
            return output;
        } catch (IOException e) {
            ConnectionCallback.onCallFailed(connection, e);
            throw e;
        }
    }

    /**
     * HttpRequest and refreshToken call this many times per response. Each call reports another
     * start and read pair to the monitor.
     */
    private static int responseCode(HttpURLConnection connection) throws IOException {
        ConnectionCallback.onCallStart(connection);
        try {
            int code = connection.getResponseCode();
            ConnectionCallback.onResponseRead(connection);
            return code;
        } catch (IOException e) {
            ConnectionCallback.onCallFailed(connection, e);
            throw e;
        }
    }

    private static String responseMessage(HttpURLConnection connection) throws IOException {
        ConnectionCallback.onCallStart(connection);
        try {
            String message = connection.getResponseMessage();
            ConnectionCallback.onResponseRead(connection);
            return message;
        } catch (IOException e) {
            ConnectionCallback.onCallFailed(connection, e);
            throw e;
        }
    }

    /**
     * No failure callback is needed: getHeaderField throws no IOException and returns null for an
     * absent header, which callers replace with "unknown".
     */
    private static String headerField(HttpURLConnection connection, String name) {
        ConnectionCallback.onCallStart(connection);
        String value = connection.getHeaderField(name);
        ConnectionCallback.onResponseRead(connection);
        return value;
    }
}
