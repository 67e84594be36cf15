/*
 * Error callback for a page drawn ahead of the reader, made per request by the page adapter.
 * Unlike PageLoadFailure, it neither calls startPlayback nor caches anything.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.PDF.core.MemoryManager;
import com.torbedor.iReader.PDF.core.ResultListener;

/** A page drawn ahead could not be drawn: it is drawn when shown; out of memory frees memory. */
final class PreloadFailure implements ResultListener {
    final PdfPagesAdapter adapter;
    private final int position;

    PreloadFailure(PdfPagesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onResult(Object error) {
        if (error instanceof OutOfMemoryError) {
            MemoryManager.instance.releaseMemory();
        }
    }
}
