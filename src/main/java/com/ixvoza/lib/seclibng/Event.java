/*
 * Each instance wraps one JSONObject that the constructor fills from EventFlushHelper at that
 * moment. The page, user and session recorded are therefore those current when the event is made,
 * not when it is stored or sent.
 */
package com.ixvoza.lib.seclibng;

import android.content.Context;

import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.EventHeaders;
import com.ixvoza.lib.seclibng.comms.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event: its type, time, session, user and page, plus the payload its maker adds.
 * Stored and sent as the JSON of toJson().
 */
public class Event {

    public enum EventType {
        APPLICATION, CUSTOM, NETWORK, EXCEPTION, TIMER
    }

    private final JSONObject json = new JSONObject();

    public Event(EventType type, Context context) {
        try {
            // The enum name in lower case, for example TIMER gives "timer".
            json.put("event-type", type.name().toLowerCase());
            json.put("timestamp", System.currentTimeMillis());
            json.put("session-id", EventFlushHelper.getAppSessionId());
            json.put("user-id", EventFlushHelper.getUserId());
            json.put("page-name", EventFlushHelper.getPageName());
            json.put("subpage-name", EventFlushHelper.getSubPageName());
            if (context != null) {
                json.put("trace-source", EventHeaders.getEventTraceSource(context));
            }
        } catch (JSONException e) {
            // A failed put is logged, and the event keeps whatever fields were set before the
            // failure.
            Logger.e("Event", "Event: " + e);
        }
    }

    /**
     * Sets one payload value; a map becomes a JSON object. Later values replace earlier ones.
     */
    public Event addPayload(String key, Object value) {
        try {
            // A null value removes the key in org.json. A number that is not finite makes put
            // throw, so that value is only logged.
            json.put(key, value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
        } catch (JSONException e) {
            Logger.e("Event", "addPayload " + key + ": " + e);
        }
        // Returning this lets calls be chained.
        return this;
    }

    public String toJson() {
        return json.toString();
    }
}
