/*
 * Closes the menu when a cell is clicked and hands that cell's MenuItem to the menu's listener.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;

/**
 * A click on a cell of the menu: the menu closes and its listener gets the cell's MenuItem.
 */
final class MenuClickListener implements View.OnClickListener {
    final PopMenu menu;

    MenuClickListener(PopMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        // The menu slides out even when no listener is set.
        this.menu.slideOut();
        if (this.menu.menuListener != null) {
            // Every cell's tag must be its MenuItem; any other tag throws ClassCastException here.
            this.menu.menuListener.onMenuItemClick((MenuItem) v.getTag());
        }
    }
}
