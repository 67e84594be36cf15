/*
 * Dispatches shelf pop-menu choices by MenuItem id. Ids 1 to 9, in order, open a local book, sort,
 * show feedback, open settings, toggle select-all, check for online updates, share the app, show
 * the about dialog and toggle edit mode. Ids 1, 2, 4, 6 and 9 log an operation event before
 * acting.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.datacollect.OperationLogger;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;

final class PopMenuActionListener implements PopMenuListener {
	
	final ActivityBookShelf shelf;

	PopMenuActionListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onMenuItemClick(Object o) {
		MenuItem item = (MenuItem) o;
		// A null item or an unknown id does nothing. The argument must be a MenuItem or the cast
		// fails.
		if (item != null)
			switch (item.id) {
			case  1:
				OperationLogger.logEvent("AE201");
				ActivityBookShelf.openLocalBook(shelf);
				break;

			case  2:
				OperationLogger.logEvent("AE203");
				ActivityBookShelf.showSortDialog(shelf);
				break;

			case  3:
				ActivityBookShelf.showFeedbackDialog(shelf);
				break;

			case  4:
				OperationLogger.logEvent("AE204");
				ActivityBookShelf.openSettings(shelf);
				break;

			case  5:
				ActivityBookShelf.toggleSelectAll(shelf);
				break;

			case  6:
				OperationLogger.logEvent("AE202");
				shelf.checkOnlineUpdate();
				break;

			case  7:
				shelf.shareApp();
				break;

			case  8:
				ActivityBookShelf.showAboutDialog(shelf);
				break;

			case  9:
				OperationLogger.logEvent("AE208");
				ActivityBookShelf.toggleEditMode(shelf);
				break;

			default:
			}
	}
}
