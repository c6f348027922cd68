/*
 * Lazily creates one shared Gson instance under the class lock and returns it to every caller.
 */
package com.renvafen.utils;

import com.google.gson.Gson;

/**
 * @className GsonUtils
 */

public class GsonUtils {
    private static Gson gson = null;

    public static Gson getGson() {
        synchronized (GsonUtils.class) {
            if (gson == null) {
                gson = new Gson();
            }
        }
        return gson;
    }
}
