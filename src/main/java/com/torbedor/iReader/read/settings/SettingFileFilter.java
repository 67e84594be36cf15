/*
 * Serves as a FilenameFilter mainly for its side effect. Each .xml name loses its suffix and is
 * opened as the preferences file of that name, and a SettingFile for it is appended to the lists
 * handed to the constructor. accept returns true for every .xml file and false otherwise, so the
 * listing's own result holds all preference files while the sorting lands in the shared lists. The
 * lists are only appended to, so scanning twice with the same lists adds every file a second time.
 */
package com.torbedor.iReader.read.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.AppContext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Sorts the preferences files of the settings folder into SettingManager's lists: a file holding a
 * theme (DayThemeName) goes to the theme list, one holding a style or layout (StyleName,
 * LayoutName) to the read list, a file may be in both; the others (ReadSetting, GeneralSetting)
 * go to the general list.
 */
final class SettingFileFilter implements FilenameFilter {
    private final SettingManager manager;
    private final List readSettings;
    private final List themeSettings;
    private final List generalSettings;

    SettingFileFilter(SettingManager manager, List readSettings, List themeSettings, List generalSettings) {
        this.manager = manager;
        this.readSettings = readSettings;
        this.themeSettings = themeSettings;
        this.generalSettings = generalSettings;
    }

    @Override
    public boolean accept(File dir, String filename) {
        if (!filename.endsWith(".xml")) {
            return false;
        }
        // Drops the four characters of ".xml"; for example, "theme_user.xml" gives "theme_user",
        // the name getSharedPreferences takes.
        String prefsName = filename.substring(0, filename.length() - 4);
        SharedPreferences sp = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean listed = false;
        if (sp.contains("DayThemeName")) {
            themeSettings.add(create(sp, prefsName, "DayThemeName", "DayThumb", null));
            listed = true;
        }
        // StyleName wins over LayoutName, so a file with both is listed once in the read list,
        // under its style name, thumb and weight.
        if (sp.contains("StyleName")) {
            readSettings.add(create(sp, prefsName, "StyleName", "StyleThumb", "StyleWeight"));
            listed = true;
        } else if (sp.contains("LayoutName")) {
            readSettings.add(create(sp, prefsName, "LayoutName", "LayoutThumb", "LayoutWeight"));
            listed = true;
        }
        // Only files with none of the three keys reach the general list, with the preferences name
        // as both the shown name and the file name, and no preview.
        if (!listed) {
            SettingFile sf = new SettingFile();
            sf.name = prefsName;
            sf.filePath = prefsName;
            generalSettings.add(sf);
        }
        return true;
    }

    private static SettingFile create(SharedPreferences sp, String prefsName, String nameKey, String thumbKey, String weightKey) {
        SettingFile sf = new SettingFile();
        // The preferences name stands in when the name key holds nothing, and the result then goes
        // through AppContext.getResString with itself as the second argument.
        String name = sp.getString(nameKey, prefsName);
        sf.name = AppContext.getResString(name, name);
        sf.filePath = prefsName;
        sf.previewPath = sp.getString(thumbKey, null);
        // Themes pass no weight key, so their weight stays 0 and SettingFile.compareTo orders them
        // by name alone.
        if (weightKey != null) {
            sf.weight = sp.getInt(weightKey, 0);
        }
        return sf;
    }
}
