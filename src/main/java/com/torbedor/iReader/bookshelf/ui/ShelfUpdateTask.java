/*
 * Acts on one update-check status posted by ShelfUpdateCallback on the shelf's handler. Statuses 1
 * and 3 end the progress display, showing a toast or the net error only when notifyUser is set.
 * Status 2 saves the offered update to preferences and starts it through UpdateChecker, 4 shows
 * the install dialog, 5 hands off to handleUpdateResult, and any other status does nothing.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.update.UpdateChecker;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

final class ShelfUpdateTask implements Runnable {
	private final int action;
	private final UpdateInfo updateInfo;
	final ShelfUpdateCallback owner;

	ShelfUpdateTask(ShelfUpdateCallback owner, int action, UpdateInfo updateInfo) {
		this.owner = owner;
		this.action = action;
		this.updateInfo = updateInfo;
	}

	@Override
	public final void run() {
		try {

			switch (action) {
			case 1:

				// 已是最新版本
				if (owner.notifyUser) {
					owner.shelf.showToast(AppContext.getString(R.string.updated));
				}
				owner.shelf.dismissProgress();

				break;

			case 2:
				owner.shelf.dismissProgress();

				String oleKey = PreferenceStore.getInstance().getString("UPDATE_KEY_PFE_KEY", "");
				// When the stored path differs from the offered one, the two flags
				// ShelfUpdateDialogListener sets are reset for the new file; a null on either side
				// skips the reset.
				if (oleKey != null && updateInfo.filePathName != null && !oleKey.equals(updateInfo.filePathName)) {
					PreferenceStore.getInstance().putBoolean("UPDATE_PFE_KEY", false);
					PreferenceStore.getInstance().putBoolean("UPDATE_FORCE_PFE_KEY", false);
				}

				// The offered path becomes the new key, saved along with forceUpdate, wifiAuth and
				// the update's details before the update starts.
				PreferenceStore.getInstance().putString("UPDATE_KEY_PFE_KEY", updateInfo.filePathName);
				PreferenceStore.getInstance().putBoolean("UPDATE_FORCE", UpdateUtil.forceUpdate);
				PreferenceStore.getInstance().putBoolean("UPDATE_WIFI", UpdateUtil.wifiAuth);

				PreferenceStore.getInstance().putString("DOWNLOAD_URK_PFE_KEY", updateInfo.downloadUrl);
				PreferenceStore.getInstance().putString("UPDATE_DES_PFE_KEY", updateInfo.description);
				PreferenceStore.getInstance().putString("VERSION_NAME_PFE_KEY", updateInfo.versionName);
				PreferenceStore.getInstance().putString("UPDATE_FILENAME_PFE_KEY", updateInfo.fileName);

				// New callbacks with the same notifyUser are passed on, so later statuses loop
				// back into ShelfDownloadTask and this class.
				UpdateChecker.getInstance().startUpdate(
						owner.shelf,
						updateInfo,
						new ShelfDownloadCallback(owner.shelf,
								owner.notifyUser),
						new ShelfUpdateCallback(owner.shelf,
								owner.notifyUser));

				break;
			case 4:
				// 提示自动更新的更新版本提示框
				if (UpdateUtil.forceUpdate) {
					// A forced update shows the install dialog every time this status arrives.
					owner.shelf.showInstallDialog(updateInfo);
				} else {
					// Otherwise the dialog shows at most once a day via the stored stamp, unless
					// notifyUser asks for it; a stamp equal to today with notifyUser false skips
					// the dialog.
					if (!DisplayUtil.isToday(PreferenceStore.getInstance().getInt("NEW_APP_INSTALL_PFE_KEY", 0)) || owner.notifyUser) {
						PreferenceStore.getInstance().putInt("NEW_APP_INSTALL_PFE_KEY", DisplayUtil.today());
						owner.shelf.showInstallDialog(updateInfo);
					}
				}
				break;
			case 3:
				// 提示网络错误
				if (owner.notifyUser) {
					owner.shelf.showNetError();
				}
				// Progress is dismissed only after the error is shown.
				owner.shelf.dismissProgress();

				break;
			case 5:
				// Status 5 is handled entirely by the shelf, passing notifyUser through.
				ActivityBookShelf.handleUpdateResult(owner.shelf, updateInfo, owner.notifyUser);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Any exception is printed and dropped, so the rest of that status's steps are
			// skipped.
			e.printStackTrace();
		}
	}
}
