package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.datacollect.OperationLogger;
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
		// The dialog closes for every actionId, unknown ones included, before any action runs.
		dialog.dismiss();
		switch (actionId) {
		// 0 and 1 differ only in the flag passed to handleBookAction, and each logs its own event
		// first.
		case 0:
			OperationLogger.logEvent("AE211");
			ActivityBookShelf.onBookInfoChanged(shelf, false, book);
			break;
		case 1:
			OperationLogger.logEvent("AE212");
			ActivityBookShelf.onBookInfoChanged(shelf, true, book);
			break;
		case 2:
			ActivityBookShelf.showDeleteBookDialog(shelf, false);
			break;
		}
	}
}
