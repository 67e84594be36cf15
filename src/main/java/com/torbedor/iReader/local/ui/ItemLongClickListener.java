/*
 * Stores the long-pressed row as the activity's selected book. Returning true consumes the press
 * for null or excluded rows. Returning false for the rest lets the list go on to its context menu.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.bookshelf.item.BookItem2;

/**
 * A long press on a row (a file, a folder or an image) chooses it for the context menu, which
 * then opens; label rows have none.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ActivityLocalBase activity;

	ItemLongClickListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		BookItem2 item = (BookItem2) parent.getItemAtPosition(position);
		if (item == null || item.isExcluded()) {
			return true;
		}
		activity.selectedBook = item;
		return false;
	}
}
