package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.datacollect.OperationLogger;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

final class ShelfEventListener implements ModuleListener {
	
	final ActivityBookShelf shelf;
	
	ShelfEventListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onModuleClick(ModuleEvent event) {
		// Action 1 deletes the selected books and action 3 selects or clears them all. Any other
		// action is ignored.
		switch (event.type) {
		case 1:
			OperationLogger.logEvent("AE215");
			ActivityBookShelf.showDeleteBookDialog(shelf, true);
			break;

		case 3:
			OperationLogger.logEvent("AE214");
			ActivityBookShelf.toggleSelectAll(shelf);
			break;
		}
	}
}
