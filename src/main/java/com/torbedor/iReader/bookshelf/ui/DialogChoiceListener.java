/*
 * Applies the shelf sort choice from a button-group dialog: it closes the dialog, maps the chosen
 * value to a stored sort type, reloads the book list and jumps back to the first row.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class DialogChoiceListener implements CompoundChangeListener {
	
	final ActivityBookShelf shelf;
	private final ButtonGroupDialog dialog;

	DialogChoiceListener(ActivityBookShelf shelf, ButtonGroupDialog dialog) {
		this.shelf = shelf;
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View view, CharSequence name,
			int index, Object value) {
		dialog.dismiss();
		// Value 2 stores sort type 0 and value 1 stores 1. Any other value keeps the stored type,
		// but the list is still reloaded. The value must be an Integer or the cast fails.
		int sort = ((Integer) value).intValue();
		if (sort == 2)
			FontConfig.setShelfSortType(0);
		else if (sort == 1) {
			FontConfig.setShelfSortType(1);
		}

		shelf.reloadBookList();
		shelf.bookListView.setSelection(0);// 书籍排序好后，总是让第一屏显示书籍
	}

}
