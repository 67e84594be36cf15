/*
 * Acts only on a SAVED result, sending message 116 with the PackDownloadTask's save path. Failures
 * are dropped without notice.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;

/** The cover of a book whose chapter pack came in is saved: the shelf refreshes the book (message 116). */
final class CoverDownloadListener implements ProgressListener {
	final PackDownloadTask task;

	CoverDownloadListener(PackDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		if (code == Downloader.SAVED)
			AppContext.sendMessage(116, task.getSavePath());
	}
}
