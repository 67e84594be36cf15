/*
 * Error callback for a visible page's render, made per request by the page adapter.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.PDF.core.MemoryManager;
import com.torbedor.iReader.PDF.core.ResultListener;

/** A page could not be drawn: its view keeps its loading tip; the opening still ends. */
final class PageLoadFailure implements ResultListener {
    final PdfPagesAdapter adapter;
    private final PageView pageView;
    private final int position;

    PageLoadFailure(PdfPagesAdapter adapter, PageView pageView, int position) {
        this.adapter = adapter;
        this.pageView = pageView;
        this.position = position;
    }

    @Override
    public final void onResult(Object error) {
        // Only an OutOfMemoryError makes the shared MemoryManager free memory; other errors skip
        // this step.
        if (error instanceof OutOfMemoryError) {
            MemoryManager.instance.releaseMemory();
        }
        // startPlayback runs on failure just as it does in PageLoadSuccess, so opening continues
        // even when a page cannot be drawn.
        this.adapter.startPlayback();
    }
}
