/*
 * Gives gallery item pictures a selected flag that redraws them when it changes; subclasses do the
 * drawing.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The picture of a gallery item, drawn one way when it is the selected item and another when not;
 * subclasses draw it, with colorRes as their highlight colour.
 */
public abstract class GalleryItemDrawable extends Drawable {
    protected boolean selected;
    protected int colorRes;

    public void onSelected() {
        this.selected = true;
        // invalidateSelf asks the drawable's callback to redraw it, so the selected look appears
        // at once.
        invalidateSelf();
    }

    public void onDeselected() {
        this.selected = false;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Reporting TRANSLUCENT tells the framework the picture may have see-through pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
