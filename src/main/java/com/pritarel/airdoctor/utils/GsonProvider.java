package com.pritarel.airdoctor.utils;

import com.google.gson.Gson;

/**
 * The one Gson that Retrofit's converter and ApiInterceptor share.
 */
public class GsonProvider {
    private static final GsonProvider INSTANCE = new GsonProvider();
    private final Gson gson = new Gson();

    public static GsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
