/*
 * Stores and reads single values in one private preferences file. The typed SharedPreferences call
 * is chosen from the runtime class of the value or of the default. A key must be read with the
 * same type it was written with: a key stored as Integer and read with a String default makes
 * getString throw ClassCastException.
 */
package com.alrira.niangao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值，取值时按默认值的类型读取
 */
public class SharedPreferencesUtils {
    /**
     * Every key in the app shares this one file.
     */
    private static final String FILE_NAME = "niangao";

    /**
     * 按value的类型保存：String、Integer、Boolean、Long、Float
     */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // A value of any other type, such as Double or null, matches no branch, so apply commits
        // an empty edit and nothing is stored.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getParam right after sees the new value.
        editor.apply();
    }

    /**
     * 按defaultObject的类型读取，没有保存过时返回defaultObject
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default or an unlisted type returns null whatever is stored, so a caller that
        // casts the result gets null.
        return null;
    }
}
