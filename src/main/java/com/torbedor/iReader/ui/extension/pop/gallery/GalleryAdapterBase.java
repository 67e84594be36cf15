/*
 * Shared state for the gallery adapters: a fixed array of item views (dots), the item size in dp
 * where 0 means the subclass default, the overlay resource where -1 means none, and the selected
 * position where -1 means nothing is selected yet.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.widget.BaseAdapter;

public abstract class GalleryAdapterBase extends BaseAdapter {
    protected SelectableImageView[] dots;
    protected int defaultRes;
    public int itemHeight;
    public int itemWidth;
    protected int selectedPosition;

    public GalleryAdapterBase() {
        this.itemWidth = 0;
        this.itemHeight = 0;
        this.defaultRes = -1;
        this.selectedPosition = -1;
    }

    public final void setSelectedIndex(int selected) {
        GalleryItemDrawable cur;
        if (this.selectedPosition != -1) {
            this.dots[this.selectedPosition].setHighlighted(false);
            cur = (GalleryItemDrawable) this.dots[this.selectedPosition].getDrawable();
            if (cur != null) {
                cur.onDeselected();
            }
        }
        // Gallery positions wrap modulo the item count, so with 5 items position 12 selects item
        // 2; dots must be non-empty. The image drawables are cast to GalleryItemDrawable, so they
        // must be of that type or null.
        this.selectedPosition = selected % this.dots.length;
        this.dots[this.selectedPosition].setHighlighted(true);
        cur = (GalleryItemDrawable) this.dots[this.selectedPosition].getDrawable();
        if (cur != null) {
            cur.onSelected();
        }
    }
}
