/*
 * Singleton queue for whole-book downloads. On creation, and on each reset, it queues again every
 * shelf book whose download status is nonzero, most recently read first, with type 2. addDownload
 * queues a book unless its path is already running and then either hands an order URL to
 * OrderManager or starts the download at once; download resumes an existing entry whenever any are
 * pending.
 */
package com.torbedor.iReader.online.download;

import android.database.Cursor;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.online.DownloadQueue;
import com.torbedor.iReader.online.DownloadRequest;

public class DownloadManager extends DownloadQueue {

	public static void showOpeningTip(String bookPath) {
		String text = AppContext.getContext().getResources().getString(R.string.opening_tip);
		AppContext.showProgressDialog(text, new CatalogCallback(), bookPath);
	}

	private static DownloadManager instance = null;

	// Unfinished downloads of the shelf are queued again when the queue is first used.
	private DownloadManager() {
		reset();
	}

	public static DownloadManager getInstance() {
		// Creation happens under the class lock so concurrent first calls build one instance; the
		// constructor's reset reads the book database.
		synchronized (DownloadManager.class) {
			if (instance != null)
				return instance;
			instance = new DownloadManager();
		}

		return instance;
	}

	@Override
	public final void reset() {
		super.reset();

		// downstatus <> 0 picks the unfinished books, and each row's bookid, downurl, path and
		// downtotalsize rebuild one task.
		Cursor cursor = BookDatabase.getInstance().queryBooks("downstatus <> 0",
				"readlasttime desc");
		int count = cursor.getCount();
		// The cursor is closed on both branches; with zero rows no task is queued.
		if (count > 0) {
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {
				addBookTask(
						cursor.getInt(cursor.getColumnIndex("bookid")),
						cursor.getString(cursor.getColumnIndex("downurl")),
						cursor.getString(cursor.getColumnIndex("path")),
						cursor.getInt(cursor.getColumnIndex("downtotalsize")),
						2);

				cursor.moveToNext();
			}
			cursor.close();
		} else {
			cursor.close();
		}
	}

	private String addBookTask(int bookId, String downUrl, String bookPath, int totalSize, int type) {
		BookDownloadTask task = null;

		task = new BookDownloadTask();
		task.startDownload(bookId, downUrl, bookPath, totalSize);
		task.setType(type);

		enqueue(task);

		return bookPath;
	}

	public final synchronized String addDownload(int bookId, String bookPath, String orderUrl,
			String imageUrls) {
		if (!isRunning(bookPath)) {
			// imageUrls serves as the download url, with total size 0 and type 0.
			addBookTask(bookId, imageUrls, bookPath, 0, 0);

			// With an order URL the start is left to OrderManager under tag 1; without one the
			// path is marked running and started here.
			if (orderUrl != null && orderUrl.length() > 0)
				OrderManager.getInstance().addTask(UrlConfig.buildUrl(orderUrl), bookPath, 1);
			else {
				markRunning(bookPath);
				start(bookPath);
			}
		}

		return bookPath;
	}

	public final void showRedownDialog(DownloadRequest info) {
		String text = AppContext.getContext().getResources().getString(R.string.redown_exist_book);
		AppContext.showDialog(text, new BookOpenCallback(this), info);
	}

	@Override
	public final synchronized void start(String path) {
		// A null url keeps whatever url the queued entry already has.
		download(path, null);
	}

	@Override
	public final synchronized void download(String path, String downUrl) {
		// While entries are pending the path is resumed, taking a nonempty new url first;
		// otherwise the base queue downloads it.
		if (pendingCount() > 0) {
			if (downUrl != null && downUrl.length() > 0)
				setFilePath(path, downUrl);

			resume(path);
		} else {
			super.download(path, downUrl);
		}
	}
}
