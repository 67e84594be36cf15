/*
 * Runs the guide cleanup on the shelf in a fixed order: clear the guide view, finish the guide,
 * then show the startup dialogs.
 */
package com.torbedor.iReader.bookshelf.ui;

final class ShelfAnimationEndTask implements Runnable {

	final ShelfAnimationEndListener listener;

	ShelfAnimationEndTask(ShelfAnimationEndListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		ActivityBookShelf.clearGuideView(listener.shelf);
		ActivityBookShelf.finishGuide(listener.shelf);
		listener.shelf.showStartupDialogs();
	}
}
