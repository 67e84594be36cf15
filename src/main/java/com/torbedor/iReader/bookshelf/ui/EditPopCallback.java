/*
 * Runs when the shelf edit popup is dismissed: it drops the shelf's popup reference, switches the
 * shelf back to ShelfMode.Pub and restores the saved list scroll position.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

final class EditPopCallback implements PopCallback {
	
	final ActivityBookShelf shelf;
	
	EditPopCallback(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onDismiss() {
		ActivityBookShelf.clearEditPop(shelf);
        shelf.editMode = ShelfMode.Pub;
        shelf.restoreScrollPosition();
	}
}
