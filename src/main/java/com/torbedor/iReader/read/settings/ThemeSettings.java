/*
 * Reads one named preference file into a holder of day-theme values: theme name, thumbnail, text
 * and info colours and fonts, and background image use. Each absent key falls back to a fixed
 * default, such as black text on a snow-white background.
 */
package com.torbedor.iReader.read.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

import java.io.File;

public final class ThemeSettings {

    /**
     * Instances come only from load.
     */
    private ThemeSettings() {
    }

    
    public static final ThemeSettings load(String name) {
        ThemeSettings ts = new ThemeSettings();
        
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);

        String themeId = sp.getString("DayThemeName", "@string/custom");
        ts.themeName = AppContext.getResString(themeId, themeId);
        ts.dayThumbPath = sp.getString("DayThumb", null);

        ts.dayFontColor = sp.getInt("DayFontColor", Color.BLACK);
        ts.dayBgColor = sp.getInt("DayBgColor", 0xfffffafa); // snow
        ts.dayUseBgImage = sp.getBoolean("DayUseBgImg", false);
        ts.dayBgImagePath = sp.getString("DayBgImgPath", null);
        ts.dayFontFamily = sp.getString("DayFontFamily", null);

        ts.dayInfoFontColor = sp.getInt("DayInfoFontColor", Color.BLACK);
        ts.dayInfoBgColor = sp.getInt("DayInfoBgColor", Color.TRANSPARENT);
        ts.dayInfoFontFamily = sp.getString("DayInfoFontFamily", null);
        
        // For the custom theme, a background image that is unset, missing or zero-length turns
        // image use off and clears its path. Other themes keep the stored path unchecked.
        if (ts.dayUseBgImage && ts.themeName.equals(AppContext.getString(R.string.custom))) {
            File bgFile = ts.dayBgImagePath == null ? null : new File(ts.dayBgImagePath);
            if (bgFile == null || !bgFile.exists() || bgFile.length() <= 0) {
                ts.dayUseBgImage = false;
                ts.dayBgImagePath = null;
            }
        }
        
        return ts;
    }

    public String themeName;
    public String dayThumbPath;
    
    public int dayFontColor;
    public int dayBgColor;
    public boolean dayUseBgImage;
    public String dayBgImagePath;
    public String dayFontFamily;

    public int dayInfoFontColor;
    public int dayInfoBgColor;
    public String dayInfoFontFamily;
}
