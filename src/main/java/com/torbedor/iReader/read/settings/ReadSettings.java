/*
 * Gathers the reader preferences from the "ReadSetting" file, together with the theme, style and
 * layout profiles it names, and turns them into PageInfo render settings. loadSettings builds an
 * instance in a fixed order. The private constructor first sets screen-size defaults, the keys are
 * then read with those as fallbacks, each profile file is checked on disk, and finally the three
 * profiles are loaded. buildRenderConfig fills a fresh PageInfo, converting stored scale values to
 * pixels. The apply* methods reload one profile and push it into an existing PageInfo. Each setter
 * updates its field and persists it at once through prefs.
 */
package com.torbedor.iReader.read.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ScreenSize;
import com.torbedor.iReader.read.Core.PageInfo;
import com.torbedor.iReader.util.ConfigUtil;
import com.torbedor.iReader.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public final class ReadSettings {
    private static int[] screenTypeMapCache;
    /**
     * Static defaults that each constructor call overwrites for the current screen size.
     * loadSettings reads them right after construction.
     */
    public static String defaultThemeFile = "";
    public static String defaultStyleFile = "";
    public static String defaultLayoutFile = "";
    public static boolean defaultTwoPage = false;
    public boolean autoBrightness;
    public float brightness;
    public int ebk3CacheChapLen;
    public boolean enableAnnotation;
    public boolean enableAutoScroll;
    public boolean enableCustomLightUp;
    public boolean enableFullScreenNextPage;
    public boolean enableRealBook;
    public boolean enableRestMind;
    public boolean enableShowBatteryNumber;
    public boolean enableShowBottomInfoBar;
    public boolean enableShowSysBar;
    public boolean enableShowTopInfoBar;
    public boolean enableTwoPage;
    public float fontSize;
    public String readMode;
    public boolean showLastLine;
    public boolean volumeKey;
    /**
     * An instance field, because loadSettings reads it from the new object as the FontSize
     * fallback.
     */
    private float defaultFontSize = 0.12f;
    public int customLightUpTime;
    public int restMindTime;
    public int bookEffectMode;
    public int autoScrollMode;
    public int autoScrollSpeed;
    public int screenDirection;
    public boolean enableIndent;
    public boolean enableOpenGL;
    public boolean enableChmZoom;
    public String themeFile;
    public String styleFile;
    public String layoutFile;
    public ThemeSettings theme;
    public StyleSettings style;
    public LayoutSettings layout;
    public String dayFontFamily;
    /**
     * Handle used by the setters, the apply* methods and resetSettings. It opens the same file
     * that loadSettings reads.
     */
    SharedPreferences prefs = AppContext.getContext().getSharedPreferences("ReadSetting", Context.MODE_PRIVATE);

    // Lazily builds the switch table for the ScreenSize values.
    private static int[] screenTypeMap() {
        int[] map = screenTypeMapCache;
        if (map == null) {
            // Same mapping as in LayoutSettings and StyleSettings: only SEVEN (5) and TEN (6) have
            // their own cases in the constructor, and every other size reaches default.
            map = new int[ScreenSize.values().length];
            try {
                map[ScreenSize.FIVE.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ScreenSize.FOUR.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ScreenSize.SEVEN.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ScreenSize.SIX.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ScreenSize.TEN.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ScreenSize.THREE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            screenTypeMapCache = map;
        }
        return map;
    }

    private ReadSettings() {
        // Set before the switch, so the theme default is the same on every screen size.
        defaultThemeFile = "theme_pager";
        // Example: a SEVEN screen (case 5) gets the pad70 style and layout files, font scale 0.2
        // and two-page on. SIX (4) and unmapped sizes (0) have no case and fall into the phone35
        // default with 0.12 and one page.
        switch (screenTypeMap()[Device.getScreenSizeLevel().ordinal()]) {
            case 1:
            case 2:
            case 3:
            default:
                defaultStyleFile = "theme_layout_phone35";
                defaultLayoutFile = "theme_layout_phone35";
                this.defaultFontSize = 0.12f;
                defaultTwoPage = false;
                return;
            case 5:
                defaultStyleFile = "theme_layout_pad70";
                defaultLayoutFile = "theme_layout_pad70";
                this.defaultFontSize = 0.2f;
                defaultTwoPage = true;
                return;
            case 6:
                defaultStyleFile = "theme_layout_pad100";
                defaultLayoutFile = "theme_layout_pad100";
                this.defaultFontSize = 0.175f;
                defaultTwoPage = true;
                return;
        }
    }

    public static final ReadSettings loadSettings() {
        // The constructor must run before the reads below, because defaultFontSize,
        // defaultStyleFile, defaultLayoutFile and defaultTwoPage are set by it.
        ReadSettings readSettings = new ReadSettings();
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("ReadSetting", Context.MODE_PRIVATE);
        readSettings.readMode = sharedPreferences.getString("ReadMode", ReadMode.Read.name());
        readSettings.fontSize = sharedPreferences.getFloat("FontSize", readSettings.defaultFontSize);
        readSettings.brightness = sharedPreferences.getFloat("Brightness", 0.5f);
        readSettings.autoBrightness = sharedPreferences.getBoolean("AutoBrightness", true);
        readSettings.themeFile = sharedPreferences.getString("UseThemeFile", defaultThemeFile);
        readSettings.styleFile = sharedPreferences.getString("UseStyleFile", defaultStyleFile);
        readSettings.layoutFile = sharedPreferences.getString("UseLayoutFile", defaultLayoutFile);
        // OpenGL defaults to on only for one brand and model pair, compared case-insensitively. A
        // null brand or model falls to the off default, and a stored value overrides either
        // default.
        if (Device.brand != null && Device.model != null && Device.brand.equalsIgnoreCase("meizu") && Device.model.equalsIgnoreCase("m040")) {
            readSettings.enableOpenGL = sharedPreferences.getBoolean("EnableOpenGL", true);
        } else {
            readSettings.enableOpenGL = sharedPreferences.getBoolean("EnableOpenGL", false);
        }
        readSettings.enableChmZoom = sharedPreferences.getBoolean("EnableChmZoom", false);
        readSettings.enableTwoPage = sharedPreferences.getBoolean("EnableTwoPage", defaultTwoPage);
        readSettings.enableRestMind = sharedPreferences.getBoolean("EnableRestMind", true);
        readSettings.enableShowSysBar = sharedPreferences.getBoolean("EnableShowSysBar", false);
        readSettings.showLastLine = sharedPreferences.getBoolean("ShowLastLine", false);
        readSettings.volumeKey = sharedPreferences.getBoolean("VolumeKey", true);
        readSettings.enableCustomLightUp = sharedPreferences.getBoolean("EnableCustomLightUp", false);
        readSettings.enableRealBook = sharedPreferences.getBoolean("EnableRealBook", false);
        readSettings.enableIndent = sharedPreferences.getBoolean("EnableIndent", true);
        readSettings.enableAutoScroll = sharedPreferences.getBoolean("EnableAutoScroll", false);
        readSettings.enableShowTopInfoBar = sharedPreferences.getBoolean("EnableShowTopInfoBar", true);
        readSettings.enableShowBottomInfoBar = sharedPreferences.getBoolean("EnableShowBottomInfoBar", true);
        readSettings.enableShowBatteryNumber = sharedPreferences.getBoolean("EnableShowBatteryNumber", false);
        readSettings.enableFullScreenNextPage = sharedPreferences.getBoolean("EnableFullScreenNextPage", false);
        readSettings.customLightUpTime = sharedPreferences.getInt("CustomLightUpTime", 5);
        readSettings.restMindTime = sharedPreferences.getInt("RestMindTime", 90);
        readSettings.bookEffectMode = sharedPreferences.getInt("BookEffectMode", 1);
        readSettings.autoScrollMode = sharedPreferences.getInt("AutoScrollMode", 0);
        readSettings.autoScrollSpeed = sharedPreferences.getInt("AutoScrollSpeed", 26);
        readSettings.screenDirection = sharedPreferences.getInt("ScreenDirection", 0);
        readSettings.ebk3CacheChapLen = ConfigUtil.getInt(sharedPreferences, "Ebk3CacheChapLen", 5);
        readSettings.dayFontFamily = sharedPreferences.getString("DayFontFamily", null);
        // A named profile whose preferences file is missing on disk is replaced by "theme_user",
        // the file that resetSettings seeds. The replacement name is not written back to prefs.
        readSettings.themeFile = FileUtil.isExistingFile(AppPaths.getSharedPrefsPath(readSettings.themeFile)) ? readSettings.themeFile : "theme_user";
        readSettings.styleFile = FileUtil.isExistingFile(AppPaths.getSharedPrefsPath(readSettings.styleFile)) ? readSettings.styleFile : "theme_user";
        readSettings.layoutFile = FileUtil.isExistingFile(AppPaths.getSharedPrefsPath(readSettings.layoutFile)) ? readSettings.layoutFile : "theme_user";
        // These loads come after the file checks, so they read the chosen files. The
        // LayoutSettings and StyleSettings constructors run here and refresh their own screen-size
        // defaults.
        readSettings.theme = ThemeSettings.load(readSettings.themeFile);
        readSettings.style = StyleSettings.loadStyle(readSettings.styleFile);
        readSettings.layout = LayoutSettings.loadLayout(readSettings.layoutFile);
        readSettings.enableAnnotation = sharedPreferences.getBoolean("KEY_READ_ENABLE_ANNOTATION", true);
        return readSettings;
    }

    /**
     * Stores and persists the level only. Unlike the font and apply* methods, nothing here pushes
     * it to a PageInfo.
     */
    public final void setBrightness(float level) {
        this.brightness = level;
        ConfigUtil.putFloat(this.prefs, "Brightness", this.brightness);
    }

    /**
     * The PageInfo gets the raw pixels, while the field and prefs keep the scale from pxToScale.
     * buildRenderConfig later turns that scale back into pixels with scaleToPx.
     */
    public final void setFontSize(int px, PageInfo pageInfo) {
        this.fontSize = ConfigUtil.pxToScale(AppContext.getContext(), px);
        pageInfo.setFontSize(px);
        ConfigUtil.putFloat(this.prefs, "FontSize", this.fontSize);
    }

    /**
     * Persists the enum's name, the same form loadSettings reads with ReadMode.Read as its
     * default.
     */
    public final void setReadMode(ReadMode mode) {
        this.readMode = mode.name();
        ConfigUtil.putString(this.prefs, "ReadMode", this.readMode);
    }

    /**
     * Writes one XML map holding the current theme's day fields followed by the style's and the
     * layout's items, so a single file carries all three profiles. Any exception is printed and
     * the method returns without rethrowing.
     */
    public final void exportTheme(String path) {
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
            // The header and the closing tag below must surround every writeXmlItem, saveStyle and
            // saveLayout call, so new items belong between them.
            bufferedOutputStream.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n".getBytes());
            ThemeSettings themeSettings = this.theme;
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayThemeName", themeSettings.themeName);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayThumb", themeSettings.dayThumbPath);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayFontColor", themeSettings.dayFontColor);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayBgColor", themeSettings.dayBgColor);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayUseBgImg", themeSettings.dayUseBgImage);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayBgImgPath", themeSettings.dayBgImagePath);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayFontFamily", themeSettings.dayFontFamily);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayInfoFontColor", themeSettings.dayInfoFontColor);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayInfoBgColor", themeSettings.dayInfoBgColor);
            ConfigUtil.writeXmlItem(bufferedOutputStream, "DayInfoFontFamily", themeSettings.dayInfoFontFamily);
            this.style.saveStyle(bufferedOutputStream);
            this.layout.saveLayout(bufferedOutputStream);
            bufferedOutputStream.write("</map>".getBytes());
            bufferedOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the named theme and pushes its colors, background and font into pageInfo, then
     * records the name in memory and in prefs. A null theme font leaves pageInfo's current family
     * as it was.
     */
    public final void applyTheme(String name, PageInfo pageInfo) {
        this.theme = ThemeSettings.load(name);
        pageInfo.setFontColor(this.theme.dayFontColor);
        pageInfo.setBgColor(this.theme.dayBgColor);
        pageInfo.setBgImgPath(this.theme.dayBgImagePath);
        if (this.theme.dayFontFamily != null) {
            pageInfo.setFontFamily(this.theme.dayFontFamily);
        }
        pageInfo.setUseBgImg(this.theme.dayUseBgImage);
        this.themeFile = name;
        ConfigUtil.putString(this.prefs, "UseThemeFile", name);
    }

    /**
     * Like the other setters, this assigns the field and then persists it under the key
     * loadSettings reads, so the value is what the next loadSettings returns.
     */
    public final void setAutoBrightness(boolean enabled) {
        this.autoBrightness = enabled;
        ConfigUtil.putBoolean(this.prefs, "AutoBrightness", this.autoBrightness);
    }

    public final void setEnableTwoPage(boolean enabled) {
        this.enableTwoPage = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableTwoPage", this.enableTwoPage);
    }

    public final void setRestMindTime(int minutes) {
        this.restMindTime = minutes;
        ConfigUtil.putInt(this.prefs, "RestMindTime", this.restMindTime);
    }

    /**
     * Line space, section space and indent are passed through unconverted, whereas layout values
     * go through scaleToPx.
     */
    public final void applyStyle(String name, PageInfo pageInfo) {
        this.style = StyleSettings.loadStyle(name);
        pageInfo.setLineSpace(this.style.lineSpace);
        pageInfo.setSectSpace(this.style.sectSpace);
        pageInfo.setIndentChar(this.style.indentChar);
        this.styleFile = name;
        ConfigUtil.putString(this.prefs, "UseStyleFile", name);
    }

    public final void setShowSysBar(boolean enabled) {
        this.enableShowSysBar = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableShowSysBar", this.enableShowSysBar);
    }

    public final void setBookEffectMode(int mode) {
        this.bookEffectMode = mode;
        ConfigUtil.putInt(this.prefs, "BookEffectMode", this.bookEffectMode);
    }

    public final void setCustomLightUpTime(int minutes) {
        this.customLightUpTime = minutes;
        ConfigUtil.putInt(this.prefs, "CustomLightUpTime", this.customLightUpTime);
    }

    /**
     * Clears both the ReadSetting file and theme_user, then seeds theme_user with custom style and
     * layout names at weight 100. This object's fields keep their old values until loadSettings
     * runs again.
     */
    public final void resetSettings() {
        this.prefs.edit().clear().commit();
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("theme_user", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        // These are separate edits committed after the clear, so the seeded keys are not wiped by
        // it.
        sharedPreferences.edit().putString("StyleName", "@string/custom").putInt("StyleWeight", 100).commit();
        sharedPreferences.edit().putString("LayoutName", "@string/custom").putInt("LayoutWeight", 100).commit();
    }

    /**
     * Each layout scale becomes pixels through scaleToPx before it reaches pageInfo.
     */
    public final void applyLayout(String name, PageInfo pageInfo) {
        this.layout = LayoutSettings.loadLayout(name);
        pageInfo.setPaddingLeft(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingLeft));
        pageInfo.setPaddingRight(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingRight));
        pageInfo.setPaddingTop(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingTop));
        pageInfo.setPaddingBottom(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingBottom));
        pageInfo.setMarginLeft(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginLeft));
        pageInfo.setMarginRight(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginRight));
        pageInfo.setMarginTop(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginTop));
        pageInfo.setMarginBottom(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginBottom));
        // Real-book rendering needs both the layout's realBookOne and the global enableRealBook.
        // For example, true & false gives false.
        pageInfo.setRealBook(this.layout.realBookOne & this.enableRealBook);
        this.layoutFile = name;
        ConfigUtil.putString(this.prefs, "UseLayoutFile", name);
    }

    /**
     * Builds a PageInfo from scratch out of theme, style and layout, which must all be non-null,
     * as loadSettings leaves them.
     */
    public final PageInfo buildRenderConfig() {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setFontSize(ConfigUtil.scaleToPx(AppContext.getContext(), this.fontSize));
        pageInfo.setFontColor(this.theme.dayFontColor);
        pageInfo.setBgColor(this.theme.dayBgColor);
        pageInfo.setBgImgPath(this.theme.dayBgImagePath);
        pageInfo.setUseBgImg(this.theme.dayUseBgImage);
        // The theme's font family wins. When the theme has none, the family saved by
        // applyFontFamily is used instead.
        if (this.theme.dayFontFamily != null) {
            pageInfo.setFontFamily(this.theme.dayFontFamily);
        } else {
            pageInfo.setFontFamily(this.dayFontFamily);
        }
        pageInfo.setLineSpace(this.style.lineSpace);
        pageInfo.setSectSpace(this.style.sectSpace);
        pageInfo.setIndentChar(this.style.indentChar);
        pageInfo.setShowLastLine(this.showLastLine);
        pageInfo.setIndent(this.enableIndent);
        pageInfo.setShowTopInfoBar(this.enableShowTopInfoBar);
        pageInfo.setShowBottomInfoBar(this.enableShowBottomInfoBar);
        pageInfo.setInfoBarHeight(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.infoBarHeight));
        pageInfo.setPaddingLeft(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingLeft));
        pageInfo.setPaddingRight(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingRight));
        pageInfo.setPaddingTop(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingTop));
        pageInfo.setPaddingBottom(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.paddingBottom));
        pageInfo.setMarginLeft(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginLeft));
        pageInfo.setMarginRight(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginRight));
        pageInfo.setMarginTop(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginTop));
        pageInfo.setMarginBottom(ConfigUtil.scaleToPx(AppContext.getContext(), this.layout.marginBottom));
        pageInfo.setRealBook(this.layout.realBookOne & this.enableRealBook);
        return pageInfo;
    }

    /**
     * Persists the raw orientation value passed in, with no range check.
     */
    public final void setScreenDirection(int orientation) {
        this.screenDirection = orientation;
        ConfigUtil.putInt(this.prefs, "ScreenDirection", orientation);
    }

    /**
     * loadSettings reads this key back through ConfigUtil.getInt with a default of 5.
     */
    public final void setEbk3CacheChapLen(int length) {
        this.ebk3CacheChapLen = length;
        ConfigUtil.putInt(this.prefs, "Ebk3CacheChapLen", length);
    }

    /**
     * Kept apart from the theme. buildRenderConfig uses it only when the current theme's family is
     * null, though here it is pushed to pageInfo directly.
     */
    public final void applyFontFamily(String name, PageInfo pageInfo) {
        this.dayFontFamily = name;
        pageInfo.setFontFamily(this.dayFontFamily);
        ConfigUtil.putString(this.prefs, "DayFontFamily", name);
    }

    /**
     * Rendering only changes at the next applyLayout or buildRenderConfig, which combine this flag
     * with the layout's.
     */
    public final void setEnableRealBook(boolean enabled) {
        this.enableRealBook = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableRealBook", this.enableRealBook);
    }

    public final void setShowLastLine(boolean enabled) {
        this.showLastLine = enabled;
        ConfigUtil.putBoolean(this.prefs, "ShowLastLine", this.showLastLine);
    }

    public final void setAutoScrollMode(int mode) {
        this.autoScrollMode = mode;
        ConfigUtil.putInt(this.prefs, "AutoScrollMode", this.autoScrollMode);
    }

    public final void setAutoScrollSpeed(int speed) {
        this.autoScrollSpeed = speed;
        ConfigUtil.putInt(this.prefs, "AutoScrollSpeed", this.autoScrollSpeed);
    }

    public final void setVolumeKey(boolean enabled) {
        this.volumeKey = enabled;
        ConfigUtil.putBoolean(this.prefs, "VolumeKey", this.volumeKey);
    }

    public final void setEnableIndent(boolean enabled) {
        this.enableIndent = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableIndent", this.enableIndent);
    }

    public final void setShowTopInfoBar(boolean enabled) {
        this.enableShowTopInfoBar = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableShowTopInfoBar", this.enableShowTopInfoBar);
    }

    public final void setShowBottomInfoBar(boolean enabled) {
        this.enableShowBottomInfoBar = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableShowBottomInfoBar", this.enableShowBottomInfoBar);
    }

    public final void setShowBatteryNumber(boolean enabled) {
        this.enableShowBatteryNumber = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableShowBatteryNumber", this.enableShowBatteryNumber);
    }

    public final void setFullScreenNextPage(boolean enabled) {
        this.enableFullScreenNextPage = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableFullScreenNextPage", this.enableFullScreenNextPage);
    }

    public final void setEnableOpenGL(boolean enabled) {
        this.enableOpenGL = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableOpenGL", this.enableOpenGL);
    }

    public final void setEnableChmZoom(boolean enabled) {
        this.enableChmZoom = enabled;
        ConfigUtil.putBoolean(this.prefs, "EnableChmZoom", this.enableChmZoom);
    }

    /**
     * This key must match the one loadSettings reads for enableAnnotation.
     */
    public final void setEnableAnnotation(boolean enabled) {
        this.enableAnnotation = enabled;
        ConfigUtil.putBoolean(this.prefs, "KEY_READ_ENABLE_ANNOTATION", this.enableAnnotation);
    }
}
