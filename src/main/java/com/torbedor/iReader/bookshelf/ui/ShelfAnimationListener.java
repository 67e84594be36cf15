/*
 * On start, calls ActivityBookShelf.markAnimating only while the shelf's openAnimation is opening;
 * on end, always forwards to onShelfAnimationEnd, whatever the direction.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.animation.AnimationCallback;

final class ShelfAnimationListener implements AnimationCallback {

	final ActivityBookShelf shelf;

	ShelfAnimationListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onAnimationStart() {
		if (shelf.openAnimation.opening) {
			ActivityBookShelf.markAnimating(shelf);
		}
	}

	@Override
	public final void onAnimationEnd() {
		shelf.onShelfAnimationEnd();
	}
}
