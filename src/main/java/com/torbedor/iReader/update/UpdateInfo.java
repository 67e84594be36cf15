/*
 * filePathName is the identity of an info: equals and hashCode use it alone, and DownloadManager
 * finds tasks by it.
 */
package com.torbedor.iReader.update;

/**
 * A file to download and install: an app from the market, a plug-in or the app's own update. One
 * row of the appdownload table.
 */
public class UpdateInfo {
    public String appId;
    public String fileName;
    public String filePathName;
    /**
     * The file written during the download, renamed to filePathName when the download completes.
     */
    public String filePathNameTemp;
    public String downloadUrl;
    public int totalSize;
    /** 0 stopped, 1 downloading, 2 paused, 4 complete. */
    public int downloadState;
    /**
     * Bytes on disk; after a failure the value is read again from the temporary file's length.
     */
    public int downloadedBytes;
    /** The bytes still to fetch. */
    public int segmentSize;
    /**
     * A percentage from 0 to 100; set to 100 on completion.
     */
    public int progress;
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
    /** The bytes already there when a market or plug-in download was set up. */
    public int startSize;

    /** Whether the market list shows this row opened (with its delete button). */
    public boolean checked;

    /** One file, one download: infos of the same file are equal. */
    @Override
    public boolean equals(Object o) {
        // An info with a null path equals nothing, not even itself.
        return o instanceof UpdateInfo && filePathName != null && filePathName.equals(((UpdateInfo) o).filePathName);
    }

    @Override
    public int hashCode() {
        // The same path gives the same hash, which matches equals.
        return filePathName == null ? 0 : filePathName.hashCode();
    }
}
