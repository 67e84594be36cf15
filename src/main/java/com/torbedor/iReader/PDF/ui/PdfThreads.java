/*
 * Keeps at most one load thread at a time, in a static field guarded by the class lock. Annotation
 * events are forwarded to the engine's hub under the fixed number that PdfEventCallback checks
 * for.
 */
package com.torbedor.iReader.PDF.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.torbedor.iReader.PDF.engine.event.PdfEventHub;

/**
 * The reader's worker: the load task runs on its own thread (the error task on the UI thread if
 * the load fails), and annotation events go through the engine's event hub to the reader.
 */
final class PdfThreads {
    /** Event number of an AnnoEvent on PdfEventHub. */
    static final int EVENT_ANNOTATION = 2;
    private static Thread loadThread;

    private PdfThreads() {
    }

    static synchronized void startLoad(final Runnable loadTask, final Runnable errorTask) {
        // Any previous load is interrupted first, so a new start replaces it. The interrupt only
        // stops the old task if that task blocks or checks for it.
        stopAll();
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadTask.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error task shows a toast and closes the activity, so it is posted to the
                    // main looper instead of running on this worker.
                    new Handler(Looper.getMainLooper()).post(errorTask);
                }
            }
        }, "Thread-PdfLoad");
        loadThread.start();
    }

    static synchronized void stopAll() {
        if (loadThread != null) {
            // interrupt only requests a stop, so the old thread may still be running after the
            // field is cleared.
            loadThread.interrupt();
            loadThread = null;
        }
    }

    static void post(AnnoEvent event) {
        PdfEventHub.post(EVENT_ANNOTATION, event);
    }

    /** A touch while the engine is busy is dropped: the page under it is still being made. */
    static void dispatchTouch(MotionEvent event) {
    }
}
