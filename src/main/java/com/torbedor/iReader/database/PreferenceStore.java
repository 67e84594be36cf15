/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. init must run before
 * any getter or setter, because prefs stays null until then and every call goes through it. Each
 * put opens its own editor and commits before returning. The untyped put overloads only forward to
 * the typed setters, so both spellings write the same entry.
 */
package com.torbedor.iReader.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in the shared preferences file "iReader".
 */
public final class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();
    private SharedPreferences prefs;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("iReader", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * Unlike the other getters, this one takes no default: a missing key reads as 0.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        // commit writes on the calling thread and returns whether it succeeded; that result is
        // dropped, so a failed write goes unnoticed here.
        prefs.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }
}
