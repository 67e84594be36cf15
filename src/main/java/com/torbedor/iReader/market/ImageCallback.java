/*
 * Single-method callback through which ImageDownloadTask hands back its icon.
 */
package com.torbedor.iReader.market;

import android.graphics.Bitmap;

/**
 * Told when an icon asked of ImageLoader has been fetched (null if it could not be).
 */
interface ImageCallback {
    void onImageLoaded(Bitmap bitmap);
}
