/*
 * Handles the answer from a DeleteSourceDialog: only choice 0 acts, calling one of two shelf
 * deletion paths with the dialog's delete-source checkbox state.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.alert.DeleteSourceDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfBookDialogListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final DeleteSourceDialog dialog;
	/**
	 * Fixed at construction: true sends choice 0 to ActivityBookShelf.clearShelf, false sends it
	 * to deleteSelectedBook.
	 */
	private final boolean fromSelection;

	ShelfBookDialogListener(ActivityBookShelf shelf, DeleteSourceDialog dialog,
			boolean fromSelection) {
		this.shelf = shelf;
		this.dialog = dialog;
		this.fromSelection = fromSelection;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		// object must be an Integer; a null or another type throws here, before the dialog is
		// dismissed.
		int which = (Integer) object;

		dialog.dismiss();

		switch (which) {
		// fromSelection picks deleteBooks over removeBooks. Both get the dialog's
		// isDeleteSourceChecked() result.
		case 0:
			if (fromSelection)
				ActivityBookShelf.clearShelf(shelf, dialog.isDeleteSourceChecked());
			else
				ActivityBookShelf.deleteSelectedBook(shelf, dialog.isDeleteSourceChecked());
			break;
		}
	}
}
