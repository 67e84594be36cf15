/*
 * Handles long presses on shelf books: outside edit mode and with the sliding panel closed, a long
 * press on any entry other than "Net_Book_Path" makes it the selected book and shows the book
 * menu.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.bookshelf.manager.BookLongClickListenerIface;
import com.torbedor.iReader.bookshelf.model.BookItem;

final class BookLongClickListener implements AdapterView.OnItemLongClickListener,
		BookLongClickListenerIface {
	final ActivityBookShelf shelf;

	private BookLongClickListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	BookLongClickListener(ActivityBookShelf shelf, byte b) {
		this(shelf);
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			final int position, long id) {
		// Returning false leaves the long press unconsumed by this AdapterView callback.
		return false;
	}

	@Override
	public final void onBookLongClick(BookItem bookItem) {
		// The scroll position is saved even when the press is then ignored.
		shelf.saveScrollPosition();

		if (shelf.bookShelfView == null || !shelf.bookShelfView.isOpen()) {
			if (shelf.editMode != ShelfMode.Edit
					&& !(bookItem.filePath.equals("Net_Book_Path"))) {
				shelf.selectedBook = null;
				shelf.selectedBook = bookItem;

				// 显示菜单
				if (shelf.selectedBook != null)
					shelf.showBookMenu();
			}
		}
	}
}
