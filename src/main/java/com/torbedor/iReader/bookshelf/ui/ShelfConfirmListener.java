/*
 * Closes the shelf when the AlertDialog2 it was built for is confirmed; the dialog is dismissed
 * first in every case, so a false answer only closes the dialog.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfConfirmListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final AlertDialog2 dialog;

	ShelfConfirmListener(ActivityBookShelf shelf, AlertDialog2 dialog) {
		this.shelf = shelf;
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		dialog.dismiss();

		// object must be a Boolean; a null would throw on unboxing after the dismiss.
		if ((Boolean) object) {
			shelf.closeShelf();
		}
	}
}
