package com.sydaria.device.android.json;

import com.google.gson.Gson;

public final class JsonSerializer {
    /**
     * Gson instances are thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(final Object object) {
        return GSON.toJson(object);
    }

    // Gson gives null for a null string.
    public static <T> T fromJson(final String json, final Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
