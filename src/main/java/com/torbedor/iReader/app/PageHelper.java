/*
 * Lets the cache obtain a bitmap without knowing how it is drawn.
 */
package com.torbedor.iReader.app;

import android.graphics.Bitmap;

/**
 * Makes a bitmap that BitmapCache.getCachedBitmap keeps under a key (the reading page's
 * background).
 */
public interface PageHelper {
    Bitmap createBackground();
}
