/*
 * Callback handed the SlideItem of the side-menu entry that was picked.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

/** A side-menu entry chosen. */
public interface SlideActionListener {
    void onItemSelected(SlideItem item);
}
