/*
 * Holds the two references and nothing more. A page view can use it to reach the adapter that
 * created it.
 */
package com.torbedor.iReader.PDF.ui;

/** Ties a page view to the adapter that made it (PageView.setListener). */
final class PageViewListener {
    final PdfPagesAdapter adapter;
    final PageView pageView;

    PageViewListener(PdfPagesAdapter adapter, PageView pageView) {
        this.adapter = adapter;
        this.pageView = pageView;
    }
}
