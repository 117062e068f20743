/*
 * Parses a transaction's stored header JSON through JsonConverter into HttpHeader objects, then
 * writes them out as text.
 */
package com.ixvoza.lib.seclibng.network;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Text forms of recorded transactions. */
class FormatUtils {

    private FormatUtils() {
    }

    /**
     * One "name: value" line per header of the JSON list a transaction keeps; without the full log
     * only the names are written.
     */
    static String formatHeaders(String headersJson, boolean isFullLogEnabled) {
        StringBuilder out = new StringBuilder();
        // A null JSON gives an empty string. With full logging off, headers Content-Type and Host
        // become "Content-Type\nHost\n", with the values left out.
        if (headersJson != null) {
            List<HttpHeader> headers = JsonConverter.getInstance().fromJson(headersJson,
                    new TypeToken<List<HttpHeader>>() { }.getType());
            for (HttpHeader header : headers) {
                out.append(header.getName());
                if (isFullLogEnabled) {
                    out.append(": ").append(header.getValue());
                }
                out.append('\n');
            }
        }
        return out.toString();
    }
}
