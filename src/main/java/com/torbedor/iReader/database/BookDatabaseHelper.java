/*
 * Opens the app's SQLite database at version 11. On first creation it builds the booklist table,
 * the tables whose SQL BookDatabase supplies and DatabaseMaintainer's tables, then copies books
 * from an older database if one is found. importOldBooks reads each old row into a BookInfo,
 * adjusts its path and type, and passes it to insertBook, which writes every BookInfo field as one
 * booklist row. onUpgrade passes no version numbers on, so all upgrade work rests with
 * DatabaseMaintainer.
 */
package com.torbedor.iReader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public final class BookDatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper opens "iReader.db" on first database access. An absent file triggers
     * onCreate, and a stored version below 11 triggers onUpgrade.
     */
    public BookDatabaseHelper() {
        super(AppContext.getContext(), "iReader.db", null, 11);
    }

    // Copies the book list of an older "iReader" database into the new one
    private static void importOldBooks(SQLiteDatabase db) {
        // The old database is the file named "iReader" inside the old data directory, and nothing
        // is imported when that file is absent.
        String oldDbPath = new StringBuilder(String.valueOf(AppPaths.getOldDataDir())).append("iReader").toString();
        if (FileUtil.isExistingFile(oldDbPath)) {
            try {
                // Flag 1 is SQLiteDatabase.OPEN_READONLY, so the old file is only read. Any
                // exception from here on, such as a missing column, ends the whole import, but
                // books already inserted stay in the new table.
                Cursor cursor = SQLiteDatabase.openDatabase(oldDbPath, null, 1).query("booklist", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                    bookInfo.path = cursor.getString(cursor.getColumnIndex("path"));
                    bookInfo.charset = cursor.getString(cursor.getColumnIndex("charset"));
                    bookInfo.coverPath = cursor.getString(cursor.getColumnIndex("cover"));
                    bookInfo.readPosition = cursor.getString(cursor.getColumnIndex("last_page"));
                    bookInfo.readLastTime = cursor.getLong(cursor.getColumnIndex("last_date"));
                    // Older databases may lack long_data3, in which case getColumnIndex returns -1
                    // and the row is always considered for import.
                    if (cursor.getColumnIndex("long_data3") != -1) {
                        boolean notNull = !cursor.isNull(cursor.getColumnIndex("long_data3"));
                        int flag = cursor.getInt(cursor.getColumnIndex("long_data3"));
                        // books with a set long_data3 flag are not imported
                        if (notNull && flag != 0) {
                            continue;
                        }
                    }
                    try {
                        String oldPath = bookInfo.path;
                        String sdcardPath = Device.getSdcardPath();
                        // Keeps only the first segment of the sdcard path: for "/mnt/sdcard",
                        // indexOf("/", 1) is 4, giving "/mnt". If the path has no second slash,
                        // substring throws and the catch below leaves the stored path unchanged.
                        sdcardPath = sdcardPath.substring(0, sdcardPath.indexOf("/", 1));
                        if (sdcardPath == null || sdcardPath.equals("")) {
                            sdcardPath = "";
                        }
                        // The prefix is joined to the stored path, e.g. "/mnt" + "/sdcard/a.txt"
                        // gives "/mnt/sdcard/a.txt". It replaces the stored path only when that
                        // file exists, so other books keep their old path.
                        String newPath = new StringBuilder(String.valueOf(sdcardPath)).append(oldPath).toString();
                        if (new File(newPath).exists()) {
                            bookInfo.path = newPath;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Old type codes map to new ones: 1→3 with the reading position reset to
                    // empty, 2→1, 4→2, 10→5, 12→8, and 14→9 and 15→10, which both also take
                    // last_page_title as the summary. Rows with any other type are not imported.
                    switch (cursor.getInt(cursor.getColumnIndex("type"))) {
                        case 1:
                            bookInfo.type = 3;
                            bookInfo.readPosition = "";
                            insertBook(db, bookInfo);
                            break;
                        case 2:
                            bookInfo.type = 1;
                            insertBook(db, bookInfo);
                            break;
                        case 4:
                            bookInfo.type = 2;
                            insertBook(db, bookInfo);
                            break;
                        case 10:
                            bookInfo.type = 5;
                            insertBook(db, bookInfo);
                            break;
                        case 12:
                            bookInfo.type = 8;
                            insertBook(db, bookInfo);
                            break;
                        case 14:
                            bookInfo.type = 9;
                            bookInfo.readSummary = cursor.getString(cursor.getColumnIndex("last_page_title"));
                            insertBook(db, bookInfo);
                            break;
                        case 15:
                            bookInfo.type = 10;
                            bookInfo.readSummary = cursor.getString(cursor.getColumnIndex("last_page_title"));
                            insertBook(db, bookInfo);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys must equal the column names declared in onCreate, including "pubisher". Booleans go in
     * as integers, and bookstatus and the ext_ columns are left NULL.
     */
    private static void insertBook(SQLiteDatabase db, BookInfo bookInfo) {
        Log.i("LOG", "insertBook old:" + bookInfo.coverPath + " " + bookInfo.name);
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", bookInfo.name);
        contentValues.put("path", bookInfo.path);
        contentValues.put("type", Integer.valueOf(bookInfo.type));
        contentValues.put("coverpath", bookInfo.coverPath);
        contentValues.put("coverusedef", Boolean.valueOf(bookInfo.coverUseDefault));
        contentValues.put("charset", bookInfo.charset);
        contentValues.put("pinyin", bookInfo.pinyin);
        contentValues.put("readposition", bookInfo.readPosition);
        contentValues.put("readpercent", Float.valueOf(bookInfo.readPercent));
        contentValues.put("readlasttime", Long.valueOf(bookInfo.readLastTime));
        contentValues.put("readtotaltime", Integer.valueOf(bookInfo.readTotalTime));
        contentValues.put("readsummary", bookInfo.readSummary);
        contentValues.put("readzoom", Integer.valueOf(bookInfo.readZoom));
        contentValues.put("readoffsetx", Float.valueOf(bookInfo.readOffsetX));
        contentValues.put("readoffsety", Float.valueOf(bookInfo.readOffsetY));
        contentValues.put("author", bookInfo.author);
        contentValues.put("bookid", Integer.valueOf(bookInfo.bookId));
        contentValues.put("isbn", bookInfo.isbn);
        contentValues.put("pubisher", bookInfo.publisher);
        contentValues.put("publishdate", bookInfo.publishDate);
        contentValues.put("class", Integer.valueOf(bookInfo.bookClass));
        contentValues.put("tags", bookInfo.tags);
        contentValues.put("downstatus", Integer.valueOf(bookInfo.downStatus));
        contentValues.put("downtotalsize", Integer.valueOf(bookInfo.downTotalSize));
        contentValues.put("downurl", bookInfo.downUrl);
        contentValues.put("shelfcandel", Boolean.valueOf(bookInfo.shelfCanDelete));
        contentValues.put("shelfweight", Integer.valueOf(bookInfo.shelfWeight));
        contentValues.put("shelfhide", Boolean.valueOf(bookInfo.shelfHide));
        contentValues.put("newchapcount", Integer.valueOf(bookInfo.newChapterCount));
        contentValues.put("autoorder", Integer.valueOf(bookInfo.autoOrder));
        // SQLiteDatabase.insert returns -1 rather than throwing when a constraint fails, so a book
        // whose path is already in the table (path is UNIQUE) is skipped without error.
        db.insert("booklist", null, contentValues);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The list order sets the table's column order, and each entry becomes "name type" in the
        // statement.
        ArrayList columns = new ArrayList();
        columns.add(new ColumnDef("id", "integer primary key autoincrement"));
        columns.add(new ColumnDef("path", "text UNIQUE"));
        columns.add(new ColumnDef("name", "text"));
        columns.add(new ColumnDef("type", "text"));
        columns.add(new ColumnDef("coverpath", "text"));
        columns.add(new ColumnDef("coverusedef", "integer"));
        columns.add(new ColumnDef("charset", "text"));
        columns.add(new ColumnDef("pinyin", "text"));
        columns.add(new ColumnDef("readposition", "text"));
        columns.add(new ColumnDef("readpercent", "real"));
        columns.add(new ColumnDef("readlasttime", "text"));
        columns.add(new ColumnDef("readtotaltime", "integer"));
        columns.add(new ColumnDef("readsummary", "text"));
        columns.add(new ColumnDef("readzoom", "integer"));
        columns.add(new ColumnDef("readoffsetx", "text"));
        columns.add(new ColumnDef("readoffsety", "text"));
        columns.add(new ColumnDef("author", "text"));
        columns.add(new ColumnDef("bookid", "integer"));
        columns.add(new ColumnDef("isbn", "text"));
        columns.add(new ColumnDef("pubisher", "text"));
        columns.add(new ColumnDef("publishdate", "text"));
        columns.add(new ColumnDef("class", "text"));
        columns.add(new ColumnDef("tags", "text"));
        columns.add(new ColumnDef("downurl", "text"));
        columns.add(new ColumnDef("downtotalsize", "integer"));
        columns.add(new ColumnDef("shelfweight", "integer"));
        columns.add(new ColumnDef("shelfcandel", "integer"));
        columns.add(new ColumnDef("shelfhide", "integer"));
        columns.add(new ColumnDef("downstatus", "integer"));
        columns.add(new ColumnDef("newchapcount", "integer"));
        columns.add(new ColumnDef("autoorder", "integer"));
        columns.add(new ColumnDef("bookstatus", "integer"));
        columns.add(new ColumnDef("ext_txt1", "text"));
        columns.add(new ColumnDef("ext_txt2", "text"));
        columns.add(new ColumnDef("ext_txt3", "text"));
        columns.add(new ColumnDef("ext_int1", "integer"));
        columns.add(new ColumnDef("ext_int2", "integer"));
        columns.add(new ColumnDef("ext_int3", "integer"));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create table if not exists ");
        stringBuilder.append("booklist");
        stringBuilder.append(" (");
        int size = columns.size();
        // A comma follows every entry except the last index, giving "create table if not exists
        // booklist (id integer primary key autoincrement,path text UNIQUE,...);". Null entries are
        // skipped.
        for (int i = 0; i < size; i++) {
            ColumnDef columnDef = (ColumnDef) columns.get(i);
            if (columnDef != null) {
                stringBuilder.append(columnDef.name);
                stringBuilder.append(" ");
                stringBuilder.append(columnDef.type);
                if (i != size - 1) {
                    stringBuilder.append(",");
                }
            }
        }
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
        db.execSQL(BookDatabase.createMarkTableSql());
        db.execSQL(BookDatabase.createHighlightTableSql());
        db.execSQL(BookDatabase.createDownloadTableSql());
        db.execSQL(BookDatabase.createHistoryTableSql());
        DatabaseMaintainer.getInstance();
        DatabaseMaintainer.createTables(db);
        // The import comes last so that booklist already exists when insertBook writes to it. It
        // runs only from onCreate, so a database that is upgraded never imports old books.
        importOldBooks(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseMaintainer.getInstance();
        DatabaseMaintainer.upgradeTables();
    }
}
