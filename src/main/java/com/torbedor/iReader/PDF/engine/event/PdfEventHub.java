/*
 * Static relay: post may be called from any worker thread, and the stored Handler queues delivery
 * on the thread that ran init. Every member synchronizes on the class, so register, release and
 * post never interleave.
 */
package com.torbedor.iReader.PDF.engine.event;

import android.os.Handler;

/**
 * Hands the engine's events to the reader. init runs on the reader's thread, which then gets every
 * event posted from any thread until release.
 */
public final class PdfEventHub {
    /** A page could not be drawn for lack of memory; data is the page key. */
    public static final int EVENT_OUT_OF_MEMORY = 1;

    private static Handler handler;
    private static PdfEventListener listener;

    private PdfEventHub() {
    }

    public static synchronized void init() {
        // The no-argument Handler binds to the current thread's Looper, so init must run on a
        // thread that has one.
        handler = new Handler();
    }

    public static synchronized void register(PdfEventListener eventListener) {
        listener = eventListener;
    }

    public static synchronized void release() {
        listener = null;
    }

    /** Passed on only while a listener is registered and init has run. */
    public static synchronized void post(final int event, final Object data) {
        // The listener is captured now, so an event already queued still reaches it after release.
        final PdfEventListener target = listener;
        if (target == null || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onPdfEvent(event, data);
            }
        });
    }
}
