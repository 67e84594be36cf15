package com.torbedor.iReader.JNI;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Java replacement of the native library's FileZip, written with java.util.zip: blocks of a
 * book file, inflated. TYPE_GZIPDATA: the key is the file offset of a zlib stream.
 * TYPE_ZIPFILE: the key is the number of a zip entry (in the archive's own order).
 */
public final class FileZip implements NativeFile {
    private final String path;
    private final int type;
    private ZipFile zipFile;
    private ArrayList<? extends ZipEntry> entries;
    private long lastKey = -1;
    private byte[] lastBlock;

    public FileZip(String path, int type) throws IOException {
        this.path = path;
        this.type = type;
        if (type == ZipConstants.TYPE_ZIPFILE) {
            zipFile = new ZipFile(path);
            entries = Collections.list(zipFile.entries());
        }
    }

    /** The inflated block under the key; the last one read is kept. */
    public synchronized byte[] getBlock(long key) throws IOException {
        if (key == lastKey)
            return lastBlock;
        InputStream in;
        if (type == ZipConstants.TYPE_ZIPFILE) {
            if (zipFile == null || key < 0 || key >= entries.size())
                throw new IOException("no zip entry " + key);
            in = zipFile.getInputStream(entries.get((int) key));
        } else {
            FileInputStream file = new FileInputStream(path);
            file.getChannel().position(key);
            in = new InflaterInputStream(file);
        }
        try {
            lastBlock = readAll(in);
            lastKey = key;
        } finally {
            in.close();
        }
        return lastBlock;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public synchronized void close() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            zipFile = null;
        }
        lastBlock = null;
        lastKey = -1;
    }
}
