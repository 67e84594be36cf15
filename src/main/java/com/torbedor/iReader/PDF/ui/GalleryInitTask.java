/*
 * Sets up the page gallery once a PDF is open. It finds the gallery view, then wires page count,
 * adapter, selection listener and pending action to the activity's renderer, and restores the
 * saved page. The task does nothing unless the activity resumed from start, and it stops after the
 * view lookup when no document is loaded. For a known book it also makes sure a cover image
 * exists, writing one from the document when the file is missing.
 */
package com.torbedor.iReader.PDF.ui;

import android.text.TextUtils;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.PDF.cover.PdfCoverWriter;
import com.torbedor.iReader.app.AppPaths;

import java.io.File;

final class GalleryInitTask implements Runnable {
    final ActivityPDF activity;

    GalleryInitTask(ActivityPDF activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!this.activity.resumedFromStart) {
            return;
        }

        this.activity.rootLayout.setBackgroundDrawable(null);
        this.activity.gallery = (PagesGallery) this.activity.findViewById(R.id.gallery);
        this.activity.gallery.setVerticalFadingEdgeEnabled(false);
        this.activity.gallery.setHorizontalFadingEdgeEnabled(false);

        if(activity.pdfDocument == null){
            return;
        }
        this.activity.gallery.setPageCount(this.activity.pdfDocument.getLastPageCount());
        this.activity.gallery.setAdapter(this.activity.renderer);
        this.activity.gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
        this.activity.gallery.setPageTotal(this.activity.pdfDocument.getLastPageCount());
        this.activity.gallery.setPendingAction(new GalleryPendingAction(this));
        // Caches are cleared before setSelection below, so the restored selection starts from an
        // empty cache.
        this.activity.renderer.clearCaches();

        if (this.activity.book != null) {
            this.activity.gallery.setSelection(this.activity.book.getCurrentPage());
            String position = "read position..." + this.activity.book.getCurrentPage();
            File file;

            // A book with no stored path gets the cover path built from its id, and that path is
            // then used for the existence check.
            if (TextUtils.isEmpty(this.activity.book.getPath())) {
                this.activity.book.setPath(AppPaths.getCoverPath(this.activity.book.getBookId()));
            }

            file = new File(this.activity.book.getPath());
            if (!file.exists()) {
                PdfCoverWriter.writeCover(this.activity.pdfDocument,this.activity.book.getPath(),false);
            }
        } else {
            // With no book record the gallery opens on page 0.
            this.activity.gallery.setSelection(0);
        }
    }
}
