/*
 * Plain serializable holder of one download's progress, with public fields set directly by its
 * users.
 */
package com.torbedor.iReader.online;

import java.io.Serializable;

/**
 * The state of one download, sent to the shelf: its file, the sizes in bytes and the status
 * (0 done, 1 running, 2 paused, 3 waiting).
 */
public class DownloadInfo implements Serializable {
    public String filePath;
    public int fileTotalSize;
    /**
     * Bytes fetched so far, out of fileTotalSize.
     */
    public int fileCurrSize;
    public int status;
}
