package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.ui.extension.alert.DeleteSourceDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfSelectListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final DeleteSourceDialog dialog;
	private final String path;

	ShelfSelectListener(ActivityBookShelf shelf, DeleteSourceDialog dialog, String path) {
		this.shelf = shelf;
		this.dialog = dialog;
		this.path = path;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		int which = (Integer) object;

		dialog.dismiss();

		switch (which) {
		case 0:
			// With the box checked, every book whose file is gone (this one too) is removed with its
			// files. Otherwise only the book at this path is deleted from the database.
			if (dialog.isDeleteSourceChecked()) {
				ActivityBookShelf.removeMissingBooks(shelf);
			} else {
				BookDatabase.getInstance().deleteBookByPath(path);
				shelf.reloadBookList();
				// After the reload, the list goes back to the saved position and top offset.
				shelf.bookListView.setSelectionFromTop(shelf.savedPosition, shelf.savedListTop);
			}
			break;
		}
	}
}
