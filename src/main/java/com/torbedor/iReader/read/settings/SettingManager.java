/*
 * Keeps one shared set of reader settings: it scans the settings directory for setting files and
 * holds them in three name-keyed maps for read, theme and general settings, each in sorted order.
 * It also holds the loaded read config and theme config, reloading either on demand when it is
 * null. backup() zips three fixed settings files into one archive.
 */
package com.torbedor.iReader.read.settings;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SettingManager {
    /**
     * Created lazily by getInstance() with no locking.
     */
    private static SettingManager instance = null;
    private ReadSettings readConfig;
    private ReadChapterStats themeConfig;
    private Map readSettingFiles = new LinkedHashMap();
    private Map themeSettingFiles = new LinkedHashMap();
    private Map generalSettingFiles = new LinkedHashMap();

    private SettingManager() {
        init();
    }

    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /**
     * File names are appended directly to the settings-dir string. Any exception from zipping
     * yields false.
     */
    public static boolean backup(String zipFn) {
        List srcFiles = new ArrayList();
        srcFiles.add(AppPaths.getSettingsDir() + "ReadSetting.xml");
        srcFiles.add(AppPaths.getSettingsDir() + "theme_user.xml");
        srcFiles.add(AppPaths.getSettingsDir() + "GeneralSetting.xml");
        try {
            FileUtil2.zipFiles(srcFiles, zipFn);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadFiles() {
        List readSettings = new ArrayList();
        List themeSettings = new ArrayList();
        List generalSettings = new ArrayList();
        // The three lists are handed to the filter and then sorted. If the directory cannot be
        // listed, they stay empty.
        new File(AppPaths.getSettingsDir()).list(new SettingFileFilter(this, readSettings, themeSettings, generalSettings));
        // Sorting needs mutually comparable elements; otherwise it throws ClassCastException.
        Collections.sort(readSettings);
        int size = readSettings.size();
        for (int i = 0; i < size; i++) {
            SettingFile sf = (SettingFile) readSettings.get(i);
            if (sf != null) {
                // Null entries are skipped. A repeated name replaces the earlier value but keeps
                // the first insertion position of the LinkedHashMap.
                this.readSettingFiles.put(sf.name, sf);
            }
        }
        Collections.sort(themeSettings);
        size = themeSettings.size();
        for (int i = 0; i < size; i++) {
            SettingFile sf = (SettingFile) themeSettings.get(i);
            if (sf != null) {
                this.themeSettingFiles.put(sf.name, sf);
            }
        }
        Collections.sort(generalSettings);
        size = generalSettings.size();
        for (int i = 0; i < size; i++) {
            SettingFile sf = (SettingFile) generalSettings.get(i);
            if (sf != null) {
                this.generalSettingFiles.put(sf.name, sf);
            }
        }
    }

    public final void init() {
        loadFiles();
        this.readConfig = ReadSettings.loadSettings();
        this.themeConfig = ReadChapterStats.load();
        // If any category is empty, all three maps are cleared and the directory is scanned again,
        // now after both config loads. Clearing first stops stale entries mixing with the new
        // scan.
        if (this.readSettingFiles.size() == 0 || this.themeSettingFiles.size() == 0 || this.generalSettingFiles.size() == 0) {
            this.readSettingFiles.clear();
            this.themeSettingFiles.clear();
            this.generalSettingFiles.clear();
            loadFiles();
        }
    }

    public final ReadSettings getReadConfig() {
        if (this.readConfig == null) {
            this.readConfig = ReadSettings.loadSettings();
        }
        return this.readConfig;
    }

    public final ReadChapterStats getThemeConfig() {
        if (this.themeConfig == null) {
            this.themeConfig = ReadChapterStats.load();
        }
        return this.themeConfig;
    }

    /**
     * The live map is returned, so changes made by callers alter the manager's state.
     */
    public final Map getReadSettingFiles() {
        return this.readSettingFiles;
    }

    public final Map getThemeSettingFiles() {
        return this.themeSettingFiles;
    }

    public final Map getGeneralSettingFiles() {
        return this.generalSettingFiles;
    }
}
