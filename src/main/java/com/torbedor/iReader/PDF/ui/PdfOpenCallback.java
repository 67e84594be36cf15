/*
 * Receives the result of opening a PDF. If the activity was destroyed or did not resume from
 * start, a returned document is disposed and ignored. Otherwise the document is stored on the
 * activity, the shared thumbnail renderer is pointed at it, and the reader is initialised. A null
 * result shows a failure toast and the watermark.
 */
package com.torbedor.iReader.PDF.ui;

import android.widget.Toast;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.PdfPageRenderer;
import com.torbedor.iReader.PDF.core.ResultListener;
import com.torbedor.iReader.PDF.core.ThumbRenderer;

final class PdfOpenCallback implements ResultListener {
    final ActivityPDF activity;

    PdfOpenCallback(ActivityPDF activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onResult(Object r) {
        Pdf pdfDocument = (Pdf) r;

        if (this.activity.destroyed) {
            if (pdfDocument != null) {
                pdfDocument.dispose();
            }
            return;
        }

        if (!this.activity.resumedFromStart) {
            if (pdfDocument != null) {
                pdfDocument.dispose();
            }
            return;
        }

        if (pdfDocument != null) {
            this.activity.book = this.activity.getBook();
            // The document is set before initReader, since the gallery setup returns early while
            // pdfDocument is null.
            this.activity.pdfDocument = pdfDocument;

            // ThumbRenderer.renderer is static, so this replaces the page renderer for every
            // thumbnail user.
            ThumbRenderer.renderer = new PdfPageRenderer(this.activity.pdfDocument);
            this.activity.initReader();
            return;
        }

        Toast.makeText(this.activity, "open pdf file failed", Toast.LENGTH_SHORT).show();
        this.activity.showWatermark();
    }
}
