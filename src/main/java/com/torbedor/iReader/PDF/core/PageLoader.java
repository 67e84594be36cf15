/*
 * Renders reader pages off the main thread. load queues one job per page on a single daemon
 * worker, so pages are drawn one at a time in request order, and the worker never keeps the app
 * alive. Subclasses supply the layout scale, and getPage reuses it times a zoom factor for the
 * document given to the latest load. Futures are kept so that cancelAll can stop jobs still
 * waiting.
 */
package com.torbedor.iReader.PDF.core;

import android.graphics.Bitmap;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.engine.event.PdfEventHub;
import com.torbedor.iReader.read.Book.BookInfo2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Draws pages on one worker thread, each at the scale its layout gives, and hands the bitmap to
 * the success listener (or the error to the failure listener) on that thread.
 */
public abstract class PageLoader implements PageSource {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Thread-PageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Futures of queued jobs, guarded by the list's own lock because load and cancelAll may run on
     * different threads; finished ones stay in the list until cancelAll clears it.
     */
    private final List<Future<?>> pending = new ArrayList<Future<?>>();
    private Pdf document;

    /** The scale a page is laid out at: 1 is its size in points. */
    protected abstract float getScale(Pdf pdf, int page);

    /** The key of a page of a document, e.g. "/sdcard/a.pdf#3". */
    public String getPageKey(PdfMeta meta, int page) {
        return meta.getFilePath() + "#" + page;
    }

    /** Draws page of pdf (of book) in the background; key names the request. */
    public void load(final String key, final Pdf pdf, final BookInfo2 book, final int page,
            final ResultListener onLoaded, final ResultListener onFailed) {
        // Stored before the job is queued, so getPage draws from the same document even while this
        // job waits.
        this.document = pdf;
        synchronized (this.pending) {
            this.pending.add(this.worker.submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Throwable error = null;
                    try {
                        // Any failure leaves bitmap null, so exactly one of the two listeners is
                        // called; a null return without an exception reaches onFailed with a null
                        // error.
                        bitmap = pdf.renderPage(page, getScale(pdf, page));
                    } catch (OutOfMemoryError e) {
                        error = e;
                        // Out of memory first triggers a collection, then tells the reader,
                        // through the event hub, which page key failed.
                        MemoryManager.instance.onOutOfMemory();
                        PdfEventHub.post(PdfEventHub.EVENT_OUT_OF_MEMORY, key);
                    } catch (Exception e) {
                        error = e;
                    }
                    if (bitmap != null) {
                        // Both listeners run on the worker thread, not the main thread.
                        onLoaded.onResult(bitmap);
                    } else {
                        onFailed.onResult(error);
                    }
                }
            }));
        }
    }

    /** Drops every request not yet drawn. */
    public void cancelAll() {
        synchronized (this.pending) {
            for (Future<?> future : this.pending) {
                // false lets a job that is already drawing finish and call its listener; only jobs
                // not yet started are dropped.
                future.cancel(false);
            }
            this.pending.clear();
        }
    }

    /** The page of the last loaded document at scale times its laid-out size. */
    @Override
    public Bitmap getPage(int page, float scale) {
        Pdf pdf = this.document;
        if (pdf == null) {
            return null;
        }
        // Layout scale times zoom: a page fitted at 1.5 and zoomed 2x is drawn at 3 times its
        // point size.
        return pdf.renderPage(page, getScale(pdf, page) * scale);
    }
}
