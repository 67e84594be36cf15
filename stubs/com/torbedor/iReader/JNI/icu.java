package com.torbedor.iReader.JNI;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Java replacement of the native helper's file check sum: the CRC-32 of a file, computed with
 * java.util.zip.CRC32; and of its Unicode conversion of a name, with java.text.Normalizer.
 */
public final class icu {
    private icu() {
    }

    /** The CRC-32 of the file at path, or 0 when it cannot be read. */
    public static long getCRC(String path) {
        CRC32 crc = new CRC32();
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    crc.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
        return crc.getValue();
    }

    /** The name in Unicode composed form (NFC). */
    public static String a(String name) {
        return java.text.Normalizer.normalize(name, java.text.Normalizer.Form.NFC);
    }
}
