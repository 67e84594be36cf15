/*
 * Keeps two maps: orders holds the pending order request per task path, and payments holds the
 * order URL per payment order id. Because addTask replaces any earlier request for the same path,
 * at most one request runs per path. A reply flows through onOrderReply to the task's queue, and
 * for an unpaid reply on to pay and later confirm. Payment results come back through
 * onPaymentMessage and onPaymentAppResult. The lock guards only the maps; queues are called
 * outside it.
 */
package com.torbedor.iReader.online.download;

import android.app.Activity;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import com.branelio.ui.NetworkChecker;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.online.DownloadQueue;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.share.HttpUtil;

/**
 * The purchase gate. A whole-book, chapter or pack task waits in its queue until its order reply
 * says that it is free or already paid; only then is it started, with the download URL of the
 * reply. Any other reply, or a failed request, drops the task; when the reply names a payment
 * that payment starts (for a chapter fetched ahead only in a book ordered without asking), else
 * message 602 (not paid) is sent with the task's path. After a payment
 * the order server is asked again (confirm), and unless it answers paid, 602 follows; the task
 * stays dropped, so a paid chapter is read by asking for it again.
 *
 * <p>Order reply: lines "key=value"; "status" is free, paid or unpaid, "url" the download URL.
 * An unpaid reply may name a payment with its "orderId": fee SMS ("sms", the numbers separated
 * by commas; "wait", the milliseconds before each next SMS), or the Huafubao app ("merId",
 * "goodsId", "merDate", "amount", "merPriv", "expand").
 * Types: 1 whole book (DownloadManager), 2, 3 and 4 chapter (TaskManager), 6 pack
 * (DownloadManager2), 7 page (PageCache).
 */
