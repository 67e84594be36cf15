/*
 * On a SAVED result the owning BookDownloadTask's notifyProgress runs. All other results are
 * ignored.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;

/** The cover of a book download is saved: the shelf redraws the book (message 121). */
final class CoverDownloadCallback implements ProgressListener {
	final BookDownloadTask task;

	CoverDownloadCallback(BookDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		if (code == Downloader.SAVED)
			task.notifyProgress();
	}
}
