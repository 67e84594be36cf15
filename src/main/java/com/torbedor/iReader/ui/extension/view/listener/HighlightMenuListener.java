/*
 * Only the index identifies the entry, so the listener must know the menu's order.
 */
package com.torbedor.iReader.ui.extension.view.listener;

/**
 * A click on an entry of the menu shown over selected text; index is the entry's position.
 */
public interface HighlightMenuListener {
    void onMenuClick(int index);
}
