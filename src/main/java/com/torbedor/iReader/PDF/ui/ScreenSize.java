/*
 * Static, process-wide state: every caller shares one width, height, density and orientation, and
 * only the setters and update methods change them.
 */
package com.torbedor.iReader.PDF.ui;

import android.util.DisplayMetrics;

import com.torbedor.iReader.app.AppContext;

/**
 * The PDF reader's screen: the size the pages are laid out in (set by ActivityPDF from the window
 * and the status bar), its orientation and the display density.
 */
final class ScreenSize {
    /**
     * Stays 0 until set by the reader or by updateScreenSize. With a width of 0, PageTouchZone's
     * third is 0, so every x above 0 counts as the forward zone.
     */
    static int width;
    static int height;
    /**
     * Starts at 1 so that density-scaled sizes are usable before updateScreenDensity runs.
     */
    static float density = 1f;
    private static boolean portrait = true;

    private ScreenSize() {
    }

    static void setWidth(int w) {
        width = w;
    }

    static void setHeight(int h) {
        height = h;
    }

    static void setPortrait() {
        portrait = true;
    }

    static void setLandscape() {
        portrait = false;
    }

    static boolean isPortrait() {
        return portrait;
    }

    static int getWidth() {
        return width;
    }

    static int getHeight() {
        return height;
    }

    /** The width pages may use: the whole width. */
    static int getUsableWidth() {
        return width;
    }

    /** The height pages may use: the screen less the status bar when it shows. */
    static int getUsableHeight() {
        return height;
    }

    /** Takes the size from the display when the reader has not set it yet. */
    static void updateScreenSize() {
        DisplayMetrics dm = AppContext.getResources().getDisplayMetrics();
        // Only unset dimensions (zero or negative) are filled from the display, each checked on
        // its own, so sizes already set by the reader are kept.
        if (width <= 0) {
            width = dm.widthPixels;
        }
        if (height <= 0) {
            height = dm.heightPixels;
        }
    }

    static void updateScreenDensity() {
        density = AppContext.getResources().getDisplayMetrics().density;
    }
}
