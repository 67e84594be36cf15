/*
 * Checks that reading settings survive a reload of SettingManager. It covers values set through
 * FontConfig and the theme config, theme and style files found among shared preferences, and an
 * exported theme file. Every test starts from AppContext.load and SettingManager.init, then calls
 * init again to reload from storage before its checks. What is asserted after that reload is what
 * was persisted.
 */
package com.torbedor.iReader.read.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Core.PageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {
    @Before
    public void start() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        SettingManager.getInstance().init();
    }

    @Test
    public void settingsWrittenThroughFontConfigAreReadBackAfterLoadingAgain() {
        // Both the instance setters and the static FontConfig setters write through; the checks
        // below read the values from the read config and the theme config after init has loaded
        // them again.
        FontConfig config = new FontConfig();
        config.setFirstLine(false);
        config.setLightTime(10);
        config.setPageMode(ReadMode.Scroll);
        config.setFontSize(30);
        FontConfig.setVolumeKeyEnabled(false);
        FontConfig.setShelfSortType(1);
        FontConfig.setOpenBookEffect(false);
        SettingManager.getInstance().getThemeConfig().setSkin("blue");

        SettingManager.getInstance().init();
        ReadSettings read = SettingManager.getInstance().getReadConfig();
        ReadChapterStats general = SettingManager.getInstance().getThemeConfig();
        assertFalse(read.enableIndent);
        assertEquals(10, read.customLightUpTime);
        assertEquals("Scroll", read.readMode);
        assertFalse(read.volumeKey);
        // The font size reaches both the render config built from the read settings and the
        // current settings of a new FontConfig.
        assertEquals(30, read.buildRenderConfig().getFontSize());
        assertEquals(30, new FontConfig().getCurrentSettings().getFontSize());
        assertEquals(1, general.sortOrder);
        assertFalse(general.openBookEffect);
        assertEquals("blue", general.skinName);
    }

    @Test
    public void aThemeAndAStyleFileReachThePageTheyAreAppliedToAndStayInUse() {
        // Two preference files are written directly, one with a day theme name and colors, the
        // other with a style name, line space and indent. init lists them under those names, and
        // the style's entry holds the file name theme_wide.
        AppContext.getContext().getSharedPreferences("theme_night", 0).edit()
                .putString("DayThemeName", "Night").putInt("DayFontColor", 0xffcccccc)
                .putInt("DayBgColor", 0xff101010).commit();
        AppContext.getContext().getSharedPreferences("theme_wide", 0).edit()
                .putString("StyleName", "Wide").putFloat("LineSpace", 0.5f).putFloat("IndentChar", 0f).commit();
        SettingManager.getInstance().init();
        assertTrue(SettingManager.getInstance().getThemeSettingFiles().containsKey("Night"));
        assertEquals("theme_wide", ((SettingFile) SettingManager.getInstance().getReadSettingFiles().get("Wide")).filePath);

        PageInfo page = new PageInfo();
        ReadSettings read = SettingManager.getInstance().getReadConfig();
        // Applying the theme sets the colors on the given page, and applying the style sets its
        // line space and indent.
        read.applyTheme("theme_night", page);
        read.applyStyle("theme_wide", page);
        assertEquals(0xffcccccc, page.getFontColor());
        assertEquals(0xff101010, page.getBgColor());
        assertEquals(0.5f, page.getLineSpace(), 0f);
        assertEquals(0f, page.getIndentChar(), 0f);

        // After another init, the rebuilt render config still carries the applied background and
        // line space, so applying also records the choice.
        SettingManager.getInstance().init();
        PageInfo rebuilt = SettingManager.getInstance().getReadConfig().buildRenderConfig();
        assertEquals(0xff101010, rebuilt.getBgColor());
        assertEquals(0.5f, rebuilt.getLineSpace(), 0f);
    }

    @Test
    public void anExportedThemeLoadsAsAThemeFileAndAMissingFileFallsBackToTheUsersOwn() {
        ReadSettings read = SettingManager.getInstance().getReadConfig();
        // These values are changed in memory and exported under one file name, which then loads
        // both as a theme and as a style.
        read.theme.dayBgColor = 0xff336699;
        read.style.lineSpace = 0.3f;
        read.exportTheme(AppPaths.getSharedPrefsPath("theme_exported"));
        ThemeSettings theme = ThemeSettings.load("theme_exported");
        assertEquals(0xff336699, theme.dayBgColor);
        assertEquals(0.3f, StyleSettings.loadStyle("theme_exported").lineSpace, 0f);

        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("ReadSetting", 0);
        // This theme file name has no file behind it, so after init the read config uses
        // theme_user instead.
        prefs.edit().putString("UseThemeFile", "theme_gone").commit();
        SettingManager.getInstance().init();
        assertEquals("theme_user", SettingManager.getInstance().getReadConfig().themeFile);
    }
}
