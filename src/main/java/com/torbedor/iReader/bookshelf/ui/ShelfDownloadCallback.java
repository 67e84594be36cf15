/*
 * Receives download state changes and posts each to the shelf's handler as a ShelfDownloadTask,
 * which reads notifyUser back through this owner.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.update.DownloadCallback;
import com.torbedor.iReader.update.UpdateInfo;

final class ShelfDownloadCallback implements DownloadCallback {

	/**
	 * 是否提示下载状态
	 */
	public boolean notifyUser = false;

	final ActivityBookShelf shelf;

	public ShelfDownloadCallback(ActivityBookShelf shelf, boolean notify) {
		this.shelf = shelf;
		this.notifyUser = notify;
	}

	@Override
	public final void onStateChanged(int status, UpdateInfo updateInfo) {
		// Each call posts a new task, so statuses are handled in the order they arrive.
		shelf.handler.post(new ShelfDownloadTask(this, status, updateInfo));
	}
}
