/*
 * Hides the shelf's guide layout when the watched animation ends, then queues
 * ShelfAnimationEndTask on the shelf's handler to finish the guide.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.animation.Animation;

final class ShelfAnimationEndListener implements Animation.AnimationListener {

	final ActivityBookShelf shelf;

	ShelfAnimationEndListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		shelf.guideLayout.setVisibility(View.GONE);
		// ShelfAnimationEndTask reaches the activity through this listener's shelf field, after a
		// 100 ms delay.
		shelf.handler.postDelayed(new ShelfAnimationEndTask(this), 100);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
