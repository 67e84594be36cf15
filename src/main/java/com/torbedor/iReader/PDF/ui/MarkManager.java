package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.database.BookDatabase;

/**
 * The bookmarks of PDF books, one row per marked page in the pdfmark table of the auxiliary
 * database, and the clean-up of a PDF book's cached pages.
 */
public final class MarkManager {
    private static final MarkManager instance = new MarkManager();

    public static MarkManager getInstance() {
        return instance;
    }

    public static String createTableSql() {
        return "create table if not exists pdfmark (_id integer primary key autoincrement,"
                + "bookname text,page integer,time integer)";
    }

    /** Drops the marks of the book at path. */
    public void removeBookData(String path) {
        BookDatabase.getInstance().getDatabase().delete("pdfmark", "bookname=?",
                new String[] { new java.io.File(path).getName() });
    }

    /** Deletes the book's cached page folders in the background. */
    public void clearBookCache(String path) {
        new Thread(new FolderCleanTask(this, path)).start();
    }
}
