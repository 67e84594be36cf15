/*
 * Mirrors the GeneralSetting preferences in public fields. load() reads every key into a new
 * instance, using defaults when a key is absent: the effect on, order 0, debug drawing off and
 * counts 0. Each setter updates its field and writes the key through ConfigUtil, so the field and
 * the file agree after every call. landscapeMode, readChapters and totalChapters have no setter
 * here; they are only read. The prefs field is opened from AppContext's context during
 * construction, so that context is needed before load() runs.
 */
package com.torbedor.iReader.read.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.util.ConfigUtil;

/**
 * The general settings, kept in the "GeneralSetting" preferences file: the skin, the shelf's
 * order and layout, the open-book effect, the layout debug drawing and the chapter counts the
 * usage report sends. Instances come only from load(); each setter stores its value at once.
 */
public final class ReadChapterStats {
    public String skinName;
    public boolean openBookEffect;
    public int sortOrder;
    public boolean landscapeMode;
    public boolean drawRenderArea;
    public boolean drawMarginArea;
    public boolean drawSectArea;
    public boolean drawLineArea;
    public int readChapters;
    public int totalChapters;
    /**
     * Opened per instance as the object is built, before load() fills the fields. load() reads
     * through it and every setter writes through it, so one instance always reads and writes the
     * same file.
     */
    SharedPreferences prefs = AppContext.getContext().getSharedPreferences("GeneralSetting", Context.MODE_PRIVATE);

    private ReadChapterStats() {
    }

    /**
     * The only way to get an instance, since the constructor is private. Each call builds a fresh
     * object, so an older instance does not see values that a newer one stores.
     */
    public static final ReadChapterStats load() {
        ReadChapterStats stats = new ReadChapterStats();
        SharedPreferences sp = stats.prefs;
        stats.skinName = sp.getString("SkinName", "系统默认");
        stats.openBookEffect = sp.getBoolean("OpenBookEffect", true);
        stats.sortOrder = sp.getInt("SortOrder", 0);
        stats.landscapeMode = sp.getBoolean("LandscapeMode", false);
        stats.drawRenderArea = sp.getBoolean("DrawRenderArea", false);
        stats.drawMarginArea = sp.getBoolean("DrawMarginArea", false);
        stats.drawSectArea = sp.getBoolean("DrawSectArea", false);
        stats.drawLineArea = sp.getBoolean("DrawLineArea", false);
        stats.readChapters = sp.getInt("ReadChapters", 0);
        stats.totalChapters = sp.getInt("TotalChapters", 0);
        return stats;
    }

    public final void setSkin(String name) {
        this.skinName = name;
        ConfigUtil.putString(this.prefs, "SkinName", name);
    }

    public final void setOpenBookEffect(boolean enabled) {
        this.openBookEffect = enabled;
        ConfigUtil.putBoolean(this.prefs, "OpenBookEffect", enabled);
    }

    public final void setSortOrder(int order) {
        this.sortOrder = order;
        ConfigUtil.putInt(this.prefs, "SortOrder", order);
    }

    public final void setDrawRenderArea(boolean enabled) {
        this.drawRenderArea = enabled;
        ConfigUtil.putBoolean(this.prefs, "DrawRenderArea", enabled);
    }

    public final void setDrawMarginArea(boolean enabled) {
        this.drawMarginArea = enabled;
        ConfigUtil.putBoolean(this.prefs, "DrawMarginArea", enabled);
    }

    public final void setDrawSectArea(boolean enabled) {
        this.drawSectArea = enabled;
        ConfigUtil.putBoolean(this.prefs, "DrawSectArea", enabled);
    }

    public final void setDrawLineArea(boolean enabled) {
        this.drawLineArea = enabled;
        ConfigUtil.putBoolean(this.prefs, "DrawLineArea", enabled);
    }

    /**
     * Clears the stored general settings; this object keeps its values until the next load
     * (SettingManager.init), like ReadSettings.resetSettings.
     */
    public final void reset() {
        // commit() returns only once the file is written. A load() right after therefore finds the
        // file empty and takes every default.
        this.prefs.edit().clear().commit();
    }
}
