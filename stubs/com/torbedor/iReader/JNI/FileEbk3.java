package com.torbedor.iReader.JNI;

/**
 * Stands in for the native reader and writer of EBK3 books, the maker's own closed, encrypted
 * format, which no served package reads. It opens no file: writing the book id into a downloaded
 * book and appending a downloaded chapter file to a book both fail (-1), so the app's own failure
 * path runs.
 */
public class FileEbk3 {
    /** Appends the chapter file to the book (aux: the book's temporary or index file). */
    public static int append(String bookPath, String chapterPath, String auxPath, int bookId) {
        return -1;
    }

    /** Writes the store's book id into the book file. */
    public static int writeBookId(String bookPath, int bookId) {
        return -1;
    }
}
