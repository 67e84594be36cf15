/*
 * Wraps two SQLite databases behind one lazily created instance, and maps the reader's books,
 * bookmarks, highlights, downloads and history entries between model objects and table rows. init
 * must run first because it opens both databases; until then the data methods fail on a null
 * database field. Writes build ContentValues field by field, and reads copy cursor columns back by
 * name. The static create*TableSql methods build CREATE TABLE text for the marklist, highlight,
 * download and history tables from column name and type pairs. Deleting a book also drops any PDF
 * data that MarkManager keeps for its path.
 */
package com.torbedor.iReader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torbedor.iReader.PDF.ui.MarkManager;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.online.download.HistoryItem;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.read.Book.Bookmark;

import java.util.ArrayList;

public final class BookDatabase
{
  /**
   * Single shared instance, created on the first getInstance call and reused afterwards.
   */
  private static BookDatabase instance;
  /**
   * Helper that opens the main database; kept so that ensureOpen can reopen it.
   */
  private BookDatabaseHelper dbHelper;
  /**
   * Main database used by every insert, query, update and delete here; null until init runs.
   */
  private SQLiteDatabase database;
  private AuxDatabaseHelper auxHelper;
  /**
   * Second database opened in init; getDatabase returns it, and no other method here reads or
   * writes it.
   */
  private SQLiteDatabase auxDatabase;

  private BookDatabase()
  {
  }

  /**
   * Shared by insertDownload and updateDownload so both write exactly the same eight columns; the
   * autoincrement _id is left for SQLite to assign.
   */
  private static void putDownloadValues(ContentValues values, OnlineItem item)
  {
    values.put("type", Integer.valueOf(item.type));
    values.put("path", item.path);
    values.put("name", item.name);
    values.put("url", item.url);
    values.put("image_url", item.imageUrl);
    values.put("file_size", Integer.valueOf(item.fileSize));
    values.put("status", Integer.valueOf(item.status));
    values.put("size_str", item.sizeStr);
  }

  /**
   * Copies one booklist row into book by column name. The cursor must carry every column read
   * here, which holds for the getBook* queries that pass a null projection. A cursor from
   * queryBooks lacks charset and other columns, so getColumnIndex would give -1 and reading it
   * would fail. Boolean flags come back from integer columns as value > 0.
   */
  private static void readBook(BookInfo book, Cursor cursor)
  {
    book.id = cursor.getInt(cursor.getColumnIndex("id"));
    book.name = cursor.getString(cursor.getColumnIndex("name"));
    book.path = cursor.getString(cursor.getColumnIndex("path"));
    book.type = cursor.getInt(cursor.getColumnIndex("type"));
    book.coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
    book.coverUseDefault = cursor.getInt(cursor.getColumnIndex("coverusedef")) > 0;
    book.charset = cursor.getString(cursor.getColumnIndex("charset"));
    book.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
    book.readPosition = cursor.getString(cursor.getColumnIndex("readposition"));
    book.readPercent = cursor.getFloat(cursor.getColumnIndex("readpercent"));
    book.readSummary = cursor.getString(cursor.getColumnIndex("readsummary"));
    book.readLastTime = cursor.getLong(cursor.getColumnIndex("readlasttime"));
    book.readTotalTime = cursor.getInt(cursor.getColumnIndex("readtotaltime"));
    book.readZoom = cursor.getInt(cursor.getColumnIndex("readzoom"));
    book.readOffsetX = cursor.getFloat(cursor.getColumnIndex("readoffsetx"));
    book.readOffsetY = cursor.getFloat(cursor.getColumnIndex("readoffsety"));
    book.author = cursor.getString(cursor.getColumnIndex("author"));
    book.isbn = cursor.getString(cursor.getColumnIndex("isbn"));
    book.bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
    book.publisher = cursor.getString(cursor.getColumnIndex("pubisher"));
    book.publishDate = cursor.getString(cursor.getColumnIndex("publishdate"));
    book.bookClass = cursor.getInt(cursor.getColumnIndex("class"));
    book.tags = cursor.getString(cursor.getColumnIndex("tags"));
    book.downStatus = cursor.getInt(cursor.getColumnIndex("downstatus"));
    book.downTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
    book.downUrl = cursor.getString(cursor.getColumnIndex("downurl"));
    book.shelfCanDelete = cursor.getInt(cursor.getColumnIndex("shelfcandel")) > 0;
    book.shelfWeight = cursor.getInt(cursor.getColumnIndex("shelfweight"));
    book.shelfHide = cursor.getInt(cursor.getColumnIndex("shelfhide")) > 0;
    book.newChapterCount = cursor.getInt(cursor.getColumnIndex("newchapcount"));
    book.autoOrder = cursor.getInt(cursor.getColumnIndex("autoorder"));
    book.bookStatus = cursor.getInt(cursor.getColumnIndex("bookstatus"));
  }

