package com.torbedor.iReader.JNI;

import com.torbedor.iReader.read.Book.Ebk3_Property;

/**
 * Stands in for the native reader and writer of EBK3 books, the maker's own closed, encrypted
 * format, which no served package reads. It opens no file: d() (open) is false, so the reader
 * reports that the book cannot be opened (402); the book has no properties, no embedded chapters
 * and writes no cache; writing a book id into a downloaded book and appending a downloaded chapter
 * to a book both fail (-1), so the app's own failure path runs.
 */
public class FileEbk3 {
    public FileEbk3() {
    }

    /** A reader of the book file at path. */
    public FileEbk3(String path) {
    }

    /** Opens the book: false, no EBK3 file can be read here. */
    public boolean d() {
        return false;
    }

    /** The book's properties (none: id 0, not online). */
    public Ebk3_Property f() {
        return new Ebk3_Property();
    }

    /** The chapters held in the book file itself (none). */
    public int[] e() {
        return new int[0];
    }

    /** Closes the book. */
    public void a() {
    }

    /** Writes the book's cache to cachePath + ".cache" (nothing is written). */
    public void a(String cachePath) {
    }

    /** Appends a downloaded chapter file to the open book's cache: -1, it fails. */
    public int a(String chapterPath, String auxPath, int bookId) {
        return -1;
    }

    /** Appends the chapter file to the book (aux: the book's temporary file). */
    public static int append(String bookPath, String chapterPath, String auxPath, int bookId) {
        return -1;
    }

    /** Writes the store's book id into the book file. */
    public static int writeBookId(String bookPath, int bookId) {
        return -1;
    }
}
