/*
 * Plain data with no behaviour; bookId ties each bookmark to its shelf book.
 */
package com.torbedor.iReader.read.Book;

/**
 * A bookmark: one row of the marklist table.
 */
public class BookRecord {
    public long id;
    public long bookId;
    public String position;
    public float percent;
    public String summary;
    public int style;
    public long time;
}
