/*
 * Callback given the book under a long press; unlike a tap, no view is passed.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.bookshelf.model.BookItem;

/** A long press on a book cover. */
public interface BookLongClickListenerIface {
    void onBookLongClick(BookItem bookItem);
}
