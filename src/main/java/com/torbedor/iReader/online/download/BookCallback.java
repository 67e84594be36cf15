/*
 * Given to the Downloader of a BookDownloadTask2's book file. Only a SAVED result goes on to
 * saveChapter; every other result sends message 120 with the book path.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;

/** The book file of an online book is saved: the chapter is appended to it (else message 120). */
final class BookCallback implements ProgressListener {
	final BookDownloadTask2 task;

	BookCallback(BookDownloadTask2 task) {
		this.task = task;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		if (code == Downloader.SAVED)
			task.saveChapter();
		else
			AppContext.sendMessage(120, task.getBookPath());
	}
}
