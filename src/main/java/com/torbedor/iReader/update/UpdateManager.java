/*
 * install is the one action here. It either hands over a valid package already on disk or queues
 * its download, asking DownloadManager for the task state.
 */
package com.torbedor.iReader.update;

import android.app.Activity;

import com.torbedor.iReader.util.FileUtil;

/**
 * The update found by a check, without asking: a package already downloaded goes to the installer,
 * else it is downloaded (the Wi-Fi-only silent update).
 */
public final class UpdateManager {
	private static UpdateManager instance;

	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/** The update download of the file at path, or null. */
	public UpdateInfo getUpdateInfo(String path) {
		// Walks a copy of the task infos, so the manager's lock is not held during the search.
		for (UpdateInfo info : DownloadManager.getInstance().getTasks()) {
			if (info.filePathName.equals(path)) {
				return info;
			}
		}
		return null;
	}

	public void install(Activity activity, UpdateInfo info) {
		// A file that exists but is not a valid package falls through and is downloaded again.
		if (FileUtil.isExistingFile(info.filePathName) && UpdateUtil.isApkValid(activity, info.filePathName)) {
			UpdateUtil.install(activity, info.filePathName, null);
			return;
		}
		if (!DownloadManager.getInstance().isDownloading(info.filePathName)) {
			// addTask replaces any earlier task for the path, so a paused or stopped one restarts
			// as a new DownloadTask.
			DownloadManager.getInstance().addTask(new DownloadTask(info));
			DownloadManager.getInstance().startDownload(info.filePathName);
		}
	}
}
