package com.torbedor.iReader.PDF.core;

import android.graphics.Bitmap;

import com.torbedor.iReader.JNI.Pdf;

/**
 * Draws a page of a document into a bitmap of a given size.
 */
public interface PageRenderer {
    /** The page (0-based) at width x height pixels, or null if it cannot be drawn. */
    Bitmap render(Pdf pdf, int page, int width, int height);
}
