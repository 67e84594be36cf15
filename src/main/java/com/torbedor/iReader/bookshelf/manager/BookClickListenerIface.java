/*
 * Callback given the tapped book and the view that was tapped.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.view.View;

import com.torbedor.iReader.bookshelf.model.BookItem;

/** A tap on a book cover. */
public interface BookClickListenerIface {
    void onBookClick(BookItem bookItem, View view);
}
