package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.statistics.EventStat;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;

final class PopMenuActionListener implements PopMenuListener {
	
	final ActivityBookShelf shelf;

	PopMenuActionListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onMenuItemClick(Object o) {
		// Expects a MenuItem; a null item does nothing.
		MenuItem item = (MenuItem) o;
		if (item != null)
			switch (item.id) {
			case  1:
				EventStat.onEvent("AE201");
				ActivityBookShelf.sortBooks(shelf);
				break;

			case  2:
				EventStat.onEvent("AE203");
				ActivityBookShelf.showDeleteDialog(shelf);
				break;

			case  3:
				ActivityBookShelf.exitEditMode(shelf);
				break;

			case  4:
				EventStat.onEvent("AE204");
				ActivityBookShelf.showMoveDialog(shelf);
				break;

			case  5:
				ActivityBookShelf.selectAll(shelf);
				break;

			case  6:
				EventStat.onEvent("AE202");
				shelf.checkOnlineUpdate();
				break;

			case  7:
				shelf.shareApp();
				break;

			case  8:
				ActivityBookShelf.showAbout(shelf);
				break;

			case  9:
				EventStat.onEvent("AE208");
				ActivityBookShelf.showSettings(shelf);
				break;

			default:
			}
	}
}
