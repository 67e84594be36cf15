/*
 * Keeps one shared table of font names and file paths. The table is filled from the font folder
 * when getInstance first builds the instance, and addFont can extend it. getTypeface turns a name
 * into a Typeface and caches the result in a second map, so each file is read at most once until
 * addFont replaces its path. getFontNames gives a font picker its list, with the default entry
 * always first.
 */
package com.torbedor.iReader.app;

import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The reading fonts: the system default ("系统默认") and the font files in the font folder, by
 * name (the file name without its extension) or added by name and path.
 */
public final class ConfigManager {
    public static final String DEFAULT_FONT = "系统默认";
    private static ConfigManager instance;
    /**
     * Maps a name to an absolute path. A LinkedHashMap keeps names in the order they were added,
     * and re-adding a name changes its path without moving it.
     */
    private final LinkedHashMap<String, String> fonts = new LinkedHashMap<String, String>();
    /**
     * Caches faces already built, including Typeface.DEFAULT for names that had no path or failed
     * to load, so a failure is not retried until addFont clears that name.
     */
    private final HashMap<String, Typeface> loaded = new HashMap<String, Typeface>();

    private ConfigManager() {
        // listFiles returns null when the folder is missing or unreadable, which leaves the table
        // empty.
        File[] files = new File(AppPaths.getFontDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 skips a name that starts with its dot. The extension check ignores case,
                // so "Song.TTF" is added as "Song" but "Song.otf" is not added.
                if (dot > 0 && name.substring(dot).equalsIgnoreCase(".ttf")) {
                    addFont(name.substring(0, dot), file.getAbsolutePath());
                }
            }
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public boolean hasFont(String name) {
        return fonts.containsKey(name);
    }

    public void addFont(String name, String path) {
        fonts.put(name, path);
        // Drops any face built for this name so the next getTypeface reads the new path.
        loaded.remove(name);
    }

    /** The default font first, then the others in the order they were found. */
    public List getFontNames() {
        List names = new ArrayList();
        names.add(DEFAULT_FONT);
        names.addAll(fonts.keySet());
        return names;
    }

    /** The font of that name; the default font for the default name, an unknown name or a bad file. */
    public Typeface getTypeface(String name) {
        Typeface typeface = loaded.get(name);
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
            // A null name looks up nothing and is cached under the null key, which HashMap allows.
            String path = name == null ? null : fonts.get(name);
            if (path != null) {
                try {
                    // createFromFile throws a RuntimeException for a file it cannot load, and the
                    // catch turns that into the default face.
                    typeface = Typeface.createFromFile(path);
                } catch (RuntimeException e) {
                    typeface = Typeface.DEFAULT;
                }
            }
            loaded.put(name, typeface);
        }
        return typeface;
    }
}
