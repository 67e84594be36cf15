package com.torbedor.iReader.PDF.core;

import android.graphics.Bitmap;

/**
 * Gives a page again at another scale, for a page view that is zoomed in.
 */
public interface PageSource {
    /** The page (0-based) at scale times the size it is laid out at, or null. */
    Bitmap getPage(int page, float scale);
}
