/*
 * Follows page changes of a paged view: when a change starts it hides the guide view, and when a
 * page is selected it enables only that index's child of the given layout.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.widget.LinearLayout;

import com.torbedor.iReader.ui.animation.PageChangeListener;

final class ShelfLayoutAnimationListener implements PageChangeListener {

	final ActivityBookShelf shelf;

	private final LinearLayout layout;

	ShelfLayoutAnimationListener(ActivityBookShelf shelf, LinearLayout layout) {
		this.shelf = shelf;
		this.layout = layout;
	}

	@Override
	public final void onPageStart() {
		shelf.hideGuideView();
	}

	@Override
	public final void onPageSelected(int index) {
		shelf.enableOnlyChild(layout, index);
	}
}
