/*
 * Success callback for a page drawn ahead, made per request by the page adapter.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.PDF.core.ResultListener;

import java.lang.ref.SoftReference;

/** A neighbouring page drawn ahead: its bitmap is kept for when the page is shown. */
final class PreloadSuccess implements ResultListener {
    final PdfPagesAdapter adapter;
    private final int position;

    PreloadSuccess(PdfPagesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onResult(Object bitmap) {
        // The bitmap is kept only while the cache exists and the page is still near the current
        // one. A result that arrives after the reader has moved away is not cached.
        if (this.adapter.bitmapCache != null && this.adapter.isNearCurrent(this.position)) {
            this.adapter.bitmapCache.put(this.position, new SoftReference(bitmap));
        }
    }
}
