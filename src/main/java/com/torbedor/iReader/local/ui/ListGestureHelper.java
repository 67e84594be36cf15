/*
 * A plain GestureDetector bound to the list's context and the fling callback.
 */
package com.torbedor.iReader.local.ui;

import android.view.GestureDetector;

/** The gesture detector of the file list. */
final class ListGestureHelper extends GestureDetector {
	ListGestureHelper(LocalListView listView, ListGestureCallback callback) {
		super(listView.getContext(), callback);
	}
}