  /**
   * Lazily creates the instance but opens no database, so callers still need init once before
   * using the data methods.
   */
  public static BookDatabase getInstance()
  {
    if (instance == null)
      instance = new BookDatabase();
    return instance;
  }

  /**
   * Builds the marklist CREATE TABLE statement. uniquecheck is UNIQUE so insertMark can refuse a
   * second mark with the same book id and position key. The 'if not exists' clause leaves an
   * existing table as it is, so columns added to this list would not reach a table already on
   * disk.
   */
  public static String createMarkTableSql()
  {
    ArrayList columns = new ArrayList();
    columns.add(new ColumnDef("id", "integer primary key autoincrement"));
    columns.add(new ColumnDef("uniquecheck", "text UNIQUE"));
    columns.add(new ColumnDef("markbookid", "integer"));
    columns.add(new ColumnDef("marksummary", "text"));
    columns.add(new ColumnDef("markposition", "text"));
    columns.add(new ColumnDef("markpercent", "text"));
    columns.add(new ColumnDef("markstyle", "integer"));
    columns.add(new ColumnDef("marktime", "text"));
    StringBuilder builder = new StringBuilder();
    builder.append("create table if not exists ");
    builder.append("marklist");
    builder.append(" (");
    int size = columns.size();
    // Joins 'name type' pairs with commas, leaving none after the last entry.
    for (int i = 0; i < size; i++)
    {
      ColumnDef column = (ColumnDef)columns.get(i);
      if (column == null)
        continue;
      builder.append(column.name);
      builder.append(" ");
      builder.append(column.type);
      if (i != size - 1)
        builder.append(",");
    }
    builder.append(");");
    return builder.toString();
  }

  /**
   * Builds the highlight table. The text columns positionstart and positionend hold the caller's
   * position strings, while the integer copies positionstartL and positionendL are what
   * queryHighlightsInRange compares and sorts on.
   */
  public static String createHighlightTableSql()
  {
    ArrayList columns = new ArrayList();
    columns.add(new ColumnDef("id", "integer primary key autoincrement"));
    columns.add(new ColumnDef("bookid", "integer"));
    columns.add(new ColumnDef("uniquecheck", "text UNIQUE"));
    columns.add(new ColumnDef("summary", "text"));
    columns.add(new ColumnDef("remark", "text"));
    columns.add(new ColumnDef("style", "integer"));
    columns.add(new ColumnDef("color", "integer"));
    columns.add(new ColumnDef("positionstart", "text"));
    columns.add(new ColumnDef("positionend", "text"));
    columns.add(new ColumnDef("positionstartL", "integer"));
    columns.add(new ColumnDef("positionendL", "integer"));
    StringBuilder builder = new StringBuilder();
    builder.append("create table if not exists ");
    builder.append("highlight");
    builder.append(" (");
    int size = columns.size();
    for (int i = 0; i < size; i++)
    {
      ColumnDef column = (ColumnDef)columns.get(i);
      if (column == null)
        continue;
      builder.append(column.name);
      builder.append(" ");
      builder.append(column.type);
      if (i != size - 1)
        builder.append(",");
    }
    builder.append(");");
    return builder.toString();
  }

