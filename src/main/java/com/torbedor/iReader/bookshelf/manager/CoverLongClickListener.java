/*
 * Each cover gets its own instance holding the adapter and its book. The long-click listener is
 * read only when the press happens, so one set later is still used.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.view.View;

import com.torbedor.iReader.bookshelf.model.BookItem;

/** Hands a long press on a cover to the adapter's long-click listener. */
final class CoverLongClickListener implements View.OnLongClickListener {
    private final BookshelfAdapter adapter;
    private final BookItem item;

    CoverLongClickListener(BookshelfAdapter adapter, BookItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.longClickListener != null) {
            adapter.longClickListener.onBookLongClick(item);
        }
        // Returns true even when no listener is set, so the long press is always consumed and the
        // normal click handler does not also fire.
        return true;
    }
}
