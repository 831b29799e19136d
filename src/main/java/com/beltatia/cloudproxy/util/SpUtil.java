/*
 * Wraps one private SharedPreferences file, named by getSpName, with typed read and write helpers
 * keyed by the constants below. put chooses the editor method from the runtime type of the value,
 * and get chooses the getter from the type of the default. A key must therefore be read with a
 * default of the same type it was stored with. Writes go through apply, so later reads in the
 * process see them at once while the disk write happens asynchronously.
 */
package com.beltatia.cloudproxy.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SpUtil {

    /**
     * These are the key names stored in the file; renaming one leaves values saved under the old
     * name unreadable through the constant.
     */
    public static final String TOKEN = "proxy_token";
    public static final String USER_UUID = "USER_UUID";
    public static final String PROXY_NODE_ID = "proxy_node_id";
    public static final String PROXY_VMESS = "proxy_vmess";
    public static final String PROXY_VMESS_NAME = "proxy_vmess_name";
    public static final String PROXY_VMESS_JSON = "proxy_json";
    public static final String PROXY_VMESS_TYPE = "proxy_vmess_type";
    public static final String IS_REAL_NAME_VERIFY = "is_real_name_verify";
    public static final String IS_NEW_USER = "is_newer";
    public static final String CAN_GO = "can_go";

    public static void put(Context context, String key, Object data) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (data instanceof String) {
            editor.putString(key, (String) data);

        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            // Any other type is stored as its toString text and reads back only as a String; a
            // null value reaches toString and throws.
            editor.putString(key, data.toString());
        }
        editor.apply();
    }


    /**
     * Returns null for a default of any other type, including null. Reading a key stored as one
     * type with a default of another type makes SharedPreferences throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        if (defaultValue instanceof String)
            return sp.getString(key, (String) defaultValue);
        if (defaultValue instanceof Integer)
            return sp.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Boolean)
            return sp.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float)
            return sp.getFloat(key, (Float) defaultValue);
        if (defaultValue instanceof Long)
            return sp.getLong(key, (Long) defaultValue);
        return null;
    }

    public static void remove(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in the file, including the token and the stored user id.
     */
    public static void clear(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean contains(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sp.contains(key);
    }


    public static Map<String, ?> getAll(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sp.getAll();
    }


    private static String getSpName() {
        return "cloudproxy_sp";
    }


}
