/*
 * Builds a JSON header string. It takes the base header object, adds a country-code locale entry
 * when that object is non-empty, and serialises the result. A null context, a null base object or
 * a JSON failure yields "{}".
 */
package com.ixvoza.lib.seclibng.comms;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHeaders extends EventHeadersBase {

    public static String getLocale() {
        String locales;
        try {
            // Reads the country of the first system locale; any exception along this chain is
            // caught below and also gives "NA".
            locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
            // An empty country, for example from a language-only locale such as "en", is replaced
            // by "NA".
            if (locales == null || locales.length() <= 0 ) {
                locales = "NA";
            }
        } catch (Exception E) {
            Logger.e("EventHeaders", "Missing permission,android.permission.ACCESS_NETWORK_STATE", E);
            locales = "NA";

        }
        return locales;
    }

    public static String getSmapiHeaders(Context context, String clientAssertion) {
        if (context != null) {

            JSONObject header_Jobj = getSmapiHeadersBase(context, clientAssertion);
            try {
                // The locale key is added only to a non-empty object, so an empty base object
                // still serialises as {} without it.
                if (header_Jobj != null && header_Jobj.length() > 0) {
                    header_Jobj.put("x-vf-trace-locale", getLocale());
                }
                if (header_Jobj != null) {
                    return header_Jobj.toString(Config.JSON_INTENT);
                }
            }catch (JSONException exe) {
                   Logger.e("SmapiHeader", exe.getMessage(), exe);
                return "{}";
            }
        }
            return "{}";
    }
}