  // Only PDF books keep extra data in MarkManager that has to be dropped with the book.
  private static void clearPdfCache(String path)
  {
    // The extension test lowercases first, so 'Book.PDF' also counts as a PDF; an empty or null
    // path returns before MarkManager is touched.
    if ((TextUtils.isEmpty(path)) || (!path.toLowerCase().endsWith(".pdf")))
      return;
    MarkManager.getInstance().removeBookData(path);
    MarkManager.getInstance().clearBookCache(path);
  }

  /**
   * Download table; path is UNIQUE because updateDownload and deleteDownload find rows by path, so
   * a second insert for the same path fails instead of adding a duplicate.
   */
  public static String createDownloadTableSql()
  {
    ArrayList columns = new ArrayList();
    columns.add(new ColumnDef("_id", "integer primary key autoincrement"));
    columns.add(new ColumnDef("type", "integer"));
    columns.add(new ColumnDef("path", "text UNIQUE"));
    columns.add(new ColumnDef("name", "text"));
    columns.add(new ColumnDef("url", "text"));
    columns.add(new ColumnDef("image_url", "text"));
    columns.add(new ColumnDef("file_size", "integer"));
    columns.add(new ColumnDef("status", "integer"));
    columns.add(new ColumnDef("size_str", "text"));
    StringBuilder builder = new StringBuilder();
    builder.append("create table if not exists ");
    builder.append("download");
    builder.append(" (");
    int size = columns.size();
    for (int i = 0; i < size; i++)
    {
      ColumnDef column = (ColumnDef)columns.get(i);
      if (column == null)
        continue;
      builder.append(column.name);
      builder.append(" ");
      builder.append(column.type);
      if (i != size - 1)
        builder.append(",");
    }
    builder.append(");");
    return builder.toString();
  }

  /**
   * Smallest schema, an id plus one text column. Traced through the loop it yields 'create table
   * if not exists history (_id integer primary key autoincrement,info text);'.
   */
  public static String createHistoryTableSql()
  {
    ArrayList columns = new ArrayList();
    columns.add(new ColumnDef("_id", "integer primary key autoincrement"));
    columns.add(new ColumnDef("info", "text"));
    StringBuilder builder = new StringBuilder();
    builder.append("create table if not exists ");
    builder.append("history");
    builder.append(" (");
    int size = columns.size();
    for (int i = 0; i < size; i++)
    {
      ColumnDef column = (ColumnDef)columns.get(i);
      if (column == null)
        continue;
      builder.append(column.name);
      builder.append(" ");
      builder.append(column.type);
      if (i != size - 1)
        builder.append(",");
    }
    builder.append(");");
    return builder.toString();
  }

  /**
   * Returns the new row id, or -1 if SQLite rejects the insert, as SQLiteDatabase.insert reports
   * failures.
   */
  public final long insertHistory(HistoryItem historyItem)
  {
    ContentValues values = new ContentValues();
    values.put("info", historyItem.info);
    return this.database.insert("history", null, values);
  }

  /**
   * Writes the columns from putDownloadValues. It returns -1 for a path already stored, since path
   * is UNIQUE in the table built by createDownloadTableSql.
   */
  public final long insertDownload(OnlineItem item)
  {
    ContentValues values = new ContentValues();
    putDownloadValues(values, item);
    return this.database.insert("download", null, values);
  }

