/*
 * Runs on the UI thread after PdfThreads catches an exception from the load task. The toast is
 * shown before exitReader, so the message is already queued when the reader closes.
 */
package com.torbedor.iReader.PDF.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

/** A failed load: the book cannot be read, the reader closes. */
final class PdfErrorTask implements Runnable {
    final ActivityPDF activity;

    PdfErrorTask(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppContext.showToast(R.string.tip_openbook_fail);
        this.activity.exitReader();
    }
}
