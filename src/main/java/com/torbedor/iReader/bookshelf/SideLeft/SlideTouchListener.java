/*
 * Forwards each touch to the menu's gestureHelper. Returning its result means a touch the detector
 * consumed goes no further to the view.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.view.MotionEvent;
import android.view.View;

/** Hands the side menu's touches to its gesture handler. */
final class SlideTouchListener implements View.OnTouchListener {
    final SlideMenu_EX menu;

    SlideTouchListener(SlideMenu_EX menu) {
        this.menu = menu;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return menu.gestureHelper.onTouchEvent(event);
    }
}
