/*
 * Plain data that OnlineManager reads from and writes to the download table. Type 4 means the file
 * is present, and status 1 means it has been used.
 */
package com.torbedor.iReader.online;

/**
 * One row of the download table: a file fetched from the store.
 */
public class OnlineItem {
    public int type;
    public String path;
    public String name;
    public String url;
    public String imageUrl;
    public int fileSize;
    public int status;
    public String sizeStr;
    /** "45%" while the file comes in, else empty. */
    public String progress = "";
}
