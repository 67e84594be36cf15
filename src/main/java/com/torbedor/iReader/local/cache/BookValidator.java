/*
 * Helper for copying and deleting files. deleteFile and deleteFiles add each successful file
 * delete to a counter that reset sets back to zero. deleteFiles walks the tree depth first, so
 * each subfolder is emptied before it is removed.
 */
package com.torbedor.iReader.local.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File chores of the local import, the backup and the cache cleaning: copy, delete, empty a
 * folder, and whether a file may be removed.
 */
public final class BookValidator
{
    /** Files deleted since the last reset. */
    private int deletedCount;

    public final void reset()
    {
        deletedCount = 0;
    }

    /** A file that is there and writable may be removed. */
    public final boolean canDelete(File file)
    {
        return file != null && file.exists() && file.canWrite();
    }

    public final boolean copyFile(File src, File dest)
    {
        // Anything that is not a regular file, whether missing or a folder, is refused before dest
        // is touched.
        if (!src.isFile())
            return false;
        File parent = dest.getParentFile();
        // Creates missing parent folders. If that fails, the output stream throws an IOException
        // and the method returns false.
        if (parent != null)
            parent.mkdirs();
        try
        {
            FileInputStream in = new FileInputStream(src);
            try
            {
                FileOutputStream out = new FileOutputStream(dest);
                try
                {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                }
                finally
                {
                    // The nested finally blocks close both streams even when a read or write
                    // throws; dest may be left partly written.
                    out.close();
                }
            }
            finally
            {
                in.close();
            }
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public final void deleteFile(File file)
    {
        if (file != null && file.exists() && file.delete())
            deletedCount++;
    }

    /** Deletes everything under dir; the folder itself too when deleteDir is set. */
    public final void deleteFiles(String dir, boolean deleteDir)
    {
        File folder = new File(dir);
        // listFiles returns null when dir is missing or is not a folder, so then nothing inside is
        // touched.
        File[] files = folder.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                    deleteFiles(file.getPath(), true);
                else
                    deleteFile(file);
            }
        }
        if (deleteDir)
            folder.delete();
    }
}
