package com.torbedor.iReader.update;

/**
 * A file to download and install: an app from the market, a plug-in or the app's own update. One
 * row of the appdownload table.
 */
public class UpdateInfo {
    public String appId;
    public String fileName;
    public String filePathName;
    public String filePathNameTemp;
    public String downloadUrl;
    public int totalSize;
    public int downloadState;
    public String versionName;
    public int versionCode;
    public String packageName;
    /** "market", "update" or "plugin". */
    public String packageType;
    public String description;
    public String fileSize;
    public String imageIcon;
    public String callbackUrl;
    public String softName;
    public String classifyId;
    public String isGive;
    public String virturlCount;
}
