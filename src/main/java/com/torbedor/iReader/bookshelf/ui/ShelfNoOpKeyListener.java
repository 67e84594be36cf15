/*
 * Dialog key listener that returns false for every key, so each key goes to the dialog's default
 * handling; the shelf is never used.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ShelfNoOpKeyListener implements DialogInterface.OnKeyListener {

	final ActivityBookShelf shelf;

	ShelfNoOpKeyListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		return false;
	}
}
