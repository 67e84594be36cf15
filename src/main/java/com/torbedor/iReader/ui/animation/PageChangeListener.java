/*
 * Callback interface for page changes reported by a pager.
 */
package com.torbedor.iReader.ui.animation;

/**
 * Told by a pager of the page it settles on, and when a move leaves it on the page it was on.
 */
public interface PageChangeListener {
    void onPageSelected(int index);

    void onPageStart();
}
