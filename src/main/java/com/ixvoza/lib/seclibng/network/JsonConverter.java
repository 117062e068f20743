package com.ixvoza.lib.seclibng.network;

import com.google.c.b.a.c_2;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

class JsonConverter {
    private static Gson gson;

    private JsonConverter() {

    }

    /**
     * Built on the first call and reused afterwards.
     */
    public static Gson getInstance() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .a()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .a(Date.class, new c_2())
                    .create();
        }
        return gson;
    }
}
