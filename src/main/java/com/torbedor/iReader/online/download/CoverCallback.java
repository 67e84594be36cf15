/*
 * Only a SAVED result does anything. A failed cover download sends no message.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;

/** The cover of an online book is saved: the shelf refreshes the book (message 116). */
final class CoverCallback implements ProgressListener {
	final BookDownloadTask2 task;

	CoverCallback(BookDownloadTask2 task) {
		this.task = task;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		if (code == Downloader.SAVED)
			AppContext.sendMessage(116, task.getBookPath());
	}
}
