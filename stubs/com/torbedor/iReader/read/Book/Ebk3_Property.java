package com.torbedor.iReader.read.Book;

/**
 * Stands in for the properties the native EBK3 reader (JNI.FileEbk3) reads from a book file: the
 * store's book id and whether the book is an online serial. The stand-in reader opens no file, so
 * its properties are those of no book: id 0, not online.
 */
public class Ebk3_Property {
    public int mBookId;
    private boolean online;

    public boolean isOnline() {
        return online;
    }
}
