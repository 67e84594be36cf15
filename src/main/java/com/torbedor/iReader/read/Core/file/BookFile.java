/*
 * Records whether a path is a regular file and its size when created or when init runs again;
 * later changes on disk are not seen until then.
 */
package com.torbedor.iReader.read.Core.file;

import java.io.File;

/**
 * A book file on disk: its path, whether it exists, its size and its extension.
 */
public class BookFile {
    private final String path;
    private boolean exists;
    private long length;

    private BookFile(String path) {
        this.path = path;
        init();
    }

    public static BookFile fromPath(String path) {
        // A null path gives null rather than a BookFile.
        return path == null ? null : new BookFile(path);
    }

    /** Reads the file's state again. */
    public void init() {
        File file = new File(path);
        exists = file.isFile();
        length = exists ? file.length() : 0L;
    }

    public String getFilePath() {
        return path;
    }

    public boolean exists() {
        return exists;
    }

    public long length() {
        return length;
    }

    public String getExtension() {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name; for example, /a.b/c gives an empty
        // extension.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }
}
