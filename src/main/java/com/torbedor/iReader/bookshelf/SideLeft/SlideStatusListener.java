/*
 * Callback given the menu's new state: true once it has opened, false once it has closed.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

/** The side menu opened or closed. */
public interface SlideStatusListener {
    void onSlideStatusChanged(boolean isOpen);
}
