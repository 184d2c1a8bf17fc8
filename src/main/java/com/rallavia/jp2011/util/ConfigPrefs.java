/*
 * Typed access to the private "config" shared preferences file, with the stored type chosen by the
 * runtime class of the value or default. setContext must run first, which JPApplication does in
 * onCreate, because both methods read the stored context.
 */
package com.rallavia.jp2011.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * data must be non-null; a type other than String, Integer, Boolean, Float or Long writes
     * nothing, and commit saves synchronously.
     */
    public static void put(String key, Object data) {
        String type = data.getClass().getSimpleName();
        SharedPreferences pre = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) data);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) data);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) data);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) data);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) data);
        }

        editor.commit();
    }

    /**
     * The default's class picks both the getter and the result's type; any other type returns
     * null, and a key stored under a different type makes the getter throw ClassCastException.
     */
    public static Object get(String key, Object defValue) {
        String type = defValue.getClass().getSimpleName();
        SharedPreferences pre = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return pre.getString(key, (String) defValue);
        } else if ("Integer".equals(type)) {
            return pre.getInt(key, (Integer) defValue);
        } else if ("Boolean".equals(type)) {
            return pre.getBoolean(key, (Boolean) defValue);
        } else if ("Float".equals(type)) {
            return pre.getFloat(key, (Float) defValue);
        } else if ("Long".equals(type)) {
            return pre.getLong(key, (Long) defValue);
        }

        return null;
    }
}
