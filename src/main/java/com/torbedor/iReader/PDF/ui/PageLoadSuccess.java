/*
 * Success callback for a visible page's render. It carries the page view, its position and the
 * direction of travel the request was made with, which is handed on to the preload.
 */
package com.torbedor.iReader.PDF.ui;

import android.graphics.Bitmap;

import com.torbedor.iReader.PDF.core.ResultListener;

import java.lang.ref.SoftReference;

/**
 * A page drawn for its view: the bitmap is kept, shown in the view (if the view still shows that
 * page), the next page in the direction of travel is drawn ahead, and the first page shown ends
 * the opening.
 */
final class PageLoadSuccess implements ResultListener {
    final PdfPagesAdapter adapter;
    private final PageView pageView;
    private final int position;
    private final int direction;

    PageLoadSuccess(PdfPagesAdapter adapter, PageView pageView, int position, int direction) {
        this.adapter = adapter;
        this.pageView = pageView;
        this.position = position;
        this.direction = direction;
    }

    @Override
    public final void onResult(Object result) {
        // With no cache, the result is dropped entirely: nothing is stored, shown, preloaded or
        // started.
        if (this.adapter.bitmapCache == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) result;
        // The bitmap is kept under a SoftReference, so the collector may reclaim it under memory
        // pressure. Readers of the cache must allow for a cleared reference.
        this.adapter.bitmapCache.put(this.position, new SoftReference(bitmap));
        // Page views are reused for other pages. If this view now shows a different page number,
        // the bitmap is cached but not drawn into it.
        if (this.pageView.pageNumber == this.position) {
            this.adapter.postThumb(this.pageView, bitmap);
        }
        this.adapter.preloadPage(this.adapter.pdf, this.position, this.direction);
        this.adapter.startPlayback();
    }
}