  /**
   * Writes every highlight field except id, which autoincrement assigns. The returned row id is
   * what getHighlightById, updateHighlight and deleteHighlight take.
   */
  public final long insertHighlight(Bookmark highlight)
  {
    ContentValues values = new ContentValues();
    values.put("summary", highlight.summary);
    values.put("remark", highlight.remark);
    values.put("style", Integer.valueOf(highlight.style));
    values.put("color", Integer.valueOf(highlight.color));
    values.put("bookid", Long.valueOf(highlight.bookId));
    values.put("positionstart", highlight.positionStart);
    values.put("positionend", highlight.positionEnd);
    values.put("positionstartL", Long.valueOf(highlight.positionStartL));
    values.put("positionendL", Long.valueOf(highlight.positionEndL));
    return this.database.insert("highlight", null, values);
  }

  /**
   * Refuses a null book or one without a path by returning -1, the same value insert gives on
   * failure, because rows are later found and deleted by path. pinyin comes from getPinyin()
   * rather than the field. Booleans are stored as integers, which readBook turns back with > 0.
   */
  public final synchronized long insertBook(BookInfo book)
  {
    if ((book == null) || (TextUtils.isEmpty(book.path)))
      return -1L;
    ContentValues values = new ContentValues();
    values.put("name", book.name);
    values.put("path", book.path);
    values.put("type", Integer.valueOf(book.type));
    values.put("coverpath", book.coverPath);
    values.put("coverusedef", Boolean.valueOf(book.coverUseDefault));
    values.put("charset", book.charset);
    values.put("pinyin", book.getPinyin());
    values.put("readposition", book.readPosition);
    values.put("readpercent", Float.valueOf(book.readPercent));
    values.put("readlasttime", Long.valueOf(book.readLastTime));
    values.put("readtotaltime", Integer.valueOf(book.readTotalTime));
    values.put("readsummary", book.readSummary);
    values.put("readzoom", Integer.valueOf(book.readZoom));
    values.put("readoffsetx", Float.valueOf(book.readOffsetX));
    values.put("readoffsety", Float.valueOf(book.readOffsetY));
    values.put("author", book.author);
    values.put("bookid", Integer.valueOf(book.bookId));
    values.put("isbn", book.isbn);
    values.put("pubisher", book.publisher);
    values.put("publishdate", book.publishDate);
    values.put("class", Integer.valueOf(book.bookClass));
    values.put("tags", book.tags);
    values.put("downstatus", Integer.valueOf(book.downStatus));
    values.put("downtotalsize", Integer.valueOf(book.downTotalSize));
    values.put("downurl", book.downUrl);
    values.put("shelfcandel", Boolean.valueOf(book.shelfCanDelete));
    values.put("shelfweight", Integer.valueOf(book.shelfWeight));
    values.put("shelfhide", Boolean.valueOf(book.shelfHide));
    values.put("newchapcount", Integer.valueOf(book.newChapterCount));
    values.put("autoorder", Integer.valueOf(book.autoOrder));
    values.put("bookstatus", Integer.valueOf(book.bookStatus));
    return this.database.insert("booklist", null, values);
  }

  public final long insertMark(BookRecord mark)
  {
    ContentValues values = new ContentValues();
    values.put("markbookid", Long.valueOf(mark.bookId));
    values.put("marksummary", mark.summary);
    values.put("markposition", mark.position);
    values.put("markpercent", Float.valueOf(mark.percent));
    values.put("markstyle", Integer.valueOf(mark.style));
    values.put("marktime", Long.valueOf(mark.time));
    // Book id followed by the position keeps one mark per place in a book.
    values.put("uniquecheck", new StringBuilder(String.valueOf(mark.bookId)).append(mark.position).toString());
    // Because uniquecheck is UNIQUE, a repeated key makes insert return -1 rather than add a row.
    // hasMark builds the same key: book id 7 with position 'p120' gives '7p120'.
    return this.database.insert("marklist", null, values);
  }

