/*
 * A Runnable run after a zoom-in step. Its run calls refreshPage, so the page is drawn sharp at
 * its new scale and its annotation is loaded again.
 */
package com.torbedor.iReader.PDF.ui;

/** After a zoom-in step: the page is drawn again at its new scale. */
final class ZoomInFinish implements Runnable {
    final ZoomClickListener listener;
    private final ZoomablePage page;

    ZoomInFinish(ZoomClickListener listener, ZoomablePage page) {
        this.listener = listener;
        this.page = page;
    }

    @Override
    public final void run() {
        this.page.refreshPage();
    }
}
