/*
 * Checked exception carrying two ints fixed in the constructor; a catcher reads getCode() to
 * choose the case and getChapter() for the chapter number.
 */
package com.torbedor.iReader.read.b.scroll;

/** The next or previous page could not be loaded: code 1 at an end of the book, 2 when a chapter is missing. */
final class PageLoadException extends Exception {
    private final int code;
    private final int chapter;

    PageLoadException(int code, int chapter) {
        this.code = code;
        this.chapter = chapter;
    }

    int getCode() {
        return code;
    }

    int getChapter() {
        return chapter;
    }
}
