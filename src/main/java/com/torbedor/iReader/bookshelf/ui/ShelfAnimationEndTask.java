package com.torbedor.iReader.bookshelf.ui;

final class ShelfAnimationEndTask implements Runnable {

	final ShelfAnimationEndListener listener;

	ShelfAnimationEndTask(ShelfAnimationEndListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Guide finish is handled before the startup dialogs are shown.
		listener.shelf.onGuideFinished();
		listener.shelf.showStartupDialogs();
	}
}
