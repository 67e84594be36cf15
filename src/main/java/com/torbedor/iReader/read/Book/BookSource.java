/*
 * Holds only the two scroll-mode steps. IBook gives both a default of -1, so a book without pages
 * reports failure.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.Core.PageCursor;

/**
 * The book as the scroll animators read it, a page at a time: the page after pos (movePrevious)
 * and the page before it (gotoChapter), each giving 1 when pos moved, -1 when it failed, -2 at
 * the end of the book and -3 when the chapter is not there yet.
 */
public interface BookSource {
    int movePrevious(PageCursor pos);

    int gotoChapter(PageCursor pos);
}
