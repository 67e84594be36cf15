/*
 * Walks every page once on whatever thread runs it, asking PageThumbLoader.generate for each with
 * the loader's book; clearing loader.working stops the walk after the current page.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.ResultListener;

/**
 * The thumbnail worker: makes the thumbnails of every page, from startPage to the last and then
 * from the first, while the loader is working. The listener gets each thumbnail file as it is
 * ready (PageThumbLoader.generate reports a page only once its file exists).
 */
final class GenerateTask implements Runnable {
    final PageThumbLoader loader;
    private final Pdf pdf;
    private final int startPage;
    private final ResultListener listener;

    GenerateTask(PageThumbLoader loader, Pdf pdf, int startPage, ResultListener listener) {
        this.loader = loader;
        this.pdf = pdf;
        this.startPage = startPage;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // With zero pages the loop does not run, so the modulo below never divides by zero.
        int count = this.pdf.getLastPageCount();
        for (int i = 0; i < count && this.loader.working; i++) {
            // Wraps around: startPage 3 of 5 pages gives 3, 4, 0, 1, 2.
            int page = (this.startPage + i) % count;
            // When generate returns false and a listener is set, the page is tried once more.
            if (!this.loader.generate(this.pdf, this.loader.book, page, this.listener) && this.listener != null) {
                this.loader.generate(this.pdf, this.loader.book, page, this.listener);
            }
        }
    }
}
