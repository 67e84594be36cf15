/*
 * A plain holder of public fields with no behaviour. The row buttons and the install thread read
 * the same instance.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

/**
 * A plug-in listed in the side bar's config: where it is downloaded and installed and its state
 * (1 not downloaded, 2 paused, 3 installed, 4 downloading, 5 downloaded, ready to install).
 */
public class PluginInfo {
    public String name;
    public String showName;
    public String url;
    /** The downloaded plug-in file. */
    public String path;
    /** The zip the plug-in is downloaded as; the key of its download task. */
    public String zipPath;
    public String versionFilePath;
    public String crc;
    public float version;
    public boolean hasUpdate;
    public int iconId;
    /**
     * The row buttons read this: 3 offers uninstall, and every other value cancels the download.
     */
    public int state;
}
