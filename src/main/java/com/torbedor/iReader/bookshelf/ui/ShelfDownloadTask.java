/*
 * Acts on one download status posted by ShelfDownloadCallback: status 1 queues and starts the
 * update download, status 6 stamps today and shows the install dialog, any other status is
 * ignored.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.update.DownloadManager;
import com.torbedor.iReader.update.DownloadTask;
import com.torbedor.iReader.update.UpdateInfo;

final class ShelfDownloadTask implements Runnable {
	final ShelfDownloadCallback owner;
	private final int action;
	private final UpdateInfo updateInfo;

	ShelfDownloadTask(ShelfDownloadCallback owner, int action, UpdateInfo updateInfo) {
		this.owner = owner;
		this.action = action;
		this.updateInfo = updateInfo;
	}

	@Override
	public final void run() {
		try {

			switch (action) {
			case 1:
				// Both branches go on to queue and start the download; the check only picks which
				// toast to show, and only when notifyUser is set.
				if (DownloadManager.getInstance().isDownloading(updateInfo.filePathName)) {
					if (owner.notifyUser) {
						AppContext.showToast(AppContext.getString(R.string.update_downloading_msg));
					}
				} else {
					if (owner.notifyUser) {
						AppContext.showToast(AppContext.getString(R.string.update_start_msg));
					}
				}

				DownloadTask task = new DownloadTask(updateInfo);
				DownloadManager.getInstance().addTask(task);
				DownloadManager.getInstance().startDownload(updateInfo.filePathName);
				
				break;

			case 6:
				// Today's stamp under NEW_APP_INSTALL_PFE_KEY is what ShelfUpdateTask checks with
				// isToday before showing the install dialog again.
				PreferenceStore.getInstance().putInt("NEW_APP_INSTALL_PFE_KEY", DisplayUtil.today());
				owner.shelf.showInstallDialog(updateInfo);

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
