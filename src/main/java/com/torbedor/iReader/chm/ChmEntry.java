/*
 * A holder whose file field is fixed from the data's length at construction. The bytes are
 * package-visible so ChmParser.writeEntry can write them.
 */
package com.torbedor.iReader.chm;

/**
 * One file stored in a CHM book, as ChmParser.findEntry finds it, with its unpacked bytes.
 */
public final class ChmEntry {
    /** The size of the file in bytes (the length of the reply that serves it). */
    public final int file;
    final byte[] data;

    ChmEntry(byte[] data) {
        this.data = data;
        this.file = data.length;
    }
}
