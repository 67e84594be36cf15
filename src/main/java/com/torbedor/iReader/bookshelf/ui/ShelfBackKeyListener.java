/*
 * Dialog key listener that closes the shelf on Back, but only while UpdateUtil.forceUpdate is set.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.torbedor.iReader.update.UpdateUtil;

final class ShelfBackKeyListener implements DialogInterface.OnKeyListener {

	final ActivityBookShelf shelf;

	ShelfBackKeyListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// The key action is not tested, so a single press meets this check on both its down and up
		// events; returning true consumes the key.
		if (UpdateUtil.forceUpdate && keyCode == KeyEvent.KEYCODE_BACK) {
			shelf.closeShelf();
			return true;
		}
		return false;
	}

}
