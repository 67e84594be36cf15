/*
 * Allocates one ARGB_8888 bitmap and one canvas bound to it at construction, and every beginDraw
 * returns that same canvas, so drawings pile up unless clear is asked for.
 */
package com.torbedor.iReader.read.pageturn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/** A page drawn off the screen: a bitmap of the page's size with its canvas. */
public final class DrawTarget {
    private final Bitmap buffer;
    private final Canvas canvas;

    public DrawTarget(int width, int height) {
        this.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.buffer);
    }

    /** The canvas of the page, cleared first when clear is true. */
    public Canvas beginDraw(boolean clear) {
        if (clear) {
            // Clearing to transparent rather than a colour lets the page be blended over a
            // separate background.
            this.buffer.eraseColor(Color.TRANSPARENT);
        }
        return this.canvas;
    }

    public void endDraw() {
    }

    public Bitmap getBuffer() {
        return this.buffer;
    }
}
