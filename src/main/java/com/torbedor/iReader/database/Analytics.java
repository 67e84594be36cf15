/*
 * A thin facade over PreferenceStore: init passes the context to that store, and the getters read
 * it.
 */
package com.torbedor.iReader.database;

import android.content.Context;

/**
 * Usage counters and request dates, kept with the app's settings. The event call stands in for an
 * outside analytics service, which is not part of this app: it records nothing.
 */
public final class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void init(Context context) {
        PreferenceStore.getInstance().init(context);
    }

    public int getInt(String key, int def) {
        return PreferenceStore.getInstance().getInt(key, def);
    }

    /**
     * Despite its name, this reads a string setting from the same store, with def as the fallback.
     */
    public String getConfig(String key, String def) {
        return PreferenceStore.getInstance().getString(key, def);
    }

    public void MobclickAgent_onEvent(String event, String label) {
    }
}