  /**
   * Returns an open cursor that the caller must close. id is renamed _id because Android's
   * CursorAdapter needs a column with that name. A null sortOrder lists the most recently read
   * books first. selection goes into the query as given, with no bound arguments.
   */
  public final Cursor queryBooks(String selection, String sortOrder)
  {
    String orderBy = (sortOrder == null) ? "readlasttime desc" : sortOrder;
    Cursor cursor = this.database.query("booklist", new String[] { "id AS _id", "name", "path", "coverpath", "bookid", "coverusedef", "type", "downstatus", "downurl", "downtotalsize", "shelfweight", "shelfcandel", "shelfhide", "newchapcount", "autoorder", "readlasttime", "readpercent" }, selection, null, null, null, orderBy);
    return cursor;
  }

  /**
   * Looks up by the bookid column, not by the primary key id that getBookById uses. If several
   * rows share the value only the first is returned, and null comes back when none matches.
   */
  public final synchronized BookInfo getBookByBookId(int bookId)
  {
    Cursor cursor = this.database.query("booklist", null, "bookid=" + bookId, null, null, null, null);
    BookInfo book = null;
    if (cursor.moveToFirst())
    {
      book = new BookInfo("");
      readBook(book, cursor);
    }
    if (cursor != null)
      cursor.close();
    return book;
  }

  /**
   * Finds highlights overlapping the half-open range [start, end): a row matches when it starts
   * before end and ends after start. With start 100 and end 200, a highlight from 150 to 250
   * matches. One from 200 to 300 does not, because 200 < 200 fails, and one from 50 to 100 does
   * not, because 100 > 100 fails. Results are ordered by start.
   */
  public final ArrayList queryHighlightsInRange(long bookId, long start, long end)
  {
    StringBuilder selection = new StringBuilder().append("bookid=").append(bookId).append(" and positionstartL<").append(end).append(" and positionendL>").append(start);
    Cursor cursor = this.database.query("highlight", null, selection.toString(), null, null, null, "positionstartL ASC");
    ArrayList list = new ArrayList();
    while (cursor.moveToNext())
    {
      Bookmark highlight = new Bookmark();
      highlight.id = cursor.getLong(cursor.getColumnIndex("id"));
      highlight.bookId = cursor.getLong(cursor.getColumnIndex("bookid"));
      highlight.style = cursor.getInt(cursor.getColumnIndex("style"));
      highlight.color = cursor.getInt(cursor.getColumnIndex("color"));
      highlight.positionStartL = cursor.getLong(cursor.getColumnIndex("positionstartL"));
      highlight.positionEndL = cursor.getLong(cursor.getColumnIndex("positionendL"));
      highlight.summary = cursor.getString(cursor.getColumnIndex("summary"));
      highlight.remark = cursor.getString(cursor.getColumnIndex("remark"));
      highlight.positionStart = cursor.getString(cursor.getColumnIndex("positionstart"));
      highlight.positionEnd = cursor.getString(cursor.getColumnIndex("positionend"));
      list.add(highlight);
    }
    cursor.close();
    return list;
  }

  /**
   * Must run once before any data method; it creates both helpers and opens each database for
   * writing.
   */
  public final void init()
  {
    this.dbHelper = new BookDatabaseHelper();
    this.database = this.dbHelper.getWritableDatabase();
    this.auxHelper = new AuxDatabaseHelper();
    this.auxDatabase = this.auxHelper.getWritableDatabase();
  }

  /**
   * Deletes one mark by primary key; true only when a row was removed.
   */
  public final boolean deleteMark(long id)
  {
    if (this.database.delete("marklist", "id=" + id, null) > 0)
      return true;
    return false;
  }

  /**
   * Rebuilds the uniquecheck key the same way insertMark does, so a mark counts as present only
   * when the book id and position string match exactly.
   */
  public final boolean hasMark(long bookId, String position)
  {
    Cursor cursor = this.database.query("marklist", null, "uniquecheck=?", new String[] { bookId + position }, null, null, null);
    boolean result = cursor.getCount() > 0;
    cursor.close();
    return result;
  }

