/*
 * Each cover gets its own instance holding the adapter, its book and its cover view. The adapter's
 * listener is read at tap time, so a listener set after the cover was bound still gets the tap.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.view.View;

import com.torbedor.iReader.bookshelf.model.BookItem;

/** Hands a tap on a cover to the adapter's book listener. */
final class CoverClickListener implements View.OnClickListener {
    private final BookshelfAdapter adapter;
    private final BookItem item;
    private final BookCoverItem cover;

    CoverClickListener(BookshelfAdapter adapter, BookItem item, BookCoverItem cover) {
        this.adapter = adapter;
        this.item = item;
        this.cover = cover;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the tap does nothing.
        if (adapter.listener != null) {
            adapter.listener.onBookClick(item, cover);
        }
    }
}
