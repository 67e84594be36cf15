/*
 * PageRenderer implements this through GLLayer: it copies the rectangle and queues the bitmap for
 * upload.
 */
package com.torbedor.iReader.read.pageturn;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** An OpenGL page: the content rectangle and the bitmap shown as its background. */
public interface PageView {
    void setPage(RectF content, int index, Bitmap bitmap, Object tag);
}
