/*
 * Pairs a thumbnail path with at most one decoded bitmap. prepare must run before a new decode so
 * the old bitmap is recycled and not leaked, because setBitmap recycles nothing itself.
 */
package com.torbedor.iReader.PDF.core;

import android.graphics.Bitmap;

/**
 * A page thumbnail on disk and its decoded bitmap, handed to a ResultListener.
 */
public final class ThumbFile {
    private final String path;
    private Bitmap bitmap;

    public ThumbFile(String path) {
        this.path = path;
    }

    /** Drops a bitmap decoded before, ahead of decoding the file again. */
    public void prepare() {
        // Skips a bitmap that was already recycled elsewhere.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
        this.bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getPath() {
        return this.path;
    }
}
