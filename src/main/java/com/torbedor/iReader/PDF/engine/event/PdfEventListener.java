/*
 * Single callback taking an event code and its event-specific data.
 */
package com.torbedor.iReader.PDF.engine.event;

/**
 * Told of the engine's events (PdfEventHub.EVENT_*), on the thread PdfEventHub.init ran on.
 */
public interface PdfEventListener {
    void onPdfEvent(int event, Object data);
}
