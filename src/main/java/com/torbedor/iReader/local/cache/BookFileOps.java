/*
 * Deletes or renames a book file together with its cache index (the cache path plus ".cache") and
 * its cover image, and keeps the book database record in step. Both methods derive the companion
 * paths from the book path through AppPaths, so every path is computed from the given names before
 * any file moves. deleteBook removes the record first and then the files. renameBook moves the
 * book file first and touches the companions and the record only if that move succeeded.
 */
package com.torbedor.iReader.local.cache;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.util.FileUtil;

/**
 * 图书文件操作，负责图书文件的重命名、删除
 * 
 */
public final class BookFileOps
{
    /**
     * 图书数据库操作对象
     */
    private BookDatabase store = BookDatabase.getInstance();

    /**
     * 删除指定路径的图书文件
     * 
     * @param path 图书文件路径
     * @return 是否删除成功
     */
    public final boolean deleteBook(String path)
    {
        String basePath = AppPaths.getCachePath(path);

        // For a cache base B the index file is B.cache; the cover path comes separately from
        // AppPaths.
        String indexPath = basePath + ".cache";

        String coverPath = AppPaths.getCoverPath(path);

        // The result comes only from the database deletion; the three file deletions report
        // nothing, so true means the record went even if a file stayed on disk.
        boolean success = store.deleteBookByPath(path);

        FileUtil.deleteFileIfExists(path);
        FileUtil.deleteFileIfExists(coverPath);
        FileUtil.deleteFileIfExists(indexPath);

        return success;
    }

    /**
     * 重命名指定路径的图书文件
     * 
     * @param oldPath 图书文件路径
     * @param newPath 新图书文件路径
     * @return 是否重命名成功
     */
    public final boolean renameBook(String oldPath, String newPath)
    {
        boolean success;

        // Old and new companion paths are both derived up front from the two book paths, so each
        // companion follows the same rename as the book.
        String oldBasePath = AppPaths.getCachePath(oldPath);
        String newBasePath = AppPaths.getCachePath(newPath);

        String oldIndexPath = oldBasePath + ".cache";
        String newIndexPath = newBasePath + ".cache";

        String oldCoverPath = AppPaths.getCoverPath(oldPath);
        String newCoverPath = AppPaths.getCoverPath(newPath);

        // 图书
        success = FileUtil.renameFile(oldPath, newPath);

        // Index and cover are moved only after the book file itself moved, and their rename
        // results are ignored.
        if (success)
        {
            FileUtil.renameFile(oldIndexPath, newIndexPath);

            FileUtil.renameFile(oldCoverPath, newCoverPath);
        }

        // The record is still stored under the old path, because only files have been renamed so
        // far.
        BookInfo book = store.getBookByPath(oldPath);
        if (book != null)
        {
            if (success)
            {
                // 数据库
                book.path = newPath;
                // load() runs after path is set, so it reads the renamed file; coverPath is
                // assigned afterwards, so the stored value is newCoverPath whatever load() does.
                book.load();
                book.coverPath = newCoverPath;
                // success now means the update changed at least one row; with no record found it
                // stays the file rename result.
                success = (store.updateBook(book) > 0);
            }
        }

        return success;
    }
}
