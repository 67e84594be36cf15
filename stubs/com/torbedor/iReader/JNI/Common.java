/*
 * Each call opens and closes its own file, so the methods share no state. Loading must be given
 * the same length that was saved, because it reads exactly that many bytes before the two check
 * bytes, and a shorter file gives -1.
 */
package com.torbedor.iReader.JNI;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

/**
 * Java replacement of the app's native helper library (file check sums): a data file is the data
 * followed by the low two bytes of its CRC-32, little-endian. Charset detection with
 * juniversalchardet.
 */
public final class Common {
    private Common() {
    }

    private static int crc16(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return (int) crc.getValue() & 0xffff;
    }

    /** Writes the data and its check sum; 0 on success, -1 on failure. */
    public static int FileSaveDataCRC(String path, byte[] data, int length) {
        try {
            new java.io.File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            try {
                int crc = crc16(data, length);
                out.write(data, 0, length);
                out.write(crc & 0xff);
                out.write(crc >> 8);
            } finally {
                out.close();
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Reads length bytes of data into buffer; 0 when the check sum matches, -1 otherwise. */
    public static int FileLoadDataCRC(String path, byte[] buffer, int length) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                file.readFully(buffer, 0, length);
                int crc = file.read() | (file.read() << 8);
                return crc == crc16(buffer, length) ? 0 : -1;
            } finally {
                file.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The charset of a text file, as Java names it: from its byte-order mark, else from what
     * juniversalchardet makes of its first 64 KiB; GBK when nothing tells.
     */
    public static String detectCharset(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[65536];
                int length = in.read(buffer);
                UniversalDetector detector = new UniversalDetector(null);
                if (length > 0)
                    detector.handleData(buffer, 0, length);
                detector.dataEnd();
                String charset = detector.getDetectedCharset();
                if (charset != null && java.nio.charset.Charset.isSupported(charset))
                    return charset;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "GBK";
    }
}
