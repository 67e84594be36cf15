/*
 * Handles the reply to a status request. A reply that is not TEXT, or text that is not a whole
 * number after trimming, leaves both the book and its row unchanged.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.read.Book.BookInfo;

/** The status of a serial book (a number in the reply text) is stored in the book's row. */
final class BookStatusCallback implements ProgressListener {
	final BookStatusChecker checker;
	final BookInfo book;

	BookStatusCallback(BookStatusChecker checker, BookInfo book) {
		this.checker = checker;
		this.book = book;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		if (code != Downloader.TEXT)
			return;
		try {
			// Example: the reply " 2\n" trims to "2", which sets bookStatus to 2 before the row is
			// written.
			book.bookStatus = Integer.parseInt(((String) data).trim());
		} catch (NumberFormatException e) {
			return;
		}
		BookDatabase.getInstance().updateBook(book);
	}
}
