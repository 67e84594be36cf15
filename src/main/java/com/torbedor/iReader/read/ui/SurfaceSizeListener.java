/*
 * Callback interface for receiving a surface's new width and height.
 */
package com.torbedor.iReader.read.ui;

/** Told the size of the book view's surface each time it changes. */
public interface SurfaceSizeListener {
    void onSizeChanged(int width, int height);
}
