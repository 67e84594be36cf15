/*
 * View key listener that returns false for every key, so the view handles keys as if no listener
 * were set.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.KeyEvent;
import android.view.View;

final class ShelfNoOpViewKeyListener implements View.OnKeyListener {

	final ActivityBookShelf shelf;

	ShelfNoOpViewKeyListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}


	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}
}
