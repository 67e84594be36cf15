/*
 * A mutable record of one installed app's label, package name, version name and version code,
 * filled in through the constructor.
 */
package com.torbedor.iReader.market;

/**
 * An app installed on the device.
 */
public class AppItem {
    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;

    public AppItem(String label, String packageName, String versionName, int versionCode) {
        this.label = label;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
