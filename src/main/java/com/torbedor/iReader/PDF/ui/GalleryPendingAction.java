/*
 * Posted as a Runnable; when it runs, it asks the activity of its GalleryInitTask to show the menu
 * pop-up.
 */
package com.torbedor.iReader.PDF.ui;

/** A tap in the middle of the page: the reader's menu. */
final class GalleryPendingAction implements Runnable {
    final GalleryInitTask initTask;

    GalleryPendingAction(GalleryInitTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public final void run() {
        this.initTask.activity.showMenuPopup();
    }
}
