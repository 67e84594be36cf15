/*
 * Each open takes a new generation number and reads the file on a thread of its own. reset and
 * later opens raise the number, so a finished open publishes its result only if no newer call came
 * in. A stale document is disposed rather than kept.
 */
package com.torbedor.iReader.PDF.engine;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.PdfManager;
import com.torbedor.iReader.PDF.core.ResultListener;

import java.io.File;

/**
 * Opens documents in the background. The listener gets the opened Pdf, or null when the file has
 * no pages to show, on the main thread. reset abandons an open under way: its document is closed
 * and not handed on.
 */
public final class PdfDocumentManager {
    /** The document opened last, until reset. */
    public static Object currentDocument;

    /**
     * Guarded by the class lock; every open and every reset increments it.
     */
    private static int generation;

    private PdfDocumentManager() {
    }

    public static synchronized void reset() {
        generation++;
        currentDocument = null;
        PdfManager.setBusy(false);
    }

    public static void open(final String path, final ResultListener listener) {
        final int request;
        synchronized (PdfDocumentManager.class) {
            // Open A takes 1 and open B takes 2; when A finishes it sees 1 != 2, disposes its
            // document and calls no listener.
            request = ++generation;
        }
        PdfManager.setBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pdf pdf = new Pdf(new File(path), 2);
                // A file with no pages is closed here and reported as null.
                if (pdf.getLastPageCount() <= 0) {
                    pdf.dispose();
                    pdf = null;
                }
                synchronized (PdfDocumentManager.class) {
                    // A stale open leaves busy alone, since the newer call has already set it.
                    if (request != generation) {
                        if (pdf != null) {
                            pdf.dispose();
                        }
                        return;
                    }
                    currentDocument = pdf;
                    PdfManager.setBusy(false);
                }
                final Pdf opened = pdf;
                // The listener runs on the main thread, after the lock is released.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(opened);
                    }
                });
            }
        }, "Thread-PdfOpen").start();
    }
}
