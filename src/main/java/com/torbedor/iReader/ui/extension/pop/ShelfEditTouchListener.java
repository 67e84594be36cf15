/*
 * Sends touches on the shelf edit bar to the pop-up's handleTouch and returns its answer.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.MotionEvent;
import android.view.View;

/**
 * The edit bar takes no touches of its own: they go on to the shelf below (handleTouch answers
 * false).
 */
final class ShelfEditTouchListener implements View.OnTouchListener {
    final ShelfEditPop pop;

    ShelfEditTouchListener(ShelfEditPop pop) {
        this.pop = pop;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // True would consume the touch; false lets it go on to the views below.
        return this.pop.handleTouch(event);
    }
}
