/*
 * Handles a tap on a shelf book after saving the shelf's scroll position. Taps are dropped while
 * the sliding panel is open, and the "Net_Book_Path" entry opens an online page. In edit mode the
 * tap toggles the book's selection and refreshes the selection counts. Otherwise the checks run in
 * order and the tap goes to the download manager, a missing-file dialog, a plugin dialog or the
 * open-book animation. The tapped book is left in shelf.selectedBook, which edit mode clears.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.bookshelf.manager.BookClickListenerIface;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.model.BookItem;
import com.torbedor.iReader.online.download.DownloadManager;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.extension.pop.ShelfEditPop;
import com.torbedor.iReader.ui.extension.pop.gallery.GalleryManager;

import java.io.File;

final class BookClickListener implements BookClickListenerIface {
	
	final ActivityBookShelf shelf;
	
	private BookClickListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onBookClick(BookItem bookItem, View view) {
		// The scroll position is saved before any early return, so it is recorded even when the
		// tap is then ignored.
		shelf.saveScrollPosition();
		// Taps are ignored while the sliding shelf panel is open.
		if (shelf.bookShelfView != null && shelf.bookShelfView.isOpen())
			return;
		if (bookItem.filePath.equals("Net_Book_Path")) {
			ActivityOnline.startOnline("http://shelf.example/book/u/p/api.php?Act=sideGuess&pk=SE", 0);
		} else {
			shelf.selectedBook = null;

			// In edit mode a tap flips the stored selection status between 1 and 2, and any other
			// status is written back unchanged. The manager, the item and the cover are updated,
			// then the new selected count is pushed to the edit popup and to the gallery.
			if (shelf.editMode == ShelfMode.Edit) {
				int status = BookShelfManager.getInstance().getSelectStatus(bookItem.filePath);
				switch (status) {
				case 1:
					status = 2;
					break;
				case 2:
					status = 1;
					break;
				}
				BookShelfManager.getInstance().setSelectStatus(bookItem.filePath, Integer.valueOf(status));
				bookItem.setSelectStatus(status);
				bookItem.coverView.invalidate();

				if (shelf.editPop != null)
					((ShelfEditPop) shelf.editPop)
							.updateButtons(shelf.bookCount, BookShelfManager
									.getInstance().getSelectedCount());
				GalleryManager.getInstance().setSelectedCount(BookShelfManager.getInstance().getSelectedCount());
			} else {
				shelf.selectedBook = bookItem;
				// A nonzero download status sends the tap to the download manager instead of
				// opening the book, then redraws that item.
				if (shelf.selectedBook != null && shelf.selectedBook.state.downloadStatus != 0) {
					DownloadManager.getInstance().onBookClick(shelf.selectedBook.filePath);
					ActivityBookShelf.refreshBookItem(shelf, shelf.selectedBook.filePath);
				} else if (shelf.selectedBook != null
						&& !(new File(shelf.selectedBook.filePath)).exists()) {
					String name = shelf.selectedBook.name;
					int bookId = shelf.selectedBook.bookId;
					ActivityBookShelf.showClearOtherDialog(shelf,
                            shelf.selectedBook.filePath);
				} else if (shelf.selectedBook.fileType == 12
						&& !Pdf.isPluginAvaliable()) {
					// File type 12 opens only when Pdf reports its plugin available; otherwise
					// this dialog is shown instead.
					shelf.showPdfPluginDialog();
				} else {
					ActivityBookShelf.playOpenBookAnimation(shelf, view);
				}
			}
		}
	}

	/**
	 * The byte argument is ignored; this package-visible constructor only forwards to the private
	 * one.
	 */
	BookClickListener(ActivityBookShelf shelf, byte b) {
		this(shelf);
	}
}
