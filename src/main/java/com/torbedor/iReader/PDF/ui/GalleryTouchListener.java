/*
 * Resets three gallery fields on ACTION_DOWN only, so the values build up over one gesture and
 * start from zero at the next; returning false leaves all the handling to the gallery.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Starts each touch on the page gallery afresh: the movement summed over the last gesture is
 * cleared. The touch itself goes on to the gallery.
 */
final class GalleryTouchListener implements View.OnTouchListener {
    final PagesGallery gallery;

    GalleryTouchListener(PagesGallery gallery) {
        this.gallery = gallery;
    }

    final void reset() {
        this.gallery.totalMove = 0;
        this.gallery.lastDistanceX = 0;
        this.gallery.lastDistanceY = 0;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Move and up events leave the sums untouched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            reset();
        }
        return false;
    }
}
