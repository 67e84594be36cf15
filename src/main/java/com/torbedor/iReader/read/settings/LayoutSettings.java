/*
 * Holds one page-layout profile (paddings, margins, bar flags, info-bar height and a realBookOne
 * flag) read from a named SharedPreferences file and written out as XML items. loadLayout is the
 * only way to get an instance. It first runs the private constructor, which writes screen-size
 * defaults into static fields, and then reads each key with those defaults as fallbacks.
 * saveLayout writes some of the same keys to a stream the caller owns, which
 * ReadSettings.exportTheme wraps in its map element.
 */
package com.torbedor.iReader.read.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ScreenSize;
import com.torbedor.iReader.util.ConfigUtil;

import java.io.IOException;
import java.io.OutputStream;

public final class LayoutSettings {
    /**
     * Padding fallbacks, stored as scale values that ReadSettings turns into pixels with
     * ConfigUtil.scaleToPx. Every constructor call rewrites them, so they always hold the values
     * for the current device's screen size.
     */
    private static float defaultPaddingH = 0.1f;
    private static float defaultPaddingV = 0.1f;
    /**
     * Public margin defaults, set per screen size by the constructor. loadLayout itself falls back
     * to fixed literals for margins, not to these.
     */
    public static float defaultSmallMargin = 0.04f;
    public static float defaultLargeMargin = 0.15f;
    public static float defaultSmallMarginAlt = 0.04f;
    public static float defaultLargeMarginAlt = 0.15f;
    /**
     * Cached result of screenTypeMap; it stays null until the first call.
     */
    private static int[] screenTypeMapCache;
    public String layoutName;
    public String layoutThumb;
    public float paddingLeft;
    public float paddingRight;
    public float paddingTop;
    public float paddingBottom;
    public float marginLeft;
    public float marginRight;
    public float marginTop;
    public float marginBottom;
    public boolean showSysBar;
    public boolean showInfoBar;
    public float infoBarHeight;
    /**
     * Layout-level half of the real-book switch. ReadSettings ANDs it with its global
     * enableRealBook before handing it to PageInfo.
     */
    public boolean realBookOne;

    // Lazily builds the switch table for the ScreenSize values.
    private static int[] screenTypeMap() {
        int[] map = screenTypeMapCache;
        if (map == null) {
            // Indexed by ScreenSize ordinal. Constants not assigned below, or absent at run time
            // (the caught NoSuchFieldError), keep 0 and so reach the constructor's default branch.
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

    private LayoutSettings() {
        // Example: TEN maps to 6, giving 0.2 padding and a 0.2 large margin. SIX maps to 4, which
        // has no case, so it takes the default 0.1 padding, as THREE, FOUR, FIVE and unmapped
        // sizes do.
        switch (screenTypeMap()[Device.getScreenSizeLevel().ordinal()]) {
            case 1:
            case 2:
            case 3:
            default:
                defaultPaddingH = 0.1f;
                defaultPaddingV = 0.1f;
                defaultSmallMargin = 0.04f;
                defaultLargeMargin = 0.15f;
                defaultSmallMarginAlt = 0.04f;
                defaultLargeMarginAlt = 0.15f;
                return;
            case 5:
                defaultPaddingH = 0.15f;
                defaultPaddingV = 0.15f;
                defaultSmallMargin = 0.04f;
                defaultLargeMargin = 0.2f;
                defaultSmallMarginAlt = 0.03f;
                defaultLargeMarginAlt = 0.2f;
                return;
            case 6:
                defaultPaddingH = 0.2f;
                defaultPaddingV = 0.2f;
                defaultSmallMargin = 0.04f;
                defaultLargeMargin = 0.2f;
                defaultSmallMarginAlt = 0.03f;
                defaultLargeMarginAlt = 0.2f;
                return;
        }
    }

    public static final LayoutSettings loadLayout(String name) {
        // Constructing first is required, because the constructor rewrites defaultPaddingH and
        // defaultPaddingV, which the padding reads below use as fallbacks.
        LayoutSettings layoutSettings = new LayoutSettings();
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing LayoutName yields "@string/custom", which is passed to getResString as both
        // arguments.
        String string = sharedPreferences.getString("LayoutName", "@string/custom");
        layoutSettings.layoutName = AppContext.getResString(string, string);
        layoutSettings.layoutThumb = sharedPreferences.getString("LayoutThumb", null);
        layoutSettings.showSysBar = sharedPreferences.getBoolean("ShowSysBar", false);
        layoutSettings.showInfoBar = sharedPreferences.getBoolean("ShowInfoBar", true);
        layoutSettings.infoBarHeight = sharedPreferences.getFloat("InfoBarHEIGHT", 0.1f);
        layoutSettings.realBookOne = sharedPreferences.getBoolean("RealBookOne", true);
        layoutSettings.paddingLeft = sharedPreferences.getFloat("PaddingLOne", defaultPaddingH);
        layoutSettings.paddingRight = sharedPreferences.getFloat("PaddingROne", defaultPaddingH);
        layoutSettings.paddingTop = sharedPreferences.getFloat("PaddingTOne", defaultPaddingV);
        layoutSettings.paddingBottom = sharedPreferences.getFloat("PaddingBOne", defaultPaddingV);
        // Margins fall back to fixed literals (0.1 left and right, 0 top and bottom) whatever the
        // screen size.
        layoutSettings.marginLeft = sharedPreferences.getFloat("MarginLOne", 0.1f);
        layoutSettings.marginRight = sharedPreferences.getFloat("MarginROne", 0.1f);
        layoutSettings.marginTop = sharedPreferences.getFloat("MarginTOne", 0.0f);
        layoutSettings.marginBottom = sharedPreferences.getFloat("MarginBOne", 0.0f);
        return layoutSettings;
    }

    public final void saveLayout(OutputStream outputStream) throws IOException {
        // Writes only the flag, the paddings and the margins. Name, thumb, bar flags and
        // infoBarHeight are not written, so a profile read back from this output gets loadLayout's
        // defaults for them. The stream is not closed here.
        ConfigUtil.writeXmlItem(outputStream, "RealBookOne", this.realBookOne);
        ConfigUtil.writeXmlItem(outputStream, "PaddingLOne", this.paddingLeft);
        ConfigUtil.writeXmlItem(outputStream, "PaddingROne", this.paddingRight);
        ConfigUtil.writeXmlItem(outputStream, "PaddingTOne", this.paddingTop);
        ConfigUtil.writeXmlItem(outputStream, "PaddingBOne", this.paddingBottom);
        ConfigUtil.writeXmlItem(outputStream, "MarginLOne", this.marginLeft);
        ConfigUtil.writeXmlItem(outputStream, "MarginROne", this.marginRight);
        ConfigUtil.writeXmlItem(outputStream, "MarginTOne", this.marginTop);
        ConfigUtil.writeXmlItem(outputStream, "MarginBOne", this.marginBottom);
    }
}
