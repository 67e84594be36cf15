/*
 * Reacts to the end of a chapter-list download started by ChapterListLoader, and reads that
 * loader's refreshing flag, listener and skippedCount.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;

/** The chapter-list XML is saved: it is parsed into the list file, the waiting dialog closes and the listener is told. */
final class ChapterListCallback implements ProgressListener {
	final ChapterListLoader loader;

	ChapterListCallback(ChapterListLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		// The dialog is closed only when this load showed it (refreshing). The flag is then
		// cleared on every result.
		if (loader.refreshing)
			AppContext.hideProgressDialog();
		loader.refreshing = false;
		ChapterListener listener = loader.listener;
		if (code == Downloader.SAVED) {
			// skippedCount is passed on only after parsing. With a null listener, a SAVED list is
			// still parsed but no one is told.
			loader.parseChapterList();
			if (listener != null)
				listener.onUpdate(loader.skippedCount);
		} else if (listener != null) {
			listener.onFail();
		}
	}
}
