/*
 * Singleton queue that prefetches chapter pages of an online book, keyed by chapter path.
 * requestPage decides per chapter: at level 0 without pause the chapter goes to TaskManager;
 * otherwise a PageTask is queued, or parked in pendingPages while another page runs.
 * startNextPending takes the oldest parked entry once nothing runs. Methods that touch both this
 * queue and TaskManager lock TaskManager first, then this.
 */
package com.torbedor.iReader.online.download;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.online.DownloadQueue;

public class PageCache extends DownloadQueue {

	public static PageCache getInstance() {
		synchronized (PageCache.class) {
			if (instance == null)
				instance = new PageCache();
		}
		return instance;
	}

	private String createPage(int bookId, int chapId, String orderUrl) {
		String path = AppPaths.getChapterPath(bookId, chapId);

		PageTask task = new PageTask();
		task.setup(bookId, chapId, orderUrl, path);

		if (!isRunning(path))
			enqueue(task);

		return path;
	}

	private static PageCache instance = null;
	public int level = 0;
	private boolean paused = false;
	private Map pendingPages = new LinkedHashMap();

	private PageCache() {
		// Prefetching starts at level 1; setLevel(0) later clears parked pages and cancels queued
		// ones.
		level = 1;
		paused = false;

		reset();
	}

	public final String requestPage(int bookId, int chapId) {
		// TaskManager's lock is taken before this queue's, in the order TaskManager takes the two.
		synchronized (TaskManager.getInstance()) {
			synchronized (this) {

				String path = AppPaths.getChapterPath(bookId, chapId);

				// A chapter already downloading in TaskManager needs nothing here; a waiting one
				// is dropped there before this request decides who fetches it.
				if (TaskManager.getInstance().isRunning(path))
					return path;

				TaskManager.getInstance().removeWaitingTask(path);

				if (paused || level != 0) {

					// A page already on disk or running in this queue needs no work.
					if (!FileUtil.isExistingFile(path) && !isRunning(path)) {
						// One page runs at a time: while one runs, the request is parked once per
						// path; otherwise a parked task is reused or a new one queued, and
						// OrderManager gets the chapter's order with tag 7.
						if (runningCount() > 0) {
							if (!pendingPages.containsKey(path)) {
								PageTask task = new PageTask();
								task.setup(bookId, chapId, "", path);
								pendingPages.put(path, task);
							}
						} else {

							PageTask task = null;

							if (pendingPages.containsKey(path)) {
								task = (PageTask) pendingPages.remove(path);
								// A null value under a present key ends the request without
								// queueing anything.
								if (task == null)
									return path;

								bookId = task.getBookId();
								chapId = task.getChapterIndex();
								enqueue(task);
							} else {
								createPage(bookId, chapId, "");
							}

							OrderManager.getInstance().addTask(
									TaskManager.getOrderUrl(bookId, chapId), path, 7);

						}
					}

				} else {
					// At level 0 without pause the chapter is added to TaskManager's waiting list
					// with level 1.
					TaskManager.getInstance().addTask(bookId, chapId, 1);
				}

				return path;
			}
		}
	}

	public final synchronized void setPaused(int bookId) {
		// Pausing follows the book's auto-order setting in OrderManager.
		paused = OrderManager.isAutoOrder(bookId);
	}

	public final synchronized void setLevel(int level) {
		this.level = level;
		// Level 0 clears parked pages and cancels queued ones; values above 5 are capped, so 8
		// becomes 5, while negative values are kept.
		if (this.level == 0)
			clearPending();

		if (this.level > 5)
			this.level = 5;
	}

	@Override
	public final synchronized void removeTask(String path) {
		super.removeTask(path);

		// The parked entry for the path goes too, so it cannot be started later.
		if (pendingPages.containsKey(path))
			pendingPages.remove(path);
	}

	public final synchronized boolean isPaused() {
		return paused;
	}

	public final void startNextPending() {
		// TaskManager's lock first, as in requestPage.
		synchronized (TaskManager.getInstance()) {
			synchronized (this) {
				if (pendingPages.isEmpty())
					return;

				if (runningCount() > 0) {
					String message = "runing count:" + runningCount();
					return;
				}

				// The first key is the oldest parked path, since the map keeps insertion order.
				String path = (String) pendingPages.keySet().iterator().next();
				PageTask task = (PageTask) pendingPages.remove(path);
				if (task == null)
					return;

				// The entry is already removed, so a task found running is dropped and nothing new
				// starts.
				if (isRunning(task.getUrl()))
					return;

				int bookId = task.getBookId();
				int chapId = task.getChapterIndex();

				// Auto-order books are fetched here with order tag 7; other books go to
				// TaskManager's waiting list with level 1.
				if (OrderManager.isAutoOrder(bookId)) {
					createPage(bookId, chapId, "");
					OrderManager.getInstance().addTask(
							TaskManager.getOrderUrl(bookId, chapId), path, 7);

				} else {
					TaskManager.getInstance().addTask(bookId, chapId, 1);
				}
			}
		}
	}

	public final synchronized void clearPending() {
		pendingPages.clear();
		cancelAll();
	}
}
