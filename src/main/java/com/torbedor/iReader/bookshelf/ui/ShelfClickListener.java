/*
 * Routes header clicks by view identity: the left head view toggles bookShelfView, the right one
 * opens the book menu, and any other view is ignored.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

final class ShelfClickListener implements View.OnClickListener {

	final ActivityBookShelf shelf;

	ShelfClickListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onClick(View view) {

		if (view == shelf.headLeftView)
		{
			shelf.bookShelfView.toggle();
		}
		else if (view == shelf.headRightView)
		{
			shelf.showBookMenu();
		}
	}
}
