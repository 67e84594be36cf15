package com.torbedor.iReader.JNI;

/**
 * Stands in for the native library's FileZip kinds (the code also names it ZipType and
 * FileZipConstants).
 */
public final class ZipConstants {
    /** zlib streams at offsets of a file (UMD, EBK2). */
    public static final int TYPE_GZIPDATA = 1;
    /** A zip archive (EPUB). */
    public static final int TYPE_ZIPFILE = 2;

    private ZipConstants() {
    }
}
