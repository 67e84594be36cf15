/*
 * Each call builds a new renderer with no document of its own, so it draws only the Pdf passed to
 * render.
 */
package com.torbedor.iReader.PDF.core;

/**
 * Makes the default PageRenderer: full colour, drawing the document it is given.
 */
public final class RendererFactory {
    private RendererFactory() {
    }

    public static PageRenderer create() {
        return new PdfPageRenderer(null);
    }
}
