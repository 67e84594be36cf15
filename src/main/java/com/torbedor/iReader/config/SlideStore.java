/*
 * Each call opens the same private preferences file again, and every write commits synchronously.
 * Titles are stored as keys, with the version they were flagged in as the value, beside one
 * reserved key that holds the current version. A badge shows only while an entry's stored version
 * equals the current one, and markRead removes the entry.
 */
package com.torbedor.iReader.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppContext;

import java.util.Map;

/**
 * The "new" badges of the side bar: the version of the side-bar config last loaded, and for each
 * entry flagged new the version it was flagged in, until the entry is opened.
 */
public final class SlideStore {
    private static final SlideStore instance = new SlideStore();
    /**
     * The reserved key, skipped when entries are scanned.
     */
    private static final String KEY_VERSION = "slide_store_version";

    private SlideStore() {
    }

    public static SlideStore getInstance() {
        return instance;
    }

    private static SharedPreferences store() {
        return AppContext.getContext().getSharedPreferences("slide_store", Context.MODE_PRIVATE);
    }

    /** Opens the store. */
    public static void init() {
        store();
    }

    /** Records the version of the config just parsed, so its entries are flagged only once. */
    public static void load(String version) {
        put(KEY_VERSION, version);
    }

    public static String getVersion() {
        return store().getString(KEY_VERSION, "");
    }

    public static void put(String key, String value) {
        // commit writes synchronously on the calling thread.
        store().edit().putString(key, value).commit();
    }

    /** Whether an entry of the current version is still unopened. */
    public static boolean hasNewItems() {
        String version = getVersion();
        for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
            // Example: with current version "5" and entries a="5" and b="4", a makes this true,
            // while b belongs to an older version. When no version is stored, nothing counts.
            if (!entry.getKey().equals(KEY_VERSION) && !entry.getKey().equals(version) && version.length() > 0 && version.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the entry of that title shows its "new" badge. */
    public static boolean isShown(String title) {
        // Reads the version twice from the store. A title missing from the store gives null and no
        // badge.
        return title != null && getVersion().length() > 0 && getVersion().equals(store().getString(title, null));
    }

    public static void markRead(String title) {
        if (title != null) {
            store().edit().remove(title).commit();
        }
    }
}
