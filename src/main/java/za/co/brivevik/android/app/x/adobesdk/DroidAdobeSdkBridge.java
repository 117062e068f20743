/*
 * A React Native module that forwards JavaScript calls to com.adobe.mobile classes. JSON parameter
 * strings are first turned into a key/value HashMap by getHashMapFromJsonString. The track methods
 * pass a name and that map to d.a or d.b. The Target-style methods build a request through x0 and
 * attach an AdobeTargetCallback that later sends the response string back to JavaScript. Every
 * bridged method catches all exceptions and only prints them, so JavaScript never receives an
 * error.
 */
package za.co.brivevik.android.app.x.adobesdk;

import android.app.Activity;
import android.util.Log;

import com.adobe.mobile.d;
import com.adobe.mobile.m_2;
import com.adobe.mobile.x0;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.cydelio.utilities.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DroidAdobeSdkBridge extends ReactContextBaseJavaModule {
    String _campaignName = "";

    public DroidAdobeSdkBridge(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "DroidAdobeSdkBridge";
    }

    @ReactMethod
    public void setContext() {
        try {
            // The React application context goes to m_2.d, and any failure is only printed.
            m_2.d(getReactApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void setThirdPartyId(String thirdPartyId) {
        try {
            // A null or empty id is skipped. There is no trim, so a whitespace-only id still
            // reaches x0.e.
            if (thirdPartyId!=null && !thirdPartyId.isEmpty()) {
                x0.e(thirdPartyId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void trackAction(String actionName, String jsonParams){
        try {
            // The method returns silently when the name or params are blank after trimming, so an
            // input of "   " counts as blank.
            if (actionName == null || actionName.trim().isEmpty() || jsonParams == null || jsonParams.trim().isEmpty())
                return;

            HashMap<String,Object> map = this.getHashMapFromJsonString(jsonParams);
            // An empty map also stops here. Bad JSON, a missing "list" or an empty list all
            // produce an empty map, so d.a is never called with no parameters.
            if (map == null || map.size() < 1)
                return;

            d.a(actionName, map);
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void trackState(String stateName, String jsonParams){
        try {
            if (jsonParams == null || jsonParams.trim().isEmpty() || stateName == null || stateName.trim().isEmpty())
                return;

            HashMap<String,Object> map = this.getHashMapFromJsonString(jsonParams);
            if (map == null || map.size() < 1)
                return;

            d.b(stateName, map);
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects JSON shaped like {"list":[{"key":k,"value":v},...]} and never returns null. Blank
     * input or a parse error gives an empty or partial map. Duplicate keys keep the later value,
     * so keys "a"→1 then "a"→2 give {a=2}.
     */
    private HashMap<String,Object> getHashMapFromJsonString(String jsonParams){
        HashMap map = new HashMap<>();
        if (jsonParams != null && !jsonParams.trim().isEmpty()) {
            try {
                JSONObject obj = new JSONObject(jsonParams);
                // getJSONArray throws when "list" is absent or is not an array. The catch below
                // then returns whatever map has been built, which here is empty.
                JSONArray list = obj.getJSONArray("list");

                // Is null or empty
                if (list == null || list.length() < 1)
                    return map;

                // Params
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    if (item != null) {
                        // item.get throws when "key" or "value" is missing. That ends the loop but
                        // keeps the entries already added.
                        map.put(item.get("key"), item.get("value"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return map;
    }

    @ReactMethod
    public void getTargetRequest(String mboxName, String uuid, String jsonParams, Callback successCallback){
        try {
            // Unlike the track methods, this has no blank check. Blank params give an empty map,
            // which is passed on anyway.
            _campaignName = mboxName;
            HashMap<String,Object> map = this.getHashMapFromJsonString(jsonParams);
            // The result of x0.c is handed to x0.d together with a callback labelled with the mbox
            // name. The response therefore arrives later, on AdobeTargetCallback.call.
            x0.d(x0.c(mboxName, uuid, map),  new AdobeTargetCallback(successCallback, mboxName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void acceptOrDismissOffer(String actionUuid, String actionName, String uuid, String eventName, String eventValue, String jsonParams, Callback successCallback){
        try {
            HashMap<String,Object> map = this.getHashMapFromJsonString(jsonParams);
            // The label is actionUuid + "-" + actionName, for example "42" and "accept" give
            // "42-accept". The same string labels the callback's log lines.
            x0.d(x0.b(actionUuid +"-"+actionName, uuid, eventName, eventValue, map),  new AdobeTargetCallback(successCallback, actionUuid +"-"+actionName));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void collectLifecycleData(){
        try {
            Activity activity = getCurrentActivity();
            // With no foreground activity, m_2.a is not called at all.
            if(activity != null){
                m_2.a(activity);
            }
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ReactMethod
    public void pauseCollectingLifecycleData(){
        try {
            m_2.b();
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Carries the JavaScript callback and a label for one request. call logs the content and
     * forwards content.toString() with the label. When content is null it only logs, so
     * JavaScript's callback is never invoked for that request.
     */
    public class AdobeTargetCallback implements x0.c {

        private Callback callback;
        public String campaignName = "";
        public AdobeTargetCallback(Callback callback, String campaignName){
            this.callback = callback;
            this.campaignName = campaignName;
        }
        @Override
        public void call(Object content) {
            try {
                // Return if nothing was returned
                if (content==null) {
                    Logger.log(Log.INFO,"No content for : "+ campaignName);
                    return;
                }

                Logger.log(Log.INFO,"------------------------\n" +
                        "Adobe Target "+ campaignName+" Response: "+content.toString());

                // Return to the callback
                if (callback !=null)
                    callback.invoke(content.toString(), campaignName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
