/*
 * Receives the MenuItem of a clicked pop-up menu cell.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

/**
 * A click on a pop-up menu's cell; the item is the cell's MenuItem.
 */
public interface PopMenuListener {
    void onMenuItemClick(Object menuItem);
}
