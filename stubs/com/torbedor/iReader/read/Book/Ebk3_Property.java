package com.torbedor.iReader.read.Book;

/**
 * Stands in for the properties the native EBK3 reader (JNI.FileEbk3) reads from a book file: the
 * store's book id and whether the book is an online serial, as the stand-in's layout holds them.
 */
public class Ebk3_Property {
    public int mBookId;
    private boolean online;

    public Ebk3_Property(int bookId, boolean online) {
        this.mBookId = bookId;
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
