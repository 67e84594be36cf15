/*
 * Holds no logic; callers set and read the four public fields directly.
 */
package com.torbedor.iReader.online;

/**
 * A book to download again: its URL, file, book id and task type.
 */
public class DownloadRequest {
    public String url;
    public String filePath;
    public int bookId;
    public int type;
}
