/*
 * Runs when an AlertBoxDialog is answered: for choice 0 it asks the shelf for a readability error
 * and either toasts it or starts an update check at once.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.base.AlertBoxDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfClearListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final AlertBoxDialog dialog;

	ShelfClearListener(ActivityBookShelf shelf, AlertBoxDialog dialog) {
		this.shelf = shelf;
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		dialog.dismiss();

		if ((Integer) object == 0) {
			int resId = shelf.checkReadableError();
			// A non-zero result is used as a string resource id for the toast; only zero lets
			// checkUpdateNow run.
			if (resId != 0) {
				AppContext.showToast(resId);
			} else {
				ActivityBookShelf.checkUpdateNow(shelf);
			}
		}
	}
}
