/*
 * Closes the shelf when Back is pressed on the dialog, yet returns false so the dialog still
 * handles the key itself.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ShelfKeyLogListener implements DialogInterface.OnKeyListener {

	final ActivityBookShelf shelf;

	ShelfKeyLogListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {

		// Only the down action is tested, so one press closes the shelf once.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			String message = "======================" + event.getAction();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				shelf.closeShelf();
			}
		}


		return false;
	}
}
