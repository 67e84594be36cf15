/*
 * Receives update-check states and posts each to the shelf's handler as a ShelfUpdateTask carrying
 * this owner.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.update.UpdateCallback;
import com.torbedor.iReader.update.UpdateInfo;

/**
 * 在线更新回调
 */
final class ShelfUpdateCallback implements UpdateCallback {

	/**
	 * 是否提示最新版本信息
	 */
	boolean notifyUser = false;

	public ShelfUpdateCallback(ActivityBookShelf shelf, boolean notify) {
		this.shelf = shelf;
		this.notifyUser = notify;
	}

	@Override
	public final void onStateChanged(int status, UpdateInfo updateInfo) {
		// ShelfUpdateTask reads shelf and notifyUser back through this owner.
		shelf.handler.post(new ShelfUpdateTask(this, status, updateInfo));
	}

	final ActivityBookShelf shelf;
}
