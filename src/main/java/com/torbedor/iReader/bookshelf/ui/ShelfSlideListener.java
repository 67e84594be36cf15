/*
 * Reacts to the shelf opening or closing. On opening it slides out any edit popup when in edit
 * mode, logs an event, notifies SideMenuHelper and moves focus to the slide menu. On closing it
 * gives focus back to the header when there is one.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.SideLeft.SlideStatusListener;
import com.torbedor.iReader.common.SideMenuHelper;
import com.torbedor.iReader.datacollect.OperationLogger;

final class ShelfSlideListener implements SlideStatusListener {
	
	final ActivityBookShelf shelf;
	
	ShelfSlideListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onSlideStatusChanged(boolean isOpen) {
		String msg = "mSlideStatusListener =======isOpen==" + isOpen;

		if (shelf.editMode == ShelfMode.Edit) {
			if (isOpen)
				if (shelf.editPop != null)
					shelf.editPop.slideOut();
		}
		if (isOpen) {
			OperationLogger.logEvent("AE216");
			SideMenuHelper.getInstance().onMenuOpened();
			shelf.slideMenu.requestFocus();
		} else if (shelf.headerView != null)
			shelf.headerView.requestFocus();
		// The slide menu's focus is enabled only while the shelf is open.
		shelf.slideMenu.setFocusEnabled(isOpen);
	}
}
