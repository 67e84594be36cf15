/*
 * Treats a fling as sideways when its horizontal speed is greater than its vertical speed, then
 * asks the list's listener for the index menu. With no listener set, the fling is left unhandled.
 */
package com.torbedor.iReader.local.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A sideways fling over the file list opens the A-Z index. */
final class ListGestureCallback extends GestureDetector.SimpleOnGestureListener {
	final LocalListView listView;

	ListGestureCallback(LocalListView listView) {
		this.listView = listView;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (listView.scrollListener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
			listView.scrollListener.showPopupMenu();
			return true;
		}
		return false;
	}
}
