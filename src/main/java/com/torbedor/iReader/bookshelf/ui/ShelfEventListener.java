package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.statistics.EventStat;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

final class ShelfEventListener implements ModuleListener {
	
	final ActivityBookShelf shelf;
	
	ShelfEventListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onModuleClick(ModuleEvent event) {
		// Action 1 reloads the book list and action 3 deletes the selected books. Any other action
		// is ignored.
		switch (event.type) {
		case 1:
			EventStat.onEvent("AE215");
			ActivityBookShelf.refreshBookList(shelf, true);
			break;

		case 3:
			EventStat.onEvent("AE214");
			ActivityBookShelf.deleteSelected(shelf);
			break;
		}
	}
}
