/*
 * When a dialog is dismissed, cancels the shelf's shelfLoader if one is set; with no loader the
 * dismiss does nothing.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.DialogInterface;

final class ShelfDismissListener implements DialogInterface.OnDismissListener {

	final ActivityBookShelf shelf;

	ShelfDismissListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (shelf.shelfLoader != null) {
			shelf.shelfLoader.cancel();
		}
	}
}
