/*
 * Defines how a pop-up menu gets its cell count, its items and its cell views.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a pop-up menu; getView fills the given cell again, or builds a new one when it is
 * null.
 */
public abstract class MenuBaseAdapter {
    public abstract int getCount();

    public abstract Object getItem(int position);

    /**
     * reuse is the cell to fill again, or null when a new one is needed.
     */
    public abstract View getView(ViewGroup reuse, int position);
}
