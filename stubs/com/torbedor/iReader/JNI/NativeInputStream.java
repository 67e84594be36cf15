package com.torbedor.iReader.JNI;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Stands in for the native library's stream over one embedded resource of an open book file (a
 * picture of a page): the bytes the file gives for that resource number.
 */
public final class NativeInputStream extends ByteArrayInputStream {
    public NativeInputStream(NativeFile file, long id) throws IOException {
        super(file.getBlock(id));
    }
}
