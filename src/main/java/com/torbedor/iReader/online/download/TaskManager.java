/*
 * Singleton queue for chapter downloads run by BookDownloadTask2, keyed by chapter path. Requests
 * with a nonzero level wait in waitingTasks, an insertion-ordered map, while level 0 and startTask
 * create a task at once. startNextTask, also called by each task as it runs, takes the oldest
 * waiting chapter once nothing runs, skipping chapters past the book's recorded count. Each task
 * created outside startTask is paired with an OrderManager order for its chapter, and
 * chapterCounts keeps the smallest count seen per book.
 */
package com.torbedor.iReader.online.download;

import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.online.DownloadQueue;

public class TaskManager extends DownloadQueue {

	/** Message what (110; 111 for a pack that finished while a book was read) opens the book at the chapter. */
	public static void openBook(int what, String file, int chapterId, boolean showTip) {
		Message msg = new Message();
		msg.what = what;

		Bundle b = new Bundle();
		b.putString("BookPathName", file);
		b.putInt("ChapID", chapterId);
		// showTip travels under the OnlineRead key.
		b.putBoolean("OnlineRead", showTip);
		b.putBoolean("FromWeb", true);

		msg.setData(b);
		AppContext.sendMessage(msg);
	}

	public static String getOrderUrl(int bookId, int chapterId) {
		// cp is one-based, so chapter id 0 orders cp=1.
		String url = "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid="
				+ bookId + "&cp=" + (chapterId + 1) + "&rt=3";

		return UrlConfig.buildUrl(url);
	}

	public static void showDialog(String msg, String bookPath) {
		AppContext.showProgressDialog(msg, new UserDataCallback(), bookPath);
	}

	private static TaskManager instance = null;
	private Map waitingTasks = new LinkedHashMap();

	private Map chapterCounts = new HashMap();
	private boolean started = false;

	private TaskManager() {
	}

	public static TaskManager getInstance() {
		synchronized (TaskManager.class) {
			if (instance != null)
				return instance;
			instance = new TaskManager();
		}

		return instance;
	}

	private String createTask(int bookId, int chapId, String orderUrl, String bookPath) {
		String tempPath = AppPaths.getChapterPath(bookId, chapId);

		BookDownloadTask2 task = new BookDownloadTask2();
		task.setup(bookId, chapId, orderUrl, bookPath, tempPath);

		// The task is queued only when its chapter path is not running, but the path is returned
		// either way.
		if (!isRunning(tempPath))
			enqueue(task);

		return tempPath;
	}

	public final int getChapterCount(int bookId) {
		// An unknown book reports 0, which startNextTask treats as no limit.
		if (chapterCounts.containsKey(bookId)) {
			Integer count = (Integer) chapterCounts.get(bookId);
			return count.intValue();
		}

		return 0;
	}

	public final synchronized String addTask(int bookId, int chapId, int level) {
		// addTask sets started and startTask clears it, so isStarted reports which of the two ran
		// last.
		started = true;
		String fileName = AppPaths.getChapterPath(bookId, chapId);

		// Level 0 is a direct request, so the page prefetch for the same path is removed and only
		// this queue fetches it.
		if (level == 0)
			PageCache.getInstance().removeTask(fileName);

		if (isRunning(fileName))
			return fileName;

		// A chapter already waiting is promoted to a task now with order tag 4 only at level 0;
		// other levels leave it waiting, and startNextTask is not called on this branch.
		if (waitingTasks.containsKey(fileName)) {
			if (level == 0) {
				WaitingTask task = (WaitingTask) waitingTasks.get(fileName);
				if (task != null) {

					waitingTasks.remove(fileName);
					bookId = task.bookId;
					chapId = task.chapterId;

					createTask(bookId, chapId, "", null);
					OrderManager.getInstance().addTask(getOrderUrl(bookId, chapId), fileName, 4);
				}
			}
			String message = "isHaveTask:" + fileName;
		} else {
			// A nonzero level records a waiting task whose type is that level; level 0 creates the
			// task and its order at once.
			if (level != 0) {
				WaitingTask task = new WaitingTask();
				task.bookId = bookId;
				task.chapterId = chapId;
				task.type = level;
				waitingTasks.put(fileName, task);
			} else {
				createTask(bookId, chapId, "", null);
				OrderManager.getInstance().addTask(getOrderUrl(bookId, chapId), fileName, 4);
			}

			startNextTask();
		}

		return fileName;
	}

	public final synchronized String startTask(int bookId, int chapId, String bookPath,
			String orderPageUrl, String imageUrls) {
		started = false;
		String fileName = AppPaths.getChapterPath(bookId, chapId);
		if (isRunning(fileName)) {
			String message = "startTask:" + describe(fileName);
			return fileName;
		}

		PageCache.getInstance().removeTask(fileName);
		// The task gets imageUrls as its url and the book path; an order page URL defers the start
		// to OrderManager with tag 2, otherwise it starts now.
		fileName = createTask(bookId, chapId, imageUrls, bookPath);

		if (orderPageUrl != null && orderPageUrl.length() > 0)
			OrderManager.getInstance().addTask(UrlConfig.buildUrl(orderPageUrl), fileName, 2);
		else
			start(fileName);

		return fileName;
	}

	public final void recordChapterCount(int bookId, int chapCount) {
		int count = getChapterCount(bookId);
		// The smallest count wins: after 300 then 250, 250 stays, and a later 280 is ignored.
		if (count == 0 || chapCount < count)
			chapterCounts.put(bookId, chapCount);
	}

	public final synchronized void removeTasks(int bookId) {
		Iterator iterator = waitingTasks.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String path = (String) entry.getKey();

			// Only this book's waiting tasks of type 1 are removed, through the iterator so the
			// map is not changed behind the loop.
			if (AppPaths.getBookIdOf(path) == bookId) {
				WaitingTask task = (WaitingTask) waitingTasks.get(path);
				if (task.type == 1) {
					iterator.remove();
				}
			}
		}
	}

	public final synchronized void startNextTask() {

		String waitingMessage = "waiting count:" + waitingTasks.size();

		if (waitingTasks.isEmpty())
			return;

		// One chapter downloads at a time; while any runs the waiting list is left as it is.
		if (runningCount() > 0) {
			String message = "runing count:" + runningCount();
			return;
		}

		// The oldest entry leaves the map before the running check, so a path already running is
		// dropped, not retried.
		String path = (String) waitingTasks.keySet().iterator().next();
		WaitingTask task = (WaitingTask) waitingTasks.get(path);
		waitingTasks.remove(path);

		if (isRunning(path)) {
			String message = "startNextWaitingTask:" + describe(path);

			return;
		}

		int bookId = task.bookId;
		int chapId = task.chapterId;
		int count = getChapterCount(bookId);

		// A chapter at or past the count, such as index 250 when 250 are recorded, lies beyond the
		// end, so the book's remaining type-1 waiting tasks are cleared instead.
		if (count > 0 && chapId >= count) {
			removeTasks(bookId);
		} else {
			createTask(bookId, chapId, "", null);

			OrderManager.getInstance().addTask(getOrderUrl(bookId, chapId), path, 3);
		}
	}

	public final boolean isStarted() {
		return started;
	}

	public final synchronized void removeWaitingTask(String path) {
		// Keys are unique, so at most one entry matches and the loop stops after removing it.
		Iterator iter = waitingTasks.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			if (key != null && key.equals(path)) {
				iter.remove();
				return;
			}
		}
	}
}
