/*
 * Runs on the load thread started by PdfThreads.startLoad. If ensureDirs throws an Exception, that
 * thread posts the error task, which closes the reader.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.app.AppPaths;

/** The reader's load on its worker: the folders its pages, thumbnails and shares are written to. */
final class PdfLoadTask implements Runnable {
    final ActivityPDF activity;

    PdfLoadTask(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppPaths.ensureDirs();
    }
}
