package com.torbedor.iReader.JNI;

import java.io.IOException;

/**
 * Stands in for the native library's handle of an open book file, whose embedded resources (the
 * pictures of its pages) are read by number. FileZip is one.
 */
public interface NativeFile {
    byte[] getBlock(long key) throws IOException;
}
