/*
 * Orders files by weight ascending, then by name as text. Through String.valueOf, a null name
 * compares as the four letters "null".
 */
package com.torbedor.iReader.read.settings;

/**
 * A settings file offered for choice (a theme, or a style/layout), found by SettingFileFilter:
 * its shown name, its preferences name (what ThemeSettings.load, StyleSettings.loadStyle and
 * ReadSettings.applyTheme take) and its preview image. Files sort by weight, then by name.
 */
public final class SettingFile implements Comparable {
    public String name;
    public String filePath;
    public String previewPath;
    public int weight;

    @Override
    public int compareTo(Object another) {
        SettingFile other = (SettingFile) another;
        if (weight != other.weight) {
            // An explicit comparison rather than subtraction, so extreme weights cannot overflow.
            // For example, weight 1 against 5 gives -1.
            return weight < other.weight ? -1 : 1;
        }
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
