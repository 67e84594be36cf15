/*
 * Runs after a gallery selection settles. If the gallery still shows the same page, it resumes
 * that page view and asks the renderer to draw it; any exception is only logged.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

final class DelayedSelectRefresh implements Runnable {
    final GalleryItemSelectedListener listener;
    private final int position;
    private final View view;

    DelayedSelectRefresh(GalleryItemSelectedListener listener, int position, View view) {
        super();
        this.listener = listener;
        this.position = position;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            // Comparing against the position captured when this was posted skips stale runs if the
            // user flipped on during the delay.
            if (this.listener.initTask.activity.gallery.getSelectedItemPosition() == this.position && this.view != null) {
                ((PageView) this.view).onResume();
                this.listener.initTask.activity.renderer.renderPage(this.position);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
