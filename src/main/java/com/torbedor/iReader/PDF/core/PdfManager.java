/*
 * Static state shared by the opener and the gallery; busy is volatile, so a flag set on the
 * opening thread is seen by the UI thread without locks.
 */
package com.torbedor.iReader.PDF.core;

/**
 * The engine's state as the page gallery asks for it: busy while a document is being opened, and
 * the renderer thumbnails are drawn with.
 */
public final class PdfManager {
    private static volatile boolean busy;

    private PdfManager() {
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    /** The open document's renderer, or the default one before a document is open. */
    public static PageRenderer getRenderer() {
        // While no thumbnail renderer is set, each call builds a new default renderer, and that
        // fallback is not stored.
        PageRenderer renderer = ThumbRenderer.renderer;
        return renderer != null ? renderer : RendererFactory.create();
    }
}
