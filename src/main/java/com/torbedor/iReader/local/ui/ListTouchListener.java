/*
 * Feeds every touch on the list to its gesture detector and returns false, so the list still
 * handles its own scrolling and clicks.
 */
package com.torbedor.iReader.local.ui;

import android.view.MotionEvent;
import android.view.View;

/** Hands the list's touches to its gesture detector; the list still scrolls. */
final class ListTouchListener implements View.OnTouchListener {
	final LocalListView listView;

	ListTouchListener(LocalListView listView) {
		this.listView = listView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		listView.gestureHelper.onTouchEvent(event);
		return false;
	}
}
