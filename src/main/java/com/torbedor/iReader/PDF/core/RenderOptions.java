/*
 * Static flags read by page views; the only one here is fixed, so it never asks callers to copy a
 * bitmap.
 */
package com.torbedor.iReader.PDF.core;

/**
 * How rendered bitmaps may be used.
 */
public final class RenderOptions {
    private RenderOptions() {
    }

    /**
     * Whether a bitmap must be copied before it is shown because the engine draws the next page
     * into the same one. Each page rendered here gets a bitmap of its own, so no copy is needed.
     */
    public static boolean useBitmapCopy() {
        return false;
    }
}
