/*
 * Holds one lazily built Gson that writes null fields and maps camelCase field names to
 * lower_case_with_underscores. It also handles Date values through Gson's DateTypeAdapter.
 */
package com.ixvoza.lib.seclibng.network;

import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

class JsonConverter {
    private static Gson gson;

    /**
     * Private, so the class is used only through getInstance.
     */
    private JsonConverter() {

    }

    public static Gson getInstance() {
        // Built on first call; later calls return the same instance.
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapter(Date.class, new DateTypeAdapter())
                    .create();
        }
        return gson;
    }
}
