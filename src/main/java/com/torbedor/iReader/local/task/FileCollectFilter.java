/*
 * Recursive form of the folder filter. Each subfolder is handed back to the task's collectFiles
 * with the same out list. Each matching file is added, counted and reported to the task's listener
 * when one is set.
 */
package com.torbedor.iReader.local.task;

import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.cache.FileCollector;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/** Collects the listed kinds of files of a folder and all folders below it, reporting each find. */
final class FileCollectFilter implements FileFilter
{
    private final FileListTask task;
    private final String[] extensions;
    private final ArrayList out;

    FileCollectFilter(FileListTask task, String[] extensions, ArrayList out)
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
            task.collectFiles(file, out);
        }
        else if (FileCollector.matches(file.getName(), extensions))
        {
            BookItem2 item = new BookItem2(file);
            out.add(item);
            task.fileCount++;
            if (task.listener != null)
            {
                task.listener.onBookScanned(item, task.fileCount);
            }
        }
        // Returning false keeps the listFiles result empty; all the work here is done through side
        // effects.
        return false;
    }
}
