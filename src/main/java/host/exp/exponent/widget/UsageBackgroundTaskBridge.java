/*
 * Native module that lets the JavaScript side feed login tokens and widget configuration into
 * SharedPreferences files that the widget code reads. Every method works through the static
 * context set by the latest constructor call. Values arrive as ReadableMaps and are filtered so
 * that empty or non-positive input never overwrites stored values. They are committed
 * synchronously, and then UsagesWidget.refreshWidgets is asked to redraw. When the stored tokens
 * or msisdn change, clearResultsCache first wipes the cached bill and balance results and the
 * access-state flags, so widgets do not show the previous data.
 */
package host.exp.exponent.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.d.a.a_2;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class UsageBackgroundTaskBridge extends ReactContextBaseJavaModule {

    /**
     * Static, so it is shared by all instances and replaced each time a new instance is
     * constructed; every method reads it instead of getReactApplicationContext.
     */
    private static ReactApplicationContext newReactContext;

    public UsageBackgroundTaskBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        newReactContext = reactContext;
    }

    /**
     * Stores the tokens and device id from a login result, re-enables the service by resetting the
     * access-state flags, and refreshes the widgets; a null loginResult makes the call do nothing.
     */
    @ReactMethod
    public void loginFromJS(ReadableMap loginResult, Boolean refreshAfter) {

        Log.i("Widget", "loginFromJS: ");

        if (loginResult != null) {
            String accessToken = loginResult.getString("accessToken");
            String refreshToken = loginResult.getString("refreshToken");
            String deviceId = loginResult.getString("deviceId");
            boolean newTokens = false;

            SharedPreferences sharedPreferences = newReactContext.getSharedPreferences("access", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            String accessTokenLocal = sharedPreferences.getString("accessToken", null);
            String refreshTokenLocal = sharedPreferences.getString("refreshToken", null);
            boolean clearOldCache = !(accessToken == accessTokenLocal && refreshTokenLocal == refreshToken);

            //Use non empty tokens
            if (accessToken != null && !accessToken.equals("")) {
                // Reached only for a non-empty token, so null or empty input keeps the previously
                // stored value; newTokens records that at least one token was written.
                editor.putString("accessToken", accessToken);
                newTokens = true;
            }
            if (refreshToken != null && !refreshToken.equals("")) {
                editor.putString("refreshToken", refreshToken);
                newTokens = true;
            }

            // deviceId follows the same non-empty rule but does not set newTokens, so a new device
            // id alone does not trigger the cache clear below.
            if (deviceId != null && !deviceId.equals("")) {
                editor.putString("deviceId", deviceId);
            }

            //Login means we try connection to the service again
            SharedPreferences.Editor stateEditor = newReactContext.getSharedPreferences("accessState", Context.MODE_PRIVATE).edit();
            // The flags are written as false rather than removed; unAuthorized defaults to false
            // when the key is absent, so it reports false either way.
            stateEditor.putBoolean("unauthorised", false);
            stateEditor.putBoolean("serviceFailed", false);
            // commit is synchronous, so the flag file and then the token file are on disk before
            // refreshWidgets runs below.
            stateEditor.commit();
            editor.commit();

            // Cached results are dropped only when refreshAfter is true and either tokens were
            // written or clearOldCache holds; otherwise the widgets are still refreshed, but with
            // the fourth refreshWidgets argument false instead of true.
            if (refreshAfter && (newTokens || clearOldCache)) {
                clearResultsCache();
                UsagesWidget.refreshWidgets(newReactContext, new int[]{}, true, true, false);
            } else {
                UsagesWidget.refreshWidgets(newReactContext, new int[]{}, true, false, false);
            }
        }
    }

    /**
     * Removes the cached bill-so-far and balance results plus the unauthorised and serviceFailed
     * flags. Each removal has its own try block whose exception is ignored, so one failing store
     * does not stop the others.
     */
    public void clearResultsCache() {

        //So we don't show old results
        try {
            SharedPreferences billSoFarPreferences = newReactContext.getSharedPreferences("billSoFarCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor billSoFarEditor = billSoFarPreferences.edit();
            billSoFarEditor.remove("billSoFar");
            billSoFarEditor.commit();
        } catch (Exception e) {
        }

        try {
            SharedPreferences balancePreferences = newReactContext.getSharedPreferences("balanceCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor balanceEditor = balancePreferences.edit();
            balanceEditor.remove("balanceResults");
            balanceEditor.commit();
        } catch (Exception e) {
        }

        // Clear unauthorised flag
        try {
            SharedPreferences sharedPrefs = newReactContext.getSharedPreferences("accessState", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove("unauthorised");
            editor.commit();
        } catch (Exception e) {
        }

        // Clear serviceFailed flag
        try {
            SharedPreferences sharedPrefs = newReactContext.getSharedPreferences("accessState", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove("serviceFailed");
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Resolves with the stored unauthorised flag, or false when the flag is absent; any exception
     * also resolves false, so the promise is never rejected.
     */
    @ReactMethod
    public void unAuthorized(Promise promise) {
        Log.i("Widget", "unAuthorized: ");
        try {
            boolean unauthorised = newReactContext.getSharedPreferences("accessState", Context.MODE_PRIVATE).getBoolean("unauthorised", false);
            promise.resolve(unauthorised);
        }catch (Exception e){
            promise.resolve(false);
        }
    }

    /**
     * Requests the widget refresh first and only then checks the stored credentials. If
     * accessToken, refreshToken or deviceId is missing, an exception is built and passed to a_2.a,
     * but the refresh has already been requested.
     */
    @ReactMethod
    public void refresh() {
        UsagesWidget.refreshWidgets(newReactContext, new int[]{}, true, true, false);
        SharedPreferences sharedPreferences = newReactContext.getSharedPreferences("access", Context.MODE_PRIVATE);

        String accessToken = sharedPreferences.getString("accessToken", null);
        String refreshToken = sharedPreferences.getString("refreshToken", null);
        String deviceId = sharedPreferences.getString("deviceId", null);

        if(accessToken == null || refreshToken == null || deviceId == null ) {
            Exception e = new Exception("WidgetRefresh called before loginFromJS or given empty tokens");
            a_2.a(e);
        }
    }

    /**
     * Saves the configuration sent from JavaScript into the access preferences. Strings are
     * written only when non-empty and integers only when above zero, so a partial config keeps the
     * earlier values; resetCache is used only when the msisdn changes.
     */
    @ReactMethod
    public void widgetConfig(ReadableMap config, boolean resetCache) {
        Log.i("Widget", "widgetConfig: ");
        if (config != null) {
            String msisdn = null, baseUrl = null, loginStatus = null, appId = null, deviceId = null,
                    subscriberType = null, alias = null, account = null;
            Boolean billSoFarEnabled = null;
            Integer serviceTimeOut = null, product = null;

            ReadableMap headers = null, widgetMessages = null;
            String buyMoreLink = null;
            String settingsLink = null;
            // A missing key leaves it and every key after it unset
            try {
                msisdn = config.getString("msisdn");
                baseUrl = config.getString("baseUrl");
                loginStatus = config.getString("loginStatus");
                appId = config.getString("appId");
                deviceId = config.getString("deviceId");
                subscriberType = config.getString("subscriberType");
                headers = config.getMap("headers");
                widgetMessages = config.getMap("widgetMessages");
                serviceTimeOut = config.getInt("serviceTimeOut");
                buyMoreLink = config.getString("buyMoreLink");
                settingsLink = config.getString("settingsLink");
                alias = config.getString("alias");
                product = config.getInt("product");
                account = config.getString("account");
                billSoFarEnabled = config.getBoolean("billSoFarEnabled");

            } catch (NoSuchKeyException e) {
                Log.e("Widget Bridge", e.getMessage());
            }

            SharedPreferences sharedPreferences = newReactContext.getSharedPreferences("access", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Becomes true only when an msisdn was already stored and the new one differs: stored
            // A then incoming B clears the cache, while the first msisdn ever saved does not.
            boolean clearOldCache = false;

            if (msisdn != null && !msisdn.equals("")) {
                String originalMsisdn = sharedPreferences.getString("msisdn", null);
                clearOldCache = originalMsisdn != null && !originalMsisdn.equals(msisdn); /*Compare saved msisdn with the new one*/
                editor.putString("msisdn", msisdn);
            }

            if (baseUrl != null && !baseUrl.equals("")) {
                editor.putString("baseUrl", baseUrl);
            }

            if (loginStatus != null && !loginStatus.equals("")) {
                editor.putString("loginStatus", loginStatus);
            }

            if (appId != null && !appId.equals("")) {
                editor.putString("appId", appId);
            }

            if (subscriberType != null && !subscriberType.equals("")) {
                editor.putString("subscriberType", subscriberType);
            }

            if (deviceId != null && !deviceId.equals("")) {
                editor.putString("deviceId", deviceId);
            }

            if (headers != null && !headers.equals("")) {
                // The headers map is stored as the text returned by its toString.
                editor.putString("headers", headers.toString());
            }

            if (widgetMessages != null && !widgetMessages.equals("")) {
                editor.putString("widgetMessages", widgetMessages.toString());
            }

            // A zero or negative timeout is ignored and the stored value stays; product below
            // follows the same rule.
            if (serviceTimeOut != null && serviceTimeOut > 0) {
                editor.putInt("serviceTimeOut", serviceTimeOut);
            }

            if (buyMoreLink != null && !buyMoreLink.equals("")) {
                editor.putString("buyMoreLink", buyMoreLink.toString());
            }

            if (settingsLink != null && !settingsLink.equals("")) {
                editor.putString("settingsLink", settingsLink.toString());
            }

            if (alias != null && !alias.equals("")) {
                editor.putString("alias", alias);
            }

            if (product != null && product > 0) {
                editor.putInt("product", product);
            }

            if (account != null && !account.equals("")) {
                editor.putString("account", account);
            }

            // Unlike the other fields, this one is written whenever it is present, so an explicit
            // false replaces a stored true.
            if (billSoFarEnabled != null) {
                editor.putBoolean("billSoFarEnabled", billSoFarEnabled);
            }

            // All fields are committed together before the cache is cleared, so the refresh below
            // reads the new msisdn.
            editor.commit();

            if (clearOldCache) {
                clearResultsCache();
                // resetCache reaches refreshWidgets only on this path; without an msisdn change no
                // refresh is requested at all.
                UsagesWidget.refreshWidgets(newReactContext, new int[]{}, true, true, resetCache);
            }
        }
    }

    /**
     * Removes both tokens, but only when an access token is stored; deviceId, msisdn and the other
     * config values remain. The widgets are refreshed only when something was removed.
     */
    @ReactMethod
    public void clearSharedPreferences() {
        Log.i("Widget", "clearSharedPreferences: ");
        SharedPreferences sharedPreferences = newReactContext.getSharedPreferences("access", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("accessToken", null) != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("accessToken");
            editor.remove("refreshToken");
            editor.commit();
            UsagesWidget.refreshWidgets(newReactContext, new int[]{}, true, true, false);
        }
    }

    /**
     * The name under which JavaScript finds this module among the native modules.
     */
    @Override
    public String getName() {
        return "UsageBackgroundTaskBridge";
    }
}
