/*
 * Used as a listFiles filter for one folder's direct contents only. Every folder and every file
 * with a listed extension becomes a BookItem2 in out, but only files raise the task's fileCount.
 * accept always returns false, so listFiles itself yields nothing.
 */
package com.torbedor.iReader.local.task;

import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.cache.FileCollector;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/** Collects the folders and the listed kinds of files of one folder, counting the files. */
final class DirFilter implements FileFilter
{
    private final FileListTask task;
    private final String[] extensions;
    private final ArrayList out;

    DirFilter(FileListTask task, String[] extensions, ArrayList out)
    {
        this.task = task;
        this.extensions = extensions;
        this.out = out;
    }

    @Override
    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            out.add(new BookItem2(file));
        }
        else if (FileCollector.matches(file.getName(), extensions))
        {
            out.add(new BookItem2(file));
            task.fileCount++;
        }
        return false;
    }
}
