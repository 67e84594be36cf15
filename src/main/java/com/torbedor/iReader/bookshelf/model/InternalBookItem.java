/*
 * A plain record filled once per book entry. fixedFlag holds 1 or 0 rather than a boolean, and the
 * string fields stay null when the entry lacks them.
 */
package com.torbedor.iReader.bookshelf.model;

/**
 * A book shipped with the app (one entry of /res/raw/internal_books.xml): the file it is saved as,
 * the class-path resources of the book and its cover, and whether it goes to the sdcard ("1").
 */
public class InternalBookItem {
    public String location;
    public String fileName;
    public String bookResource;
    public String coverResource;
    public int fixedFlag;
}
