/*
 * A DownloadTask for PageCache. setup must run before start. On either result its hooks remove the
 * task from PageCache, and only a success also starts the next waiting page.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.online.DownloadTask;

/**
 * A chapter fetched ahead while reading: the chapter file of a book, with no book file to append
 * it to.
 */
final class PageTask extends DownloadTask {
	private int bookId;
	private int chapId;

	final void setup(int bookId, int chapId, String url, String path) {
		// Type 0 and always resumable, so a partly fetched chapter file is continued rather than
		// restarted.
		init(url, path, 0, true);
		this.bookId = bookId;
		this.chapId = chapId;
	}

	final int getBookId() {
		return bookId;
	}

	final int getChapterIndex() {
		return chapId;
	}

	@Override
	public final void onSuccess() {
		PageCache.getInstance().removeTask(filePathName);
		PageCache.getInstance().startNextPending();
	}

	@Override
	protected final void onFailed() {
		PageCache.getInstance().removeTask(filePathName);
	}
}
