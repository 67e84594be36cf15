/*
 * Exercises the book database through its public calls after AppContext.load opens it. It covers
 * shelf books, reading marks, highlights, download and history rows, and the import from an older
 * database file. Each test writes rows through the insert calls, reads them back, and checks the
 * return values callers rely on. These are a positive id on insert, -1 when a row is refused, the
 * count of changed rows on update, and true or false on delete. The last test builds an old
 * booklist table, deletes the current database and calls init to import it.
 */
package com.torbedor.iReader.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.online.download.HistoryItem;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.read.Book.Bookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookDatabaseTest {
    private BookDatabase db;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        db = BookDatabase.getInstance();
    }

    /**
     * Builds a minimal type-1 book. The path given to the constructor is what getBookByPath and
     * deleteBookByPath look books up by.
     */
    private static BookInfo book(String path, String name) {
        BookInfo book = new BookInfo(path);
        book.name = name;
        book.type = 1;
        return book;
    }

    @Test
    public void shelfBooksAreStoredReadUpdatedAndDeleted() {
        BookInfo first = book("/sdcard/a.txt", "A");
        first.readPercent = 0.25f;
        long id = db.insertBook(first);
        assertTrue(id > 0);
        // A second insert with an existing path, or one with an empty path, is refused with -1 and
        // adds no row.
        assertEquals(-1L, db.insertBook(book("/sdcard/a.txt", "again")));
        assertEquals(-1L, db.insertBook(book("", "no path")));

        BookInfo read = db.getBookByPath("/sdcard/a.txt");
        assertEquals("A", read.name);
        assertEquals(0.25f, read.readPercent, 0.0001f);
        read.name = "A2";
        read.readPosition = "12";
        // updateBook returns the count of changed rows, 1 here, and getBookById reads the new name
        // and position back.
        assertEquals(1, db.updateBook(read));
        assertEquals("A2", db.getBookById(id).name);
        assertEquals("12", db.getBookById(id).readPosition);

        db.insertBook(book("/sdcard/b.txt", "B"));
        // The selection drops rows with shelf weight -1000 and the second argument sorts by name.
        // Both books are kept, giving a count of 2, with A2 first.
        Cursor shelf = db.queryBooks("shelfweight <> -1000", "name");
        assertEquals(2, shelf.getCount());
        shelf.moveToFirst();
        assertEquals("A2", shelf.getString(shelf.getColumnIndex("name")));
        // The cursor's _id column holds the id that insertBook returned.
        assertEquals(id, shelf.getLong(shelf.getColumnIndex("_id")));
        shelf.close();

        assertTrue(db.deleteBook(id));
        assertNull(db.getBookById(id));
        assertTrue(db.deleteBookByPath("/sdcard/b.txt"));
        // Deleting a path that is already gone returns false, so callers can tell whether a row
        // was removed.
        assertFalse(db.deleteBookByPath("/sdcard/b.txt"));
    }

    @Test
    public void marksAreKeptOnePerPlaceNewestFirst() {
        BookRecord mark = new BookRecord();
        mark.bookId = 7;
        mark.position = "100";
        mark.percent = 0.5f;
        mark.time = 1000;
        long first = db.insertMark(mark);
        assertTrue(first > 0);
        // The same book and position a second time is refused with -1: one mark per place.
        assertEquals(-1L, db.insertMark(mark));
        assertTrue(db.hasMark(7, "100"));
        assertFalse(db.hasMark(7, "101"));

        mark.position = "200";
        mark.time = 2000;
        // The second mark at position 200, with the later time 2000, comes first in queryMarks and
        // keeps its percent of 0.5.
        db.insertMark(mark);
        ArrayList marks = db.queryMarks(7);
        assertEquals(2, marks.size());
        assertEquals("200", ((BookRecord) marks.get(0)).position);
        assertEquals(0.5f, ((BookRecord) marks.get(0)).percent, 0.0001f);

        assertTrue(db.deleteMark(first));
        assertEquals(1, db.queryMarks(7).size());
        assertTrue(db.deleteAllMarks());
        // deleteAllMarks returns true only while there are rows to delete; the second call finds
        // none.
        assertFalse(db.deleteAllMarks());
    }

    @Test
    public void highlightsInRangeOverlapWithoutTouchingEdges() {
        // Three spans for book 3 are checked against the range 100 to 200. Span 150 to 250
        // overlaps inside it. Span 200 to 300 only touches the upper edge at 200, and span 50 to
        // 100 only touches the lower edge at 100, so only the first is found.
        long[][] spans = { { 150, 250 }, { 200, 300 }, { 50, 100 } };
        for (long[] span : spans) {
            Bookmark h = new Bookmark();
            h.bookId = 3;
            h.positionStartL = span[0];
            h.positionEndL = span[1];
            h.summary = "s" + span[0];
            db.insertHighlight(h);
        }
        ArrayList found = db.queryHighlightsInRange(3, 100, 200);
        assertEquals(1, found.size());
        Bookmark h = (Bookmark) found.get(0);
        assertEquals(150, h.positionStartL);

        h.remark = "note";
        // updateHighlight writes the remark back by id, and all three highlights still belong to
        // book 3.
        assertEquals(1, db.updateHighlight(h));
        assertEquals("note", db.getHighlightById(h.id).remark);
        assertEquals(3, db.queryHighlightsByBook(3).size());
        assertTrue(db.deleteHighlight(h.id));
        assertTrue(db.deleteAllHighlights());
    }

    @Test
    public void downloadAndHistoryRows() {
        OnlineItem item = new OnlineItem();
        item.path = "/sdcard/x.ebk3";
        item.name = "X";
        item.status = 1;
        // A download is found again by its path: updateDownload changes its status from 1 to 4,
        // and deleteDownload removes it by that path.
        assertTrue(db.insertDownload(item) > 0);
        item.status = 4;
        assertEquals(1, db.updateDownload(item));
        Cursor downloads = db.queryDownloads();
        downloads.moveToFirst();
        assertEquals(4, downloads.getInt(downloads.getColumnIndex("status")));
        downloads.close();
        assertTrue(db.deleteDownload("/sdcard/x.ebk3"));

        HistoryItem history = new HistoryItem();
        history.info = "first";
        db.insertHistory(history);
        history.info = "second";
        // The same item is inserted twice with different info; queryHistory returns the later row
        // first, and column 1 holds its info.
        long second = db.insertHistory(history);
        Cursor rows = db.queryHistory();
        rows.moveToFirst();
        assertEquals("second", rows.getString(1));
        rows.close();
        assertTrue(db.deleteHistoryById(second));
        // History rows can be deleted by id or by their info text.
        assertTrue(db.deleteHistory("first"));
    }

    @Test
    public void booksOfTheOldDatabaseAreImportedWithNewTypes() {
        File old = new File(AppPaths.getOldDataDir() + "iReader");
        old.getParentFile().mkdirs();
        SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(old, null);
        oldDb.execSQL("create table booklist (name text, path text, charset text, cover text,"
                + " last_page text, last_date integer, long_data3 integer, type integer, last_page_title text)");
        // Old types 1, 4 and 14 are expected to become types 3, 2 and 9. The row with long_data3
        // set to 1 and the row with the unknown type 99 are expected to be left out.
        Object[][] rows = { { "chm", "/a.chm", 1, null }, { "umd", "/b.umd", 4, null },
                { "ebk", "/c.ebk3", 14, null }, { "skip", "/d.txt", 2, 1 }, { "unknown", "/e.x", 99, null } };
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("name", (String) row[0]);
            values.put("path", (String) row[1]);
            values.put("type", (Integer) row[2]);
            values.put("long_data3", (Integer) row[3]);
            values.put("last_page", "p9");
            values.put("last_page_title", "Chapter 9");
            oldDb.insert("booklist", null, values);
        }
        oldDb.close();
        // The current database is deleted so that init starts empty and imports from the old file.
        RuntimeEnvironment.getApplication().deleteDatabase("iReader.db");

        db.init();

        assertEquals(3, db.getBookByPath("/a.chm").type);
        // The old last_page becomes the read position for the umd book but is left empty for the
        // chm book, and the ebk book takes last_page_title as its read summary.
        assertEquals("", db.getBookByPath("/a.chm").readPosition);
        assertEquals(2, db.getBookByPath("/b.umd").type);
        assertEquals("p9", db.getBookByPath("/b.umd").readPosition);
        assertEquals(9, db.getBookByPath("/c.ebk3").type);
        assertEquals("Chapter 9", db.getBookByPath("/c.ebk3").readSummary);
        assertNull(db.getBookByPath("/d.txt"));
        assertNull(db.getBookByPath("/e.x"));
    }
}