  /**
   * Deletes the row first and clears PDF data afterwards. The path is already known here, so
   * unlike deleteBook no lookup is needed beforehand. The return value reports only whether a row
   * was deleted.
   */
  public final synchronized boolean deleteBookByPath(String path)
  {
    boolean result = this.database.delete("booklist", "path =?", new String[] { path }) > 0;
    clearPdfCache(path);
    return result;
  }

  /**
   * Matches the row by path; String.valueOf turns a null path into the text 'null'. Returns the
   * number of rows changed, which is 0 when no download has that path.
   */
  public final int updateDownload(OnlineItem item)
  {
    ContentValues values = new ContentValues();
    putDownloadValues(values, item);
    return this.database.update("download", values, "path=?", new String[] { String.valueOf(item.path) });
  }

  /**
   * Rewrites all stored fields of the row whose id is highlight.id; the id itself never changes.
   */
  public final int updateHighlight(Bookmark highlight)
  {
    ContentValues values = new ContentValues();
    values.put("summary", highlight.summary);
    values.put("remark", highlight.remark);
    values.put("style", Integer.valueOf(highlight.style));
    values.put("color", Integer.valueOf(highlight.color));
    values.put("bookid", Long.valueOf(highlight.bookId));
    values.put("positionstart", highlight.positionStart);
    values.put("positionend", highlight.positionEnd);
    values.put("positionstartL", Long.valueOf(highlight.positionStartL));
    values.put("positionendL", Long.valueOf(highlight.positionEndL));
    return this.database.update("highlight", values, "id=" + highlight.id, null);
  }

  /**
   * Writes the same columns as insertBook onto the row whose primary key is book.id, so book must
   * already carry its id. Returns the number of rows changed, which is 0 for an unknown id. Unlike
   * insertBook it does not check for a null book or an empty path.
   */
  public final synchronized int updateBook(BookInfo book)
  {
    ContentValues values = new ContentValues();
    values.put("name", book.name);
    values.put("path", book.path);
    values.put("type", Integer.valueOf(book.type));
    values.put("coverpath", book.coverPath);
    values.put("coverusedef", Boolean.valueOf(book.coverUseDefault));
    values.put("charset", book.charset);
    values.put("pinyin", book.getPinyin());
    values.put("readposition", book.readPosition);
    values.put("readpercent", Float.valueOf(book.readPercent));
    values.put("readlasttime", Long.valueOf(book.readLastTime));
    values.put("readtotaltime", Integer.valueOf(book.readTotalTime));
    values.put("readsummary", book.readSummary);
    values.put("readzoom", Integer.valueOf(book.readZoom));
    values.put("readoffsetx", Float.valueOf(book.readOffsetX));
    values.put("readoffsety", Float.valueOf(book.readOffsetY));
    values.put("author", book.author);
    values.put("bookid", Integer.valueOf(book.bookId));
    values.put("isbn", book.isbn);
    values.put("pubisher", book.publisher);
    values.put("publishdate", book.publishDate);
    values.put("class", Integer.valueOf(book.bookClass));
    values.put("tags", book.tags);
    values.put("downstatus", Integer.valueOf(book.downStatus));
    values.put("downtotalsize", Integer.valueOf(book.downTotalSize));
    values.put("downurl", book.downUrl);
    values.put("shelfcandel", Boolean.valueOf(book.shelfCanDelete));
    values.put("shelfweight", Integer.valueOf(book.shelfWeight));
    values.put("shelfhide", Boolean.valueOf(book.shelfHide));
    values.put("newchapcount", Integer.valueOf(book.newChapterCount));
    values.put("autoorder", Integer.valueOf(book.autoOrder));
    values.put("bookstatus", Integer.valueOf(book.bookStatus));
    return this.database.update("booklist", values, "id=" + book.id, null);
  }

