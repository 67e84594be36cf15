/*
 * Rotation step run on the app handler: it shows the next message, then schedules itself again
 * five seconds later while refreshing is on and the bookshelf activity is current. It advances the
 * view from getInstance, which can differ from owner after create runs again.
 */
package com.torbedor.iReader.bookshelf.msg;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

final class RefreshTask implements Runnable {
	final BookShelfMsgView owner;

	RefreshTask(BookShelfMsgView msgView) {
		owner = msgView;
	}

	public final void run() {
		BookShelfMsgView.getInstance().showNextMessage();
		if (owner.refreshing && (AppContext.getCurrentActivity() instanceof ActivityBookShelf))
			AppContext.getHandler().postDelayed(this, 5000L);
	}
}
