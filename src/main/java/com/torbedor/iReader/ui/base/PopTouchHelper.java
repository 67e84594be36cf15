/*
 * Passes touch events to BasePop.handleTouch and returns its result as whether the event was
 * consumed.
 */
package com.torbedor.iReader.ui.base;

import android.view.MotionEvent;

/**
 * Hands the touches on the pop-up's full-screen layer to the pop-up.
 */
final class PopTouchHelper {
	final BasePop pop;

	PopTouchHelper(BasePop pop) {
		this.pop = pop;
	}

	final boolean onTouchEvent(MotionEvent event) {
		return this.pop.handleTouch(event);
	}
}
