package com.torbedor.iReader.online.download;

import java.util.HashMap;
import java.util.Map;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.online.DownloadQueue;
import com.torbedor.iReader.read.Book.BookInfo;

/**
 * The purchase gate. A whole-book, chapter or pack task waits in its queue until its order reply
 * says that it is free or already paid; only then is it started, with the download URL of the
 * reply. Any other reply, or a failed request, drops the task and sends message 602 (not paid)
 * with the task's path.
 *
 * <p>Order reply: lines "key=value"; "status" is free, paid or unpaid, "url" the download URL.
 * Types: 1 whole book (DownloadManager), 2, 3 and 4 chapter (TaskManager), 6 pack
 * (DownloadManager2), 7 page (PageCache).
 */
public final class OrderManager {
	private static OrderManager instance;
	private final Map orders = new HashMap();

	private OrderManager() {
	}

	public static OrderManager getInstance() {
		synchronized (OrderManager.class) {
			if (instance == null)
				instance = new OrderManager();
		}
		return instance;
	}

	/** Whether chapters of the book are ordered without asking (BookInfo.autoOrder). */
	public static boolean isAutoOrder(int bookId) {
		BookInfo book = BookDatabase.getInstance().getBookByBookId(bookId);
		return book != null && book.autoOrder != 0;
	}

	/** Asks the order URL about the task queued for path, in the queue the type names. */
	public final synchronized void addTask(String orderUrl, final String path, final int type) {
		removeTask(path);
		final Downloader request = new Downloader();
		request.setListener(new ProgressListener() {
			@Override
			public void onFeedbackResult(int code, Object data) {
				onOrderReply(path, type, code == Downloader.TEXT ? (String) data : null);
			}
		});
		orders.put(path, request);
		request.request(orderUrl);
	}

	public final synchronized void removeTask(String path) {
		Downloader request = (Downloader) orders.remove(path);
		if (request != null)
			request.release();
	}

	/** Cancels every order that is still waiting for its reply. */
	public final synchronized void cancelCurrent() {
		Object[] paths = orders.keySet().toArray();
		for (int i = 0; i < paths.length; i++)
			removeTask((String) paths[i]);
	}

	final synchronized void onOrderReply(String path, int type, String reply) {
		orders.remove(path);
		String status = null;
		String url = null;
		if (reply != null) {
			String[] lines = reply.split("\r?\n");
			for (int i = 0; i < lines.length; i++) {
				int eq = lines[i].indexOf('=');
				if (eq <= 0)
					continue;
				String key = lines[i].substring(0, eq).trim();
				String value = lines[i].substring(eq + 1).trim();
				if (key.equals("status"))
					status = value;
				else if (key.equals("url"))
					url = value;
			}
		}

		DownloadQueue queue = queueOf(type);
		if ("free".equals(status) || "paid".equals(status)) {
			if (queue != null)
				queue.download(path, url == null ? null : UrlConfig.buildUrl(url));
		} else {
			if (queue != null)
				queue.removeTask(path);
			AppContext.sendMessage(602, path, 0);
		}
	}

	private static DownloadQueue queueOf(int type) {
		switch (type) {
		case 1:
			return DownloadManager.getInstance();
		case 2:
		case 3:
		case 4:
			return TaskManager.getInstance();
		case 6:
			return DownloadManager2.getInstance();
		case 7:
			return PageCache.getInstance();
		default:
			return null;
		}
	}
}
