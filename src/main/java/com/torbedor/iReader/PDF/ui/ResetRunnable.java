/*
 * Reaches the gallery through the gesture listener. If the gallery has no current page view when
 * this runs, nothing happens.
 */
package com.torbedor.iReader.PDF.ui;

/** After a double-tap zoom: the page is drawn again at its new scale. */
final class ResetRunnable implements Runnable {
    final PageGestureListener listener;

    ResetRunnable(PageGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.listener.gallery.pageView != null) {
            this.listener.gallery.pageView.refreshPage();
        }
    }
}
