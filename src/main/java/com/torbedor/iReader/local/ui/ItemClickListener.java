/*
 * Opens a tapped folder row in the same activity, keeping its current extension filter. Taps on
 * files or on null positions do nothing here.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.bookshelf.item.BookItem2;

/** A tap on a folder row opens the folder. */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityLocalBase activity;

	ItemClickListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		BookItem2 item = (BookItem2) parent.getItemAtPosition(position);
		if (item != null && item.isDirectory()) {
			activity.openDirectory(item.getPath(), activity.extensions, false);
		}
	}
}
