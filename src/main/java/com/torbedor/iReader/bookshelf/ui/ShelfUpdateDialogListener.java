/*
 * Answers shelf.updateDialog: choice 0 starts downloading updateInfo if checkReadableError reports
 * no error, and choice 1 either closes the shelf under a forced update or ignores this update.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.torbedor.iReader.update.DownloadManager;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

final class ShelfUpdateDialogListener implements CompoundChangeListener {

	final ActivityBookShelf shelf;

	private final UpdateInfo updateInfo;

	ShelfUpdateDialogListener(ActivityBookShelf shelf, UpdateInfo updateInfo) {
		this.shelf = shelf;
		this.updateInfo = updateInfo;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text,
			int checkedId, Object object) {

		// The dismiss comes first, so any choice, even one other than 0 or 1, closes the dialog.
		shelf.updateDialog.dismiss();

		int which = (Integer) object;

		if (which == 0) {
			int resId = shelf.checkReadableError();
			if (resId != 0) {
				AppContext.showToast(resId);
			} else {
				// A fresh callback with notifyUser true is set before the download starts, so
				// ShelfDownloadTask shows its toasts.
				DownloadManager.getInstance().setCallback(new ShelfDownloadCallback(shelf, true));

				DownloadManager.getInstance().download(shelf, updateInfo);
				// The flag written depends on forceUpdate: UPDATE_PFE_KEY for a normal update,
				// UPDATE_FORCE_PFE_KEY for a forced one; ShelfUpdateTask resets both when a
				// different file is offered.
				if (!UpdateUtil.forceUpdate) {
					PreferenceStore.getInstance().putBoolean(
							"UPDATE_PFE_KEY", true);
				} else {
					PreferenceStore.getInstance().putBoolean(
							"UPDATE_FORCE_PFE_KEY", true);
				}
			}

		} else if (which == 1) {
			if (UpdateUtil.forceUpdate) {
				shelf.closeShelf();
			} else {
				DownloadManager.getInstance().ignoreUpdate(updateInfo);
				// Declining a normal update also clears UPDATE_PFE_KEY.
				PreferenceStore.getInstance().putBoolean("UPDATE_PFE_KEY",
						false);
			}

		}
	}
}
