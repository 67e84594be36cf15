/*
 * Passes the chosen item's id straight to sortBooks, so the menu ids must be sort types: 1 for
 * name, 2 for date and 3 for size.
 */
package com.torbedor.iReader.local.ui;

import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;

/** The sort menu: its item ids are the sort types (1 name, 2 date, 3 size). */
final class PopMenuItemListener implements PopMenuListener {
	final ActivityLocalBase activity;

	PopMenuItemListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(Object menuItem) {
		activity.sortBooks(((MenuItem) menuItem).id);
	}
}
