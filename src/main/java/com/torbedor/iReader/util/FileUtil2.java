/*
 * Copies streams through an 8 KB buffer to unpack a zip archive into a folder, to pack one or more
 * files into a new archive under their bare file names, and to deflate a byte array in memory.
 * unzip is an instance method and reports any failure by returning false; zip, zipFiles and
 * compress are static and throw.
 */
package com.torbedor.iReader.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives and deflate compression.
 */
public final class FileUtil2 {
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream and never 0 for this non-empty buffer, so the
        // loop copies everything.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** Extracts every entry of the zip file into dir; false if any step fails. */
    public boolean unzip(String zipPath, String dir) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            try {
                // The trailing separator keeps a sibling such as dir2 from passing the prefix test
                // for dir.
                String base = new File(dir).getCanonicalPath() + File.separator;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(dir, entry.getName());
                    // An entry whose name resolves outside dir, for example one starting with
                    // "../", stops the whole extraction with false. Entries already written stay
                    // on disk.
                    if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                        return false;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Archives may list files without separate directory entries, so each file's
                    // parent folder is created here.
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the file at src as the one entry of a new zip file at dst. */
    public static void zip(String src, String dst) throws Exception {
        // A one-element list lets the single-file case share zipFiles.
        zipFiles(java.util.Collections.singletonList(src), dst);
    }

    /** Writes the files (paths) as the entries of a new zip file at dst, by file name. */
    public static void zipFiles(List srcFiles, String dst) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst));
        try {
            for (Object src : srcFiles) {
                File file = new File((String) src);
                // Only the file name is kept, so two sources with the same name in different
                // folders give a duplicate entry, and ZipOutputStream throws ZipException on the
                // second.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    /** Deflates the data (zlib format). */
    public static byte[] compress(byte[] data) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write(data);
        // close() finishes the deflater and writes the remaining compressed data, so toByteArray
        // must come after it. The output is in zlib format and can be read back with
        // InflaterInputStream.
        out.close();
        return bytes.toByteArray();
    }
}
