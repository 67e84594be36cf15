/*
 * Static helpers over java.io.File for existence checks, deletion, copying, renaming and partial
 * reads. Most catch their own errors and signal failure through the return value, such as false,
 * -1, "" or 0, instead of throwing. deleteFilesWithIdPrefix clears files from
 * AppPaths.getCacheDir.
 */
package com.torbedor.iReader.util;

import com.torbedor.iReader.app.AppPaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
    /**
     * True for null or "".
     */
    private static boolean isNullOrEmpty(String text) {
        return text != null && !text.equals("") ? false : true;
    }

    /**
     * An existing target file is deleted first, so it is gone even if the rename then fails. The
     * result is renameTo's result, or false for a null or empty path.
     */
    public static boolean renameFile(String sourcePath, String targetPath) {
        boolean renamed = false;
        if (isNullOrEmpty(sourcePath) || isNullOrEmpty(targetPath)) {
            return renamed;
        }

        deleteFileIfExists(targetPath);
        File source = new File(sourcePath);
        renamed = source.renameTo(new File(targetPath));
        return renamed;
    }

    /**
     * True only for a path that exists and is not a directory.
     */
    public static boolean isExistingFile(String path) {
        boolean exists = false;
        if (path != null && !path.equals("")) {
            File file;
            if (!(file = new File(path)).isDirectory() && file.exists()) {
                exists = true;
            }
        }

        return exists;
    }

    public static boolean isExistingDirectory(String path) {
        boolean exists = true;
        String dirPath = path;
        if (!dirPath.endsWith("/")) {
            dirPath = String.valueOf(dirPath) + "/";
        }

        File dir;
        if (!(dir = new File(dirPath)).isDirectory() || !dir.exists()) {
            exists = false;
        }

        return exists;
    }

    /**
     * 47 is '/' and 46 is '.'. For example, "/sdcard/books/a.txt" gives "a". With no dot, or when
     * the last dot comes before the last slash, substring throws and "" is returned.
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = "";
        try {
            final int slashIndex = path.lastIndexOf(47);
            name = path.substring(slashIndex + 1, path.lastIndexOf(46));
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * With no slash, lastIndexOf gives -1, so the whole path is returned.
     */
    public static String getFileName(String path) {
        String name = "";
        try {
            final int slashIndex = path.lastIndexOf(47);
            name = path.substring(slashIndex + 1);
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Deletes only regular files; directories and missing paths are left alone.
     */
    public static void deleteFileIfExists(String path) {
        if (path != null && !path.equals("")) {
            final File file;
            if ((file = new File(path)).isFile() && file.exists()) {
                boolean deleted = file.delete();
                String message = "filePathName reset:" + path + " flag:";
                new StringBuilder().append(message).append(deleted).toString();
            }
        }
    }

    /**
     * Returns true when the path already exists, even as a directory, or when it was created.
     * Returns false when creation fails.
     */
    public static boolean createFileIfAbsent(String path) {
        final File file = new File(path);
        boolean created;
        created = false;
        if (!file.exists()) {
            try {
                created = file.createNewFile();
            } catch (Exception e) {
            }
        } else {
            created = true;
        }
        return created;
    }

    /**
     * mkdirs also creates any missing parent directories; its result is ignored.
     */
    public final static void createDirectory(final String path) {
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes cache files whose names start with the id followed by "_". For example, id 42
     * matches "42_page1" but not "420_x". Each name is appended directly to getCacheDir, so that
     * path must end with a separator.
     */
    public static void deleteFilesWithIdPrefix(final long id) {
        try {
            int i = 0;
            final File file = new File(AppPaths.getCacheDir());

            if (file.exists()) {
                String[] names = file.list();

                int length;
                if (names == null) {
                    length = 0;
                } else {
                    length = names.length;
                }

                String prefix = new StringBuilder(String.valueOf(String.valueOf(id))).append("_").toString();

                while (i < length) {
                    String path = names[i];
                    if (path.indexOf(prefix) == 0) {
                        deleteFileIfExists(new StringBuilder(String.valueOf(AppPaths.getCacheDir())).append(path).toString());
                    }

                    i++;
                }
            }
        }

        catch (Exception exception) {
        }
    }

    /**
     * Returns 0 for null, empty, missing or directory paths.
     */
    public static long getFileLength(String path) {
        long length = 0L;
        if (!isNullOrEmpty(path)) {
            File file;
            if ((file = new File(path)).isFile()) {
                length = file.length();
            }
        }
        return length;
    }

    /**
     * True only when at least one byte was copied. The input stream is not closed here. An
     * existing file is deleted and then recreated by FileOutputStream.
     */
    public static boolean writeStreamToFile(InputStream input, String path) {
        boolean written = false;
        OutputStream output = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }

            output = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int total = 0;

            int read;
            while ((read = input.read(buffer, 0, 1024)) > 0) {
                output.write(buffer, 0, read);
                total += read;
            }

            if (total > 0) {
                written = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return written;
    }

    /**
     * Returns -1 when the source cannot be opened; otherwise it passes on copyStreamToFile's
     * result.
     */
    public static int copyFile(final String sourcePath, final String targetPath) {
        int value = -1;
        try {
            final InputStream stream = new FileInputStream(sourcePath);
            value = copyStreamToFile(stream, targetPath);

        }
        catch (final FileNotFoundException e) {
        }
        return value;
    }

    /**
     * Returns 0 on success and -1 on any exception. The given stream is closed only when the copy
     * completes.
     */
    public static int copyStreamToFile(final InputStream stream, final String targetPath) {
        int value = 0;
        try {
            deleteFileIfExists(targetPath);
            final OutputStream outStream = new FileOutputStream(targetPath);
            final byte[] buffer = new byte[1024];
            int readLen;

            while ((readLen = stream.read(buffer)) > 0) {
                outStream.write(buffer, 0, readLen);
            }
            stream.close();
            outStream.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
            value = -1;
        }
        return value;
    }

    /**
     * Skips skip bytes, then reads up to length bytes into buffer starting at offset. Reaching end
     * of file stops early and still returns true. For example, with skip 100 and length 16 on a
     * 110-byte file, only 10 bytes are filled.
     */
    public static boolean readFileBytes(String path, int skip, int length, byte[] buffer, int offset) {
        boolean success = false;
        try {
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(path));
            stream.skip(skip);

            int total = 0;
            int read = 0;

            while (total < length && (read = stream.read(buffer, offset + total, length - total)) >= 0) {
                total += read;
            }

            stream.close();
            success = true;
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Empties a directory depth-first before deleting it; a non-directory argument is ignored.
     * Being static synchronized, calls are serialized on the FileUtil class.
     */
    public static synchronized void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children;
            for (File child : children = dir.listFiles()) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }

            dir.delete();
        }
    }
}
