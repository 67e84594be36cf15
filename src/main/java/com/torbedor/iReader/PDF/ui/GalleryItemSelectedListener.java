/*
 * Reacts to gallery page changes. It records the selected page and the flip time, schedules a
 * delayed refresh of the new page, and keeps an open progress popup in step with the selection.
 */
package com.torbedor.iReader.PDF.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.extension.pop.PopPDFProgress;

final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final GalleryInitTask initTask;

    GalleryItemSelectedListener(GalleryInitTask task) {
        super();
        this.initTask = task;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Nothing is recorded while the activity's gallery is still null.
        if (this.initTask.activity.gallery == null) {
            return;
        }

        ZoomablePage.selectedPage = position;
        this.initTask.activity.gallery.lastFlipTime = System.currentTimeMillis();

        // The refresh runs 500 ms later on this thread's looper, and DelayedSelectRefresh drops it
        // if the selection has moved by then.
        new Handler().postDelayed(new DelayedSelectRefresh(this, position, view), 500);

        if (this.initTask.activity.activePopup != null && this.initTask.activity.activePopup instanceof PopPDFProgress) {
            ((PopPDFProgress) this.initTask.activity.activePopup).selectPage(position);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        if (this.initTask.activity.gallery == null) {
            return;
        }

        // Zero clears the flip time when nothing is selected.
        this.initTask.activity.gallery.lastFlipTime = 0;
    }
}
