/*
 * Posted by the gallery after a short drag. Nothing happens if the gallery has no current page
 * view when this runs.
 */
package com.torbedor.iReader.PDF.ui;

/** Settles the page after a short drag. */
final class SettleRunnable implements Runnable {
    final PagesGallery gallery;

    SettleRunnable(PagesGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void run() {
        if (this.gallery.pageView != null) {
            this.gallery.pageView.settle();
        }
    }
}
