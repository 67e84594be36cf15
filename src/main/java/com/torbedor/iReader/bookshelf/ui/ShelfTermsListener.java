/*
 * Answers an AlertDialog2: false closes the shelf; true stores true under lealterms, then calls
 * finishStartup.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfTermsListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final AlertDialog2 dialog;

	ShelfTermsListener(ActivityBookShelf shelf, AlertDialog2 dialog) {
		this.shelf = shelf;
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		dialog.dismiss();

		if (!(Boolean) object) {
			shelf.closeShelf();
		} else {
			// The flag is written before finishStartup runs, so it is already set if startup reads
			// it.
			PreferenceStore.getInstance().putBoolean("lealterms", true);
			shelf.finishStartup();
		}
	}

}
