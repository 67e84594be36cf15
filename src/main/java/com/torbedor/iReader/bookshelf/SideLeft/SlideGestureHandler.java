/*
 * A GestureDetector built on the menu's context that also keeps its menu. The listener passed in
 * receives every gesture it recognises.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.view.GestureDetector;

/** The gestures on the side menu. */
final class SlideGestureHandler extends GestureDetector {
    final SlideMenu_EX menu;

    SlideGestureHandler(SlideMenu_EX menu, GestureDetector.OnGestureListener listener) {
        super(menu.getContext(), listener);
        this.menu = menu;
    }
}
