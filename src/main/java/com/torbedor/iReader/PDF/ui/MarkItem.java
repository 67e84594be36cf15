/*
 * Plain holder for one row of the pdfmark table. It is filled by MarkManager.readMark, or by
 * callers before they pass it to addMark.
 */
package com.torbedor.iReader.PDF.ui;

/**
 * One PDF bookmark: a page (0-based) of a book, and when it was marked.
 */
public final class MarkItem {
    private long id;
    private String bookName;
    private int page;
    private long time;

    public long getId() {
        return id;
    }

    /**
     * Package-private because the id comes only from the database: readMark sets it from the row,
     * and addMark sets it from the insert result, which is -1 if the insert failed.
     */
    void setId(long id) {
        this.id = id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
