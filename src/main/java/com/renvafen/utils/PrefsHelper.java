/*
 * Wrapper over one private SharedPreferences file opened by name in the constructor. put picks the
 * typed setter from the value's runtime class, and every write or removal is committed
 * asynchronously with apply.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * @className PrefsHelper
 * @description SharedPreferences
 */

public class PrefsHelper {
    private SharedPreferences prefs;
    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public String getString(String key,String value) {
        return prefs.getString(key, value);
    }
    /** 执行保存 **/
    public void put(String key,Object data){
        // Only String, Boolean, Integer and Long are stored; any other type, or null, is silently
        // ignored.
        if (data instanceof String) {
            prefs.edit().putString(key, (String) data).apply();
        }
        if (data instanceof Boolean) {
            prefs.edit().putBoolean(key, (Boolean) data).apply();
        }
        if (data instanceof Integer) {
            prefs.edit().putInt(key, (Integer) data).apply();
        }
        if (data instanceof Long) {
            prefs.edit().putLong(key, (Long) data).apply();
        }

    }
    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key,defValue);
    }
    public void remove(@NonNull String key) {
        LogUtils.logInfo("根据key>>>" + key + "<<<清空数据......");
        prefs.edit().remove(key).apply();
    }
}
