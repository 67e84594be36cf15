/*
 * Implemented by PageRenderer, which queues the two bitmaps as textures to upload and switches to
 * drawing the scroll.
 */
package com.torbedor.iReader.read.pageturn;

import android.graphics.Bitmap;

/**
 * An OpenGL page of a scroll animator: besides its content rectangle and background (setPage),
 * the two page bitmaps it shows, the upper one first.
 */
public interface GLLayer extends PageView {
    void setTextures(Bitmap first, Bitmap second);
}
