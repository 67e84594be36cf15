/*
 * Carries a page view and a bitmap into a Runnable for the UI thread.
 */
package com.torbedor.iReader.PDF.ui;

import android.graphics.Bitmap;

/** Shows a page's bitmap in its view, on the UI thread; the selected page becomes the gallery's page. */
final class ThumbUiRunnable implements Runnable {
    final PdfPagesAdapter adapter;
    private final PageView pageView;
    private final Bitmap bitmap;

    ThumbUiRunnable(PdfPagesAdapter adapter, PageView pageView, Bitmap bitmap) {
        this.adapter = adapter;
        this.pageView = pageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.pageView.showBitmap(this.bitmap);
        // After its bitmap is shown, only the selected page is rendered. For views of pages 4, 5
        // and 6 with page 5 selected, only page 5 reaches renderPage.
        if (this.pageView.pageNumber == ZoomablePage.selectedPage) {
            this.adapter.renderPage(this.pageView.pageNumber);
        }
    }
}
