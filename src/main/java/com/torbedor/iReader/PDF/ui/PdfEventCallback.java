/*
 * Receives engine events by number and routes two of them into the reader activity; all other
 * event numbers are ignored.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.PDF.engine.event.PdfEventHub;
import com.torbedor.iReader.PDF.engine.event.PdfEventListener;

/**
 * The engine's events to the reader: out of memory reloads the document; an annotation event goes
 * to the drawing, and the end of an edit closes the annotation panel.
 */
final class PdfEventCallback implements PdfEventListener {
    final ActivityPDF activity;

    PdfEventCallback(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onPdfEvent(int event, Object data) {
        if (event == PdfEventHub.EVENT_OUT_OF_MEMORY) {
            // The document is not reloaded here. scheduleRefresh defers the reload, which
            // ScheduledRefresh later performs.
            this.activity.scheduleRefresh();
        } else if (event == PdfThreads.EVENT_ANNOTATION && this.activity.annotationView != null) {
            AnnoEvent anno = (AnnoEvent) data;
            if (anno.action == AnnoAction.EndEdit) {
                this.activity.exitAnnoEdit(anno);
            } else {
                this.activity.annotationView.getDrawView().dispatchAnno(anno);
            }
        }
    }
}
