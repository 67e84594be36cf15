/*
 * Draws a page at an exact pixel size and converts the result when the engine returns another
 * bitmap format, so every bitmap handed out matches the chosen config.
 */
package com.torbedor.iReader.PDF.core;

import android.graphics.Bitmap;

import com.torbedor.iReader.JNI.Pdf;

/**
 * A PageRenderer made for one document, which it draws when no other is given, in a bitmap
 * format (ARGB_8888 unless told otherwise).
 */
public final class PdfPageRenderer implements PageRenderer {
    private final Pdf document;
    private final Bitmap.Config config;

    public PdfPageRenderer(Pdf document) {
        this(document, Bitmap.Config.ARGB_8888);
    }

    public PdfPageRenderer(Pdf document, Bitmap.Config config) {
        this.document = document;
        this.config = config;
    }

    @Override
    public Bitmap render(Pdf pdf, int page, int width, int height) {
        // A Pdf passed in wins over the one given at construction; with neither, nothing is drawn.
        Pdf doc = pdf != null ? pdf : this.document;
        if (doc == null) {
            return null;
        }
        Bitmap bitmap = doc.renderPage(page, width, height);
        if (bitmap == null || bitmap.getConfig() == this.config) {
            return bitmap;
        }
        // The converted copy is immutable, and the engine's original is recycled at once so only
        // one bitmap per page stays in memory.
        Bitmap copy = bitmap.copy(this.config, false);
        bitmap.recycle();
        return copy;
    }
}
