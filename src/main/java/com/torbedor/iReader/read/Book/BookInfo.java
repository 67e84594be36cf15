/*
 * Plain data with two derived values: getPinyin falls back to the name for sorting, and load sets
 * the name from path. ActivityOnline looks a book up by path and writes readPosition back.
 */
package com.torbedor.iReader.read.Book;

/**
 * A book on the shelf: one row of the booklist table.
 */
public class BookInfo {
    public int id;
    public String name;
    public String path;
    public int type;
    public String coverPath;
    public boolean coverUseDefault;
    public String charset;
    public String pinyin;
    /**
     * The reading place as a key string; ActivityOnline stores ElementMeta.toKey() here to open
     * the book at a chapter.
     */
    public String readPosition;
    public float readPercent;
    public long readLastTime;
    public int readTotalTime;
    public String readSummary;
    public int readZoom;
    public float readOffsetX;
    public float readOffsetY;
    public String author;
    public int bookId;
    public String isbn;
    public String publisher;
    public String publishDate;
    public int bookClass;
    public String tags;
    public int downStatus;
    public int downTotalSize;
    public String downUrl;
    public boolean shelfCanDelete;
    public int shelfWeight;
    public boolean shelfHide;
    public int newChapterCount;
    public int autoOrder;
    public int bookStatus;
    /** The book's details as shown to the user (the detail dialog fills it when missing). */
    public String detailInfo;

    public BookInfo() {
    }

    public BookInfo(String path) {
        this.path = path;
    }

    /** The sort key of the shelf's name order: the stored one, else the name. */
    public String getPinyin() {
        return pinyin != null ? pinyin : name;
    }

    /** Fills the name from the file: its file name without the extension. */
    public void load() {
        // path must be set first, for example through BookInfo(path). Tale.of.Two.txt gives
        // Tale.of.Two, while .hidden keeps its whole name because a dot at position 0 is not taken
        // as an extension.
        String fileName = new java.io.File(path).getName();
        int dot = fileName.lastIndexOf('.');
        name = dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
