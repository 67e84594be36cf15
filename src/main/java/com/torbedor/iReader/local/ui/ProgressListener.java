/*
 * Counts each scanned book on the activity and, when an adapter exists, posts message 799 with the
 * item and position for positions 0, 10, 20 and so on.
 */
package com.torbedor.iReader.local.ui;

import android.os.Message;

import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.cache.ScanListener;

final class ProgressListener implements ScanListener {

	final ActivityLocalBase activity;

	ProgressListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onBookScanned(BookItem2 bookItem, int pos) {
		activity.onScanProgress(1);
		if (activity.adapter != null)
			if (pos % 10 == 0) {
				Message msg = new Message();
				msg.what = 799;
				msg.obj = bookItem;
				msg.arg1 = pos;
				activity.handler.sendMessage(msg);
			}
	}
}
