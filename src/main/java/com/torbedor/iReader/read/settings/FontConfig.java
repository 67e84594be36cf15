/*
 * Setters fall into two groups. Instance setters write to the read config, and the font, size and
 * theme ones also update the PageInfo built once in the constructor. Static setters only store a
 * value in the read or general config. Because the PageInfo is taken from buildRenderConfig at
 * construction, an instance keeps the page style it started with unless these setters change it.
 * Callers hand that PageInfo to the renderer again after a change, as the reading screen does in
 * applyPageStyle.
 */
package com.torbedor.iReader.read.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Core.PageInfo;

/**
 * The screens' writer of the reading settings: each setter stores through SettingManager's read
 * config (ReadSettings) or general config (ReadChapterStats), so the next read of those sees it.
 * An instance keeps the page style built from the read config, which the font, theme and font
 * size setters apply to.
 */
public final class FontConfig {
    /**
     * Returned by getCurrentSettings and passed to every ReadSettings apply call, which updates
     * it; the reading screen gives this same object to its renderer.
     */
    private final PageInfo currentSettings;

    public FontConfig() {
        this.currentSettings = SettingManager.getInstance().getReadConfig().buildRenderConfig();
    }

    /**
     * Looked up on each call rather than cached, so a read config that SettingManager replaces is
     * the one written to next time.
     */
    private static ReadSettings readConfig() {
        return SettingManager.getInstance().getReadConfig();
    }

    /**
     * The general config, taken from SettingManager.getThemeConfig; the static shelf,
     * open-book-effect and debug-drawing setters store through it.
     */
    private static ReadChapterStats generalConfig() {
        return SettingManager.getInstance().getThemeConfig();
    }

    public final PageInfo getCurrentSettings() {
        return this.currentSettings;
    }

    /** The size in pixels. */
    public final void setFontSize(int size) {
        readConfig().setFontSize(size, this.currentSettings);
    }

    public final void setFont(String name) {
        readConfig().applyFontFamily(name, this.currentSettings);
    }

    /** Uses the theme file of that name. */
    public final void setThemeName(String name) {
        readConfig().applyTheme(name, this.currentSettings);
    }

    /**
     * The background picture of the user's own theme ("theme_user"); null shows its colour. The
     * theme in use is applied again when it is that one.
     */
    public final void setBackgroundPath(String path) {
        // The picture path goes straight into the theme_user preferences file rather than through
        // ReadSettings, and commit() finishes that write before applyTheme reads the file again
        // below.
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("theme_user", Context.MODE_PRIVATE);
        sp.edit().putString("DayBgImgPath", path).putBoolean("DayUseBgImg", path != null).commit();
        // The constant comes first so a null themeFile gives false. Another theme in use keeps its
        // look, and the new picture appears only once theme_user is chosen.
        if ("theme_user".equals(readConfig().themeFile)) {
            readConfig().applyTheme("theme_user", this.currentSettings);
        }
    }

    public final void setPageMode(ReadMode mode) {
        readConfig().setReadMode(mode);
    }

    public final void setFirstLine(boolean enabled) {
        readConfig().setEnableIndent(enabled);
    }

    public final void setBookSide(boolean enabled) {
        readConfig().setEnableRealBook(enabled);
    }

    public final void setTopInfoBar(boolean enabled) {
        readConfig().setShowTopInfoBar(enabled);
    }

    public final void setBottomInfoBar(boolean enabled) {
        readConfig().setShowBottomInfoBar(enabled);
    }

    /** Minutes the screen stays lit while reading. */
    public final void setLightTime(int minutes) {
        readConfig().setCustomLightUpTime(minutes);
    }

    /** Minutes of reading before the rest reminder. */
    public final void setSleepTime(int minutes) {
        readConfig().setRestMindTime(minutes);
    }

    public static void setShowState(boolean enabled) {
        readConfig().setShowSysBar(enabled);
    }

    public static void setVolumeKeyEnabled(boolean enabled) {
        readConfig().setVolumeKey(enabled);
    }

    public static void saveOrientation(int orientation) {
        readConfig().setScreenDirection(orientation);
    }

    public static void setOpenBookEffect(boolean enabled) {
        generalConfig().setOpenBookEffect(enabled);
    }

    public static void setShelfSortType(int type) {
        generalConfig().setSortOrder(type);
    }

    public static void setDrawRenderArea(boolean enabled) {
        generalConfig().setDrawRenderArea(enabled);
    }

    public static void setDrawMarginArea(boolean enabled) {
        generalConfig().setDrawMarginArea(enabled);
    }

    public static void setDrawSectArea(boolean enabled) {
        generalConfig().setDrawSectArea(enabled);
    }

    public static void setDrawLineArea(boolean enabled) {
        generalConfig().setDrawLineArea(enabled);
    }
}
