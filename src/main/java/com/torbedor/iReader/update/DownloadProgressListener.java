/*
 * Code 7 ends a download and code 0 marks a failed transfer; any other code is ignored.
 */
package com.torbedor.iReader.update;

import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.FileUtil;

/**
 * Ends an update download: the complete temporary file takes the file's name and the callback hears
 * 6; a failed transfer is resumed up to three times, then paused.
 */
final class DownloadProgressListener implements ProgressListener {
	final DownloadTask task;

	DownloadProgressListener(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		UpdateInfo info = task.info;
		if (code == 7) {
			// The temporary file is renamed first, so the length read next is that of the final
			// file.
			FileUtil.renameFile(info.filePathNameTemp, info.filePathName);
			info.downloadedBytes = (int) FileUtil.getFileLength(info.filePathName);
			info.progress = 100;
			info.downloadState = 4;
			UpdateDownloadDao.save(info, "update");
			// Holding the manager's lock keeps the callback from being replaced between reading it
			// and calling it.
			synchronized (DownloadManager.getInstance()) {
				DownloadCallback callback = DownloadManager.getInstance().getCallback();
				if (callback != null) {
					callback.onStateChanged(6, info);
				}
			}
		} else if (code == 0) {
			info.downloadedBytes = (int) FileUtil.getFileLength(info.filePathNameTemp);
			// Three retries, so the fourth failure pauses: counts 0, 1 and 2 resume, and count 3
			// pauses.
			if (task.retryCount < 3) {
				task.retryCount++;
				task.resume();
			} else {
				DownloadTask.pauseTask(task);
			}
		}
	}
}
