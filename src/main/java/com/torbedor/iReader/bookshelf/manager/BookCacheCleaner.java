/*
 * Background thread that walks every book path the shelf manager reports, deletes each book's
 * ".cache" file, and removes the book from the database and the shelf. When clearBookData is set,
 * it also deletes the book file, its cache entry and its cover. Progress goes to the supplied
 * Handler: message 201 before the loop, 204 after each removed book, and 202 at the end, including
 * after a cancel or when no paths exist. Call startCleaning once, since a Thread can be started
 * only once.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.util.FileUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class BookCacheCleaner extends Thread {
    private Handler handler = null;
    /**
     * Checked before each book, so a cancel takes effect only between books, never in the middle
     * of one.
     */
    private boolean cancelled = false;
    /**
     * When true, the book file itself, its cache entry and its cover are deleted, not just the
     * ".cache" file.
     */
    private boolean clearBookData = false;

    public BookCacheCleaner(Handler h, boolean clearData) {

        handler = h;
        clearBookData = clearData;
    }

    public final void startCleaning() {

        this.cancelled = false;
        this.start();

    }

    public final void cancel() {

        this.cancelled = true;

    }

    public final void run() {

        super.run();

        handler.sendEmptyMessage(201);

        Set<String> paths = BookShelfManager.getInstance().getBookPaths();
        if (paths != null) {
            // The paths are copied up front, and the loop walks this copy while it calls
            // removeBook on the shelf.
            List<String> bList = new LinkedList<String>();
            for (Iterator iter = paths.iterator(); iter.hasNext(); ) {
                String path = (String) iter.next();
                bList.add(path);
            }
            int size = bList.size();
            for (int i = 0; !cancelled && i < size; i++) {
                // Drops any 204 not yet handled, so the receiver has at most one progress message
                // pending.
                handler.removeMessages(204);

                String path = bList.get(i);
                // The "Net_Book_Path" entry is skipped entirely: nothing is deleted for it, it
                // stays in the database and on the shelf, and no 204 is sent.
                if (!path.equals("Net_Book_Path")) {
                    String cachePath = AppPaths.getCachePath(path) + ".cache";
                    FileUtil.deleteFileIfExists(cachePath);

                    if (clearBookData) {
                        BookInfo book = BookDatabase.getInstance()
                                .getBookByPath(path);
                        // If the database has no record for the path, only the ".cache" file is
                        // deleted before the records are removed.
                        if (book != null) {
                            String inf = AppPaths.getCachePath(book.path);
                            FileUtil.deleteFileIfExists(inf);
                            FileUtil.deleteFileIfExists(path);
                            FileUtil.deleteFileIfExists(book.coverPath);

                            FileUtil.isExistingFile(book.path);
                        }
                    }

                    // The database row and shelf entry are removed whether or not clearBookData is
                    // set.
                    BookDatabase.getInstance().deleteBookByPath(path);
                    BookShelfManager.getInstance().removeBook(path);

                    handler.sendEmptyMessage(204);
                }
            }

            bList.clear();
        }

        handler.sendEmptyMessage(202);

    }
}
