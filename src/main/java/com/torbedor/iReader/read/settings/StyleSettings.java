/*
 * Holds one text-style profile (name, thumbnail, line spacing, section spacing and indent width)
 * read from a named SharedPreferences file and written out as XML items. loadStyle runs the
 * private constructor, which refreshes static spacing defaults for the current screen size, and
 * then reads each key with those defaults as fallbacks. saveStyle writes the same five keys to a
 * stream the caller owns, which ReadSettings.exportTheme places inside its map element.
 * ReadSettings.applyStyle and buildRenderConfig pass lineSpace, sectSpace and indentChar on to
 * PageInfo.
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

public final class StyleSettings {
    private static int[] screenTypeMapCache;
    /**
     * loadStyle falls back to defaultLineSpace and defaultSectSpace. The public defaults below are
     * set per screen size but are not read in this class.
     */
    private static float defaultLineSpace = 0.22f;
    private static float defaultSectSpace = 0.5f;
    public static float defaultMinSpace = 0.1f;
    public static float defaultLineScale = 1.0f;
    public static float defaultPadding = 0.3f;
    public static float defaultLineHeight = 1.2f;

    public String styleName;
    public String styleThumb;
    public float lineSpace;
    public float sectSpace;
    public float indentChar;

    // Lazily builds the switch table for the ScreenSize values.
    private static int[] screenTypeMap() {
        int[] map = screenTypeMapCache;
        if (map == null) {
            // Indexed by ScreenSize ordinal. Unassigned or run-time-absent constants keep 0 and
            // land in the constructor's default branch.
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

    private StyleSettings() {
        // Example: a TEN screen (case 6) raises line space to 0.4 and section space to 1.0. SEVEN
        // (case 5) keeps 0.22 and 0.5 but lowers defaultLineScale to 0.8. Every other size takes
        // the default branch.
        switch (screenTypeMap()[Device.getScreenSizeLevel().ordinal()]) {
            case 1:
            case 2:
            case 3:
            default:
                defaultLineSpace = 0.22f;
                defaultSectSpace = 0.5f;
                defaultMinSpace = 0.1f;
                defaultLineScale = 1.0f;
                defaultPadding = 0.3f;
                defaultLineHeight = 1.2f;
                return;
            case 5:
                defaultLineSpace = 0.22f;
                defaultSectSpace = 0.5f;
                defaultMinSpace = 0.1f;
                defaultLineScale = 0.8f;
                defaultPadding = 0.3f;
                defaultLineHeight = 1.2f;
                return;
            case 6:
                defaultLineSpace = 0.4f;
                defaultSectSpace = 1.0f;
                defaultMinSpace = 0.1f;
                defaultLineScale = 1.0f;
                defaultPadding = 0.3f;
                defaultLineHeight = 1.2f;
                return;
        }
    }

    public static final StyleSettings loadStyle(String name) {
        // Constructing first makes the fallbacks below match this device's screen size.
        StyleSettings styleSettings = new StyleSettings();
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("StyleName", "@string/custom");
        styleSettings.styleName = AppContext.getResString(string, string);
        styleSettings.styleThumb = sharedPreferences.getString("StyleThumb", null);
        styleSettings.lineSpace = sharedPreferences.getFloat("LineSpace", defaultLineSpace);
        styleSettings.sectSpace = sharedPreferences.getFloat("SectSpace", defaultSectSpace);
        // Indent falls back to a fixed 2.0 on every screen size.
        styleSettings.indentChar = sharedPreferences.getFloat("IndentChar", 2.0f);
        return styleSettings;
    }

    public final void saveStyle(OutputStream outputStream) throws IOException {
        // Writes all five keys that loadStyle reads, using the already-resolved styleName. The
        // stream is left open for the caller.
        ConfigUtil.writeXmlItem(outputStream, "StyleName", this.styleName);
        ConfigUtil.writeXmlItem(outputStream, "StyleThumb", this.styleThumb);
        ConfigUtil.writeXmlItem(outputStream, "LineSpace", this.lineSpace);
        ConfigUtil.writeXmlItem(outputStream, "SectSpace", this.sectSpace);
        ConfigUtil.writeXmlItem(outputStream, "IndentChar", this.indentChar);
    }
}
