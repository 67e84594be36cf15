/*
 * Answers shelf.forceUpdateDialog: it always dismisses the dialog, then on true installs the
 * update and closes the shelf, and on false closes only when UpdateUtil.forceUpdate is set.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

final class ShelfConfirmDialogListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final UpdateInfo updateInfo;

	ShelfConfirmDialogListener(ActivityBookShelf shelf, UpdateInfo updateInfo) {
		this.shelf = shelf;
		this.updateInfo = updateInfo;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {
		shelf.forceUpdateDialog.dismiss();
		if ((Boolean) object) {
			// Install errors go to an InstallErrorListener built with byte 0; closeShelf follows
			// the install call at once.
			UpdateUtil.install(shelf, updateInfo.filePathName, new InstallErrorListener(shelf, (byte) 0));
			shelf.closeShelf();
		} else if (UpdateUtil.forceUpdate) {
			shelf.closeShelf();
		}
	}

}
