/*
 * A Runnable run after a zoom-out step. Its run calls refreshPage, so the page is drawn again at
 * its new scale and its annotation is loaded again.
 */
package com.torbedor.iReader.PDF.ui;

/** After a zoom-out step: the page is drawn again at its new scale. */
final class ZoomOutFinish implements Runnable {
    final ZoomClickListener listener;
    private final ZoomablePage page;

    ZoomOutFinish(ZoomClickListener listener, ZoomablePage page) {
        this.listener = listener;
        this.page = page;
    }

    @Override
    public final void run() {
        this.page.refreshPage();
    }
}
