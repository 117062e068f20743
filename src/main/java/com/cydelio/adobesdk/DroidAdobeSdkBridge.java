/*
 * Exposes Adobe Mobile analytics, lifecycle and Target calls to JavaScript as a native module
 * named DroidAdobeSdkBridge. Parameters arrive as JSON strings shaped as an object with a "list"
 * array of key/value entries, which getHashMapFromJsonString turns into a map before each SDK
 * call. Target requests answer asynchronously through TargetCallback, which passes the response
 * text and a label back to the JS callback. Every method catches its own exceptions and prints
 * them, so JS receives no error for a failed call.
 */
package com.cydelio.adobesdk;

import android.app.Activity;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Target;
import com.adobe.mobile.TargetLocationRequest;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.cydelio.utilities.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DroidAdobeSdkBridge extends ReactContextBaseJavaModule {

    /**
     * Set by getTargetRequest to the latest campaign name; responses are labelled from each
     * TargetCallback's own copy instead.
     */
    String _campaignName = "";

    public DroidAdobeSdkBridge(ReactApplicationContext reactContext){
        super(reactContext);
    }

    /**
     * An inner class, so each request carries its own label: the campaign name, or
     * eventType-offerId for offer confirmations.
     */
    public class TargetCallback implements Target.TargetCallback {
        public String _campaignName = "";
        private Callback _callback;

        public TargetCallback(Callback callback, String campaignName){
            super();
            _callback = callback;
            _campaignName = campaignName;
        }

        @Override
        public void call(Object content) {

            try {
              // On null content the JS callback is never invoked, so JS cannot rely on it firing.
              if (content == null) {
                 Logger.log(Log.INFO,"No content for : " + _campaignName);
                 return;
              }

              Logger.log(Log.INFO,"------------------------\nAdobe Target " + _campaignName + " Response: " + content.toString());

              if (_callback != null) {
                 // JS receives two arguments: the response as a string and the label given at
                 // construction.
                 _callback.invoke(content.toString(), _campaignName);
              }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Expects input like {"list":[{"key":"page","value":"home"}]}, which yields {page=home}. A
     * missing "list" or malformed JSON throws and is caught, returning whatever entries were added
     * so far; a repeated key keeps its last value.
     */
    private HashMap<String, Object> getHashMapFromJsonString(String data) {

        HashMap output = new HashMap<String, Object>();
        try {
            // Null or blank input returns an empty map without parsing.
            if (data == null || data.trim().isEmpty())
                return output;

            JSONObject temp1 = new JSONObject(data);
            JSONArray jsonDatums = temp1.getJSONArray("list");
            if (jsonDatums == null || jsonDatums.length() < 1)
                return output;

            for (int i = 0; i < jsonDatums.length(); i++) {
                JSONObject datum = jsonDatums.getJSONObject(i);

                if (datum != null) {
                    output.put(
                            datum.get("key"),
                            datum.get("value")
                    );
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }

    @Override
    public String getName() {
        return "DroidAdobeSdkBridge";
    }


    @ReactMethod
    public void trackState(String stateName, String userJsonParams) {
        try {
            if (userJsonParams == null || userJsonParams.trim().isEmpty()) return;
            if (stateName == null || stateName.trim().isEmpty()) return;

            HashMap<String, Object> userParams = getHashMapFromJsonString(userJsonParams);
            // Tracking is skipped entirely, with no call to Adobe, when the JSON yields no
            // entries.
            if (userParams == null || userParams.size() < 1) return;

            Analytics.trackState(
               stateName,
               userParams
            );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @ReactMethod
    public void trackAction(String actionName, String userJsonParams) {
        try {
            if (actionName == null || actionName.trim().isEmpty()) return;
            if (userJsonParams == null || userJsonParams.trim().isEmpty()) return;

            HashMap<String, Object> userParams = getHashMapFromJsonString(userJsonParams);
            // As in trackState, an action with no parsed parameters is not sent.
            if (userParams == null || userParams.size() < 1) return;

            Analytics.trackAction(
               actionName,
               userParams
            );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @ReactMethod
    public void setContext() {
          try {
               Config.setContext(this.getReactApplicationContext());
          }
          catch (Exception ex) {
               ex.printStackTrace();
          }
    }


    @ReactMethod
    public void pauseCollectingLifecycleData() {
          try {
               Config.pauseCollectingLifecycleData();
          }
          catch (Exception ex) {
               ex.printStackTrace();
          }
    }


    @ReactMethod
    public void collectLifecycleData() {
          try {
                // With no current activity, collection is silently not started.
                Activity activity = this.getCurrentActivity();
                if (activity != null) {
                  Config.collectLifecycleData(activity);
                }
          }
          catch (Exception ex) {
               ex.printStackTrace();
          }
    }
    
    @ReactMethod
    public void setThirdPartyId(String id) {
         try {
               // A null or empty id is ignored rather than passed to Target.
               if (id != null && !id.isEmpty()) {
                   Target.setThirdPartyID(id);
                }
    
          }
          catch (Exception ex) {
               ex.printStackTrace();
          }
    }

    @ReactMethod
    public void getTargetRequest(String campaignName, String mboxName, String userJsonParams, Callback callback){
       try {
          _campaignName = campaignName;

          // Unlike the tracking methods, a blank or unparseable parameter string still sends the
          // request, with an empty parameter map.
          HashMap<String, Object> userParams = getHashMapFromJsonString(userJsonParams);
        
          Target.loadRequest(
              Target.createRequest(
                   campaignName,
                   mboxName,
                   userParams
              ),
              new TargetCallback(callback, campaignName)
          );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @ReactMethod
    public void acceptOrDismissOffer(String eventType, String offerId, String offerSource, String offerToken, String mboxName, String userJsonParams, Callback callback){
       try {
            HashMap<String, Object> userParams = getHashMapFromJsonString(userJsonParams);
            
            // The order id is eventType-offerId; for example "accept" and "42" give "accept-42",
            // and the same string labels the callback response.
            final TargetLocationRequest request = Target.createOrderConfirmRequest(
                eventType+"-"+offerId,
                offerSource,
                offerToken,
                mboxName,
                userParams
            );
              
            Target.loadRequest(request, new TargetCallback(callback, eventType+"-"+offerId));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