public final class OrderManager {
	private static OrderManager instance;
	/**
	 * Pending order requests by task path. Removing an entry also releases its request.
	 */
	private final Map orders = new HashMap();
	/** The order URL of each payment started, by its order id, to ask again when it is done. */
	private final Map payments = new HashMap();
	/** The Huafubao payment started last. */
	private HuafubaoPayment huafubao;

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
	public final synchronized void addTask(final String orderUrl, final String path, final int type) {
		// A repeated call for the same path first releases the earlier request.
		removeTask(path);
		final Downloader request = new Downloader();
		request.setListener(new ProgressListener() {
			@Override
			public void onFeedbackResult(int code, Object data) {
				// Any result other than TEXT is passed on as a null reply. That reads as no fields
				// at all, and so as unpaid.
				onOrderReply(orderUrl, path, type, code == Downloader.TEXT ? (String) data : null);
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
		// The keys are copied first because removeTask changes the map during the loop.
		Object[] paths = orders.keySet().toArray();
		for (int i = 0; i < paths.length; i++)
			removeTask((String) paths[i]);
	}

	/** The reply's "key=value" lines. */
	private static Map fields(String reply) {
		Map fields = new HashMap();
		// Example: "status=paid\r\nurl=/b/1" gives status "paid" and url "/b/1". Only the first
		// "=" splits a line, lines with no "=" or starting with "=" are skipped, and a later
		// duplicate key overwrites an earlier one.
		String[] lines = reply == null ? new String[0] : reply.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0)
				fields.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
		}
		return fields;
	}

	private static boolean isPaid(Map fields) {
		// Any status other than exactly "free" or "paid", including a missing one, counts as
		// unpaid.
		return "free".equals(fields.get("status")) || "paid".equals(fields.get("status"));
	}

	final void onOrderReply(String orderUrl, String path, int type, String reply) {
		// the queues are called outside this lock, as a queue holds its own when it calls addTask
		synchronized (this) {
			// The request has answered, so it leaves the map before the reply is handled.
			orders.remove(path);
		}
		Map fields = fields(reply);
		String url = (String) fields.get("url");

		DownloadQueue queue = queueOf(type);
		if (isPaid(fields)) {
			// A paid reply without a url passes null as the URL to the queue.
			if (queue != null)
				queue.download(path, url == null ? null : UrlConfig.buildUrl(url));
		} else {
			if (queue != null)
				queue.removeTask(path);
			// a chapter fetched ahead (3, 7) is paid for only in a book ordered without asking
			boolean asked = (type != 3 && type != 7) || isAutoOrder(AppPaths.getBookIdOf(path));
			// 602 is also sent when the reply names no payment that can be started.
			if (!asked || !pay(orderUrl, fields))
				AppContext.sendMessage(602, path, 0);
		}
	}

	/** Starts the payment an unpaid reply names: false when it names none. */
	private boolean pay(String orderUrl, Map fields) {
		final Activity activity = AppContext.getCurrentActivity();
		String orderId = (String) fields.get("orderId");
		// A payment needs an order id, plus either SMS numbers or a merId together with a current
		// activity.
		if (orderId == null || (fields.get("sms") == null && (fields.get("merId") == null || activity == null)))
			return false;
		// Stored before the payment starts, so confirm can find the order URL when it is done. A
		// second payment with the same order id replaces the URL.
		payments.put(orderId, orderUrl);
		// SMS is used when the reply names both kinds of payment.
		if (fields.get("sms") != null) {
			SmsSequenceTask sms = new SmsSequenceTask();
			sms.smsAddresses = ((String) fields.get("sms")).split(",");
			sms.orderId = orderId;
			// A missing wait means no delay between messages.
			sms.confirmWaitMs = fields.get("wait") == null ? 0 : Integer.parseInt((String) fields.get("wait"));
			sms.sendNext();
		} else {
			// The checker reads the activity's network state each time the library calls it.
			huafubao = new HuafubaoPayment(activity, new NetworkChecker() {
				@Override
				public boolean isEnabled() {
					return HttpUtil.isNetworkConnected(activity);
				}
			});
			huafubao.pay(fields);
		}
		return true;
	}

	/** The payment of the order is done, whatever its result: the order server is asked again. */
	public final synchronized void confirm(final String orderId) {
		// remove ensures each order is confirmed at most once. An unknown or null id does nothing.
		String orderUrl = (String) payments.remove(orderId);
		if (orderUrl == null)
			return;
		Downloader request = new Downloader();
		request.setListener(new ProgressListener() {
			@Override
			public void onFeedbackResult(int code, Object data) {
				// A failed request gives a null reply and so also sends 602. A paid answer sends
				// nothing, and the task dropped earlier is not queued again.
				if (!isPaid(fields(code == Downloader.TEXT ? (String) data : null)))
					AppContext.sendMessage(602, orderId, 0);
			}
		});
		request.request(orderUrl);
	}

	/** The Huafubao app's answer (request code 5554): the payment is done. */
	public final void onPaymentAppResult(Object data) {
		// Only the HuafubaoPayment started last is kept, so the answer always goes to that one.
		if (huafubao != null)
			new PurchaseCallback(huafubao).onAction(data);
	}

	/**
	 * The payments' messages, to whichever screen is in front: 606 the next fee SMS after its
	 * wait; 601 all fee SMS of an order sent and 603 the Huafubao app done: the order is asked again.
	 */
	public static void onPaymentMessage(Message msg) {
		// Message codes other than 606, 601 and 603 are ignored.
		if (msg.what == 606)
			((SmsSequenceTask) msg.getData().getSerializable("feeSMS")).sendNext();
		else if (msg.what == 601)
			getInstance().confirm((String) msg.obj);
		else if (msg.what == 603)
			getInstance().confirm(getInstance().huafubao == null ? null : getInstance().huafubao.orderId);
	}

	private static DownloadQueue queueOf(int type) {
		// Type 5 and any unknown type have no queue. The reply still leads to a payment or to 602,
		// but nothing is started or removed.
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
