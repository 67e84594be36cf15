/*
 * Handles the choice made in a book's detail dialog: it dismisses the dialog, then dispatches on
 * actionId to act on the one BookInfo it was built with.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.datacollect.OperationLogger;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.ui.extension.alert.BookDetailDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfBookActionListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final BookDetailDialog dialog;
	private final BookInfo book;

	ShelfBookActionListener(ActivityBookShelf shelf, BookDetailDialog dialog, BookInfo book) {
		this.shelf = shelf;
		this.dialog = dialog;
		this.book = book;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text, int actionId,
			Object object) {
		// The dismiss comes before the switch, so an actionId outside 0 to 2 still closes the
		// dialog and does nothing else.
		dialog.dismiss();
		switch (actionId) {
		// 0 opens the book, 1 picks its cover in the picture browser; each logs its own event first.
		case 0:
			OperationLogger.logEvent("AE211");
			ActivityBookShelf.onBookInfoChanged(shelf, false, book);
			break;
		case 1:
			OperationLogger.logEvent("AE212");
			// The picker gets the book's path under BookPath, and its result comes back to the
			// shelf with request code 5.
			shelf.startActivityForResult(new Intent(shelf, ActivityLocalImage.class).putExtra("BookPath", book.path), 5);
			break;
		case 2:
			// Case 2 logs no event and passes no book, only false, to showDeleteBookDialog.
			ActivityBookShelf.showDeleteBookDialog(shelf, false);
			break;
		}
	}
}
