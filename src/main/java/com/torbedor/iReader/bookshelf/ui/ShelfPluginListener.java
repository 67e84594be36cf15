/*
 * Answers an AlertDialog2: the dialog is always dismissed, and on a true answer ActivityPlugin is
 * started from the shelf.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class ShelfPluginListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final AlertDialog2 dialog;

	ShelfPluginListener(ActivityBookShelf shelf, AlertDialog2 dialog) {
		this.shelf = shelf;
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		dialog.dismiss();

		// A plain startActivity is used, so no result returns to the shelf, unlike the side menu's
		// plugin entry, which uses request code 7.
		if ((Boolean) object) {
			Intent intent = new Intent(shelf, ActivityPlugin.class);
			shelf.startActivity(intent);
		}
	}
}
