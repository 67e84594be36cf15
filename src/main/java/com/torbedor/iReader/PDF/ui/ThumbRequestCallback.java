/*
 * Whenever a thumbnail file is ready, the whole adapter is refreshed. The file itself is ignored;
 * the cells fetch their thumbnails again when they are rebound.
 */
package com.torbedor.iReader.PDF.ui;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.torbedor.iReader.PDF.core.ResultListener;

/**
 * A thumbnail has been made (a ThumbFile): the thumbnails shown (progress strip or contents grid)
 * are bound again on the UI thread, so the new one is read from its file.
 */
final class ThumbRequestCallback implements ResultListener {
    private final Activity activity;
    private final BaseAdapter adapter;

    ThumbRequestCallback(ActivityPDF activity) {
        this.activity = activity;
        // The adapter is captured here. If the activity had none yet, this callback does nothing
        // for its whole life.
        this.adapter = activity.popupHelper;
    }

    ThumbRequestCallback(PDFChapListActivity activity) {
        this.activity = activity;
        this.adapter = activity.chapterAdapter;
    }

    @Override
    public final void onResult(Object thumbFile) {
        if (this.adapter == null) {
            return;
        }
        // The result may arrive on a worker thread, while notifyDataSetChanged must run on the UI
        // thread, hence runOnUiThread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
