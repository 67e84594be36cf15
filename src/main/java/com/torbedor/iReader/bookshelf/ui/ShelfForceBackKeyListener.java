/*
 * While UpdateUtil.forceUpdate is set, any key on the dialog closes the shelf and is consumed;
 * otherwise keys pass through untouched.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.torbedor.iReader.update.UpdateUtil;

final class ShelfForceBackKeyListener implements DialogInterface.OnKeyListener {

	final ActivityBookShelf shelf;

	ShelfForceBackKeyListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Unlike ShelfBackKeyListener, there is no key code or action test here.
		if (UpdateUtil.forceUpdate) {
			shelf.closeShelf();
			return true;
		}
		return false;
	}

}