  /**
   * Matches path through a bound argument; returns the first matching book, or null.
   */
  public final synchronized BookInfo getBookByPath(String path)
  {
    Cursor cursor = this.database.query("booklist", null, "path=?", new String[] { path }, null, null, null);
    BookInfo book = null;
    if (cursor.moveToFirst())
    {
      book = new BookInfo("");
      readBook(book, cursor);
    }
    if (cursor != null)
      cursor.close();
    return book;
  }

  /**
   * Marks for one book, newest marktime first; the list is empty when the book has none.
   */
  public final ArrayList queryMarks(long bookId)
  {
    ArrayList list = new ArrayList();
    Cursor cursor = this.database.query("marklist", null, "markbookid=" + bookId, null, null, null, "marktime DESC");
    while (cursor.moveToNext())
    {
      BookRecord mark = new BookRecord();
      mark.id = cursor.getLong(cursor.getColumnIndex("id"));
      mark.bookId = cursor.getLong(cursor.getColumnIndex("markbookid"));
      mark.position = cursor.getString(cursor.getColumnIndex("markposition"));
      mark.percent = cursor.getFloat(cursor.getColumnIndex("markpercent"));
      mark.summary = cursor.getString(cursor.getColumnIndex("marksummary"));
      mark.style = cursor.getInt(cursor.getColumnIndex("markstyle"));
      mark.time = cursor.getLong(cursor.getColumnIndex("marktime"));
      list.add(mark);
    }
    if (cursor != null)
      cursor.close();
    return list;
  }

  /**
   * Returns the auxiliary database opened in init, not the main one used by the rest of this
   * class; it is null before init.
   */
  public final SQLiteDatabase getDatabase()
  {
    return this.auxDatabase;
  }

  /**
   * Loads the book before deleting it, because its path is needed to clear PDF data and can no
   * longer be read once the row is gone. Returns true only if a row was removed.
   */
  public final synchronized boolean deleteBook(long id)
  {
    BookInfo book = getBookById(id);
    if (book != null)
      clearPdfCache(book.path);
    return this.database.delete("booklist", "id=" + id, null) > 0;
  }

  /**
   * Removes the download row with this path; a null path is matched as the text 'null'.
   */
  public final boolean deleteDownload(String path)
  {
    return this.database.delete("download", "path=?", new String[] { String.valueOf(path) }) > 0;
  }

  public final synchronized BookInfo getBookById(long id)
  {
    Cursor cursor = this.database.query("booklist", null, "id=" + id, null, null, null, null);
    BookInfo book = null;
    if (cursor.moveToFirst())
    {
      book = new BookInfo("");
      readBook(book, cursor);
    }
    if (cursor != null)
      cursor.close();
    return book;
  }

  /**
   * Deletes every history row whose info equals the given text, so duplicates are removed
   * together.
   */
  public final boolean deleteHistory(String info)
  {
    return this.database.delete("history", "info=?", new String[] { String.valueOf(info) }) > 0;
  }

  /**
   * Runs the given SQL on the main database with no bound arguments and returns nothing.
   */
  public final synchronized void execSql(String sql)
  {
    this.database.execSQL(sql);
  }

  public final boolean deleteHighlight(long id)
  {
    return this.database.delete("highlight", "id=" + id, null) > 0;
  }

  /**
   * Returns an open cursor over the main database, which the caller must close.
   */
  public final synchronized Cursor rawQuery(String sql)
  {
    Cursor cursor = this.database.rawQuery(sql, null);
    return cursor;
  }

