/*
 * Stores PDF bookmarks through the shared BookDatabase connection and reads them back as cursors
 * or MarkItem objects. A bookmark is identified by its book name and page: findMark and removeMark
 * match on that pair, while removeMarkById matches the row id that addMark writes back into the
 * item. Every call runs synchronously on the calling thread except clearBookCache, which hands the
 * deletion to a FolderCleanTask on a new thread.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.database.BookDatabase;

/**
 * The bookmarks of PDF books, one row per marked page in the pdfmark table of the auxiliary
 * database, and the clean-up of a PDF book's cached pages. A book's marks are kept under its
 * name, which is the book's path (BookInfo2.getBookName).
 */
public final class MarkManager {
    /**
     * Eagerly created singleton. The class keeps no state of its own; every instance method goes
     * straight to the database.
     */
    private static final MarkManager instance = new MarkManager();

    public static MarkManager getInstance() {
        return instance;
    }

    /**
     * DDL for the pdfmark table; "if not exists" makes running it again harmless. No unique
     * constraint covers bookname and page, so two rows for the same page can exist unless callers
     * check findMark first.
     */
    public static String createTableSql() {
        return "create table if not exists pdfmark (_id integer primary key autoincrement,"
                + "bookname text,page integer,time integer)";
    }

    /** The mark of the cursor's current row. */
    public static MarkItem readMark(Cursor cursor) {
        MarkItem item = new MarkItem();
        // Columns are looked up by name on every call, so the cursor must include all four
        // columns. The null-projection queries of this class always do.
        item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        item.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));
        item.setPage(cursor.getInt(cursor.getColumnIndex("page")));
        item.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        return item;
    }

    /** The book's marks in page order; the caller closes the cursor. */
    public Cursor getMarkCursor(String bookName) {
        return BookDatabase.getInstance().getDatabase().query("pdfmark", null, "bookname=?",
                new String[] { bookName }, null, null, "page");
    }

    /** The book's mark on that page, or null. */
    public MarkItem findMark(String bookName, int page) {
        // The page is bound as a string because selection arguments are strings. SQLite's numeric
        // affinity on the page column still makes "5" match the integer 5.
        Cursor cursor = BookDatabase.getInstance().getDatabase().query("pdfmark", null,
                "bookname=? and page=?", new String[] { bookName, String.valueOf(page) }, null, null, null);
        try {
            // If duplicates exist, only the first matching row is returned. The finally block
            // closes the cursor on both paths, including when readMark throws.
            return cursor.moveToFirst() ? readMark(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void addMark(MarkItem item) {
        ContentValues values = new ContentValues();
        values.put("bookname", item.getBookName());
        values.put("page", item.getPage());
        values.put("time", item.getTime());
        // The new row id, or -1 if the insert failed, is written back so the same item can later
        // be passed to removeMarkById.
        item.setId(BookDatabase.getInstance().getDatabase().insert("pdfmark", null, values));
    }

    /** Removes the book's mark on the item's page. */
    public void removeMark(MarkItem item) {
        BookDatabase.getInstance().getDatabase().delete("pdfmark", "bookname=? and page=?",
                new String[] { item.getBookName(), String.valueOf(item.getPage()) });
    }

    public void removeMarkById(long id) {
        BookDatabase.getInstance().getDatabase().delete("pdfmark", "_id=?",
                new String[] { String.valueOf(id) });
    }

    /** Drops the marks of the book at path. */
    public void removeBookData(String path) {
        BookDatabase.getInstance().getDatabase().delete("pdfmark", "bookname=?",
                new String[] { path });
    }

    /** Deletes the book's cached page folders in the background. */
    public void clearBookCache(String path) {
        // Returns at once. The folders are deleted later on another thread, and the caller gets no
        // signal when that finishes or fails.
        new Thread(new FolderCleanTask(this, path)).start();
    }
}