  /**
   * Uses the same field mapping as the highlight list queries, for a single row; returns null when
   * the id is not found.
   */
  public final Bookmark getHighlightById(long id)
  {
    Bookmark highlight = null;
    Cursor cursor = this.database.query("highlight", null, "id=" + id, null, null, null, null);
    if (cursor.moveToFirst())
    {
      highlight = new Bookmark();
      highlight.id = cursor.getLong(cursor.getColumnIndex("id"));
      highlight.bookId = cursor.getLong(cursor.getColumnIndex("bookid"));
      highlight.style = cursor.getInt(cursor.getColumnIndex("style"));
      highlight.color = cursor.getInt(cursor.getColumnIndex("color"));
      highlight.positionStartL = cursor.getLong(cursor.getColumnIndex("positionstartL"));
      highlight.positionEndL = cursor.getLong(cursor.getColumnIndex("positionendL"));
      highlight.summary = cursor.getString(cursor.getColumnIndex("summary"));
      highlight.remark = cursor.getString(cursor.getColumnIndex("remark"));
      highlight.positionStart = cursor.getString(cursor.getColumnIndex("positionstart"));
      highlight.positionEnd = cursor.getString(cursor.getColumnIndex("positionend"));
    }
    if (cursor != null)
      cursor.close();
    return highlight;
  }

  // Reopens the main database if it has been closed.
  public final void ensureOpen()
  {
    // dbHelper must already exist, so init has to have run; the handle that getWritableDatabase
    // returns replaces the closed one for every later call.
    if ((this.database == null) || (!this.database.isOpen()))
      this.database = this.dbHelper.getWritableDatabase();
  }

  /**
   * All highlights of one book, highest id first. Autoincrement ids grow, so the most recently
   * inserted highlights come first.
   */
  public final ArrayList queryHighlightsByBook(long bookId)
  {
    ArrayList list = new ArrayList();
    Cursor cursor = this.database.query("highlight", null, "bookid=" + bookId, null, null, null, "id DESC");
    while (cursor.moveToNext())
    {
      Bookmark highlight = new Bookmark();
      highlight.id = cursor.getLong(cursor.getColumnIndex("id"));
      highlight.bookId = cursor.getLong(cursor.getColumnIndex("bookid"));
      highlight.style = cursor.getInt(cursor.getColumnIndex("style"));
      highlight.color = cursor.getInt(cursor.getColumnIndex("color"));
      highlight.positionStartL = cursor.getLong(cursor.getColumnIndex("positionstartL"));
      highlight.positionEndL = cursor.getLong(cursor.getColumnIndex("positionendL"));
      highlight.summary = cursor.getString(cursor.getColumnIndex("summary"));
      highlight.remark = cursor.getString(cursor.getColumnIndex("remark"));
      highlight.positionStart = cursor.getString(cursor.getColumnIndex("positionstart"));
      highlight.positionEnd = cursor.getString(cursor.getColumnIndex("positionend"));
      list.add(highlight);
    }
    if (cursor != null)
      cursor.close();
    return list;
  }

  /**
   * Clears marklist for every book; returns false when the table was already empty.
   */
  public final boolean deleteAllMarks()
  {
    if (this.database.delete("marklist", null, null) > 0)
      return true;
    return false;
  }

  /**
   * Clears highlight for every book; returns false when the table was already empty.
   */
  public final boolean deleteAllHighlights()
  {
    if (this.database.delete("highlight", null, null) > 0)
      return true;
    return false;
  }

  /**
   * Removes one history row by its autoincrement _id, unlike deleteHistory, which matches the info
   * text.
   */
  public final boolean deleteHistoryById(long id)
  {
    return this.database.delete("history", "_id=" + id, null) > 0;
  }

  /**
   * Every download in insertion order by _id; the caller closes the cursor.
   */
  public final Cursor queryDownloads()
  {
    String[] columns = { "_id", "type", "path", "name", "url", "image_url", "file_size", "status", "size_str" };
    Cursor cursor = this.database.query("download", columns, null, null, null, null, "_id");
    return cursor;
  }

  /**
   * History rows newest first, by descending _id; the caller closes the cursor.
   */
  public final Cursor queryHistory()
  {
    String[] columns = { "_id", "info" };
    Cursor cursor = this.database.query("history", columns, null, null, null, null, "_id desc");
    return cursor;
  }
}
