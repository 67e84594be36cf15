/*
 * Produces page thumbnail files for a book and hands their paths to waiting callers. requestThumb
 * answers at once with a thumbnail already on disk; otherwise it records a callback and checker
 * under the page's key, and that pending entry is consumed when generate next renders the page.
 * Thumbnails are saved to the book's thumb path while storage is usable, otherwise to one shared
 * temp file. A static lock makes every generate call across all loaders run one at a time, and a
 * second static lock guards saves to book thumb paths.
 */
package com.torbedor.iReader.PDF.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.MemoryManager;
import com.torbedor.iReader.PDF.core.PageRenderer;
import com.torbedor.iReader.PDF.core.RendererFactory;
import com.torbedor.iReader.PDF.core.ResultListener;
import com.torbedor.iReader.PDF.core.ThumbChecker;
import com.torbedor.iReader.PDF.core.ThumbFile;
import com.torbedor.iReader.PDF.core.ThumbLoadCallback;
import com.torbedor.iReader.PDF.core.ThumbRenderer;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class PageThumbLoader {
    /**
     * Static, so generate calls from every loader instance run one at a time.
     */
    private static Object generateLock;
    /**
     * Static lock held while saving a bitmap to a book's thumb path.
     */
    private static Object fileLock;
    /**
     * Set by startGenerating and cleared by stop.
     */
    boolean working;
    protected boolean stopped;
    com.torbedor.iReader.read.Book.BookInfo2 book;
    private boolean started;
    private Thread worker;
    /**
     * Pending requests keyed by page index as a decimal string, e.g. page 7 under "7"; guarded by
     * this.
     */
    private Map callbacks;
    /**
     * Checker stored with each pending key and consulted before the callback fires; an entry may
     * be null.
     */
    private Map checkers;
    private PageRenderer renderer;
    /**
     * Result of the last storage check, returned unchanged by canRenderNow within its 3 s window.
     */
    private boolean canCheckThrottle;
    private long lastCheckTime;
    /**
     * Passed through to AppPaths.getThumbPath when building thumbnail paths.
     */
    private int docType;

    static {
        fileLock = new Object();
        generateLock = new Object();
    }

    /**
     * Builds its own renderer through RendererFactory; the other constructor takes one from the
     * caller.
     */
    public PageThumbLoader(com.torbedor.iReader.read.Book.BookInfo2 bookInfo2, int i1) {
        super();
        this.callbacks = new HashMap();
        this.checkers = new HashMap();
        this.canCheckThrottle = true;
        this.book = bookInfo2;
        this.docType = i1;
        this.renderer = RendererFactory.create();
    }

    public PageThumbLoader(com.torbedor.iReader.read.Book.BookInfo2 bookInfo2, PageRenderer renderer, int i1) {
        super();
        this.callbacks = new HashMap();
        this.checkers = new HashMap();
        this.canCheckThrottle = true;
        this.book = bookInfo2;
        this.renderer = renderer;
        this.docType = i1;
    }

    /**
     * Matches the shared temporary thumbnail by substring, so any path containing that segment
     * counts.
     */
    public static boolean isTempThumbPath(String s) {
        return s.contains("iReader/plugins/pdf/tmp_share/tmp_thumb.jpg");
    }

    /** True for a file path (absolute), false for a BitmapCache key. */
    public static boolean isFilePath(String s) {
        return s != null && s.startsWith("/");
    }

    private static String pageKey(int i) {
        return String.valueOf(i);
    }

    private void removeKey(String key) {
        this.callbacks.remove(key);
        this.checkers.remove(key);
    }

    /**
     * Returns true only when the thumbnail already existed; a fresh render returns false even when
     * it succeeds. An existing file is decoded and passed to resultListener only when a listener
     * is given. An OutOfMemoryError during decoding frees memory and falls through to rendering
     * the page again.
     */
    private boolean renderThumb(Pdf pdf, com.torbedor.iReader.read.Book.BookInfo2 bookInfo2, int i, ResultListener resultListener) {
        String thumbPath = AppPaths.getThumbPath(bookInfo2, i, this.docType);
        try {
            File fileObj = new File(thumbPath);
            ThumbFile thumbFile = new ThumbFile(thumbPath);
            try {
                if (fileObj.exists()) {
                    if (resultListener != null) {
                        thumbFile.prepare();
                        thumbFile.setBitmap(BitmapFactory.decodeFile(thumbPath));
                        resultListener.onResult(thumbFile);
                    }
                    return true;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // Any other decode failure returns false here, but the finally block below still
                // notifies a pending request.
                return false;
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                MemoryManager.instance.releaseMemory();
            }

            try {
                Bitmap b = ThumbRenderer.render(pdf, i, this.renderer);
                // When storage is usable the bitmap goes to the book's thumb path under fileLock;
                // otherwise thumbPath is reassigned, so the callback below receives the temp path.
                if (this.canRenderNow()) {
                    synchronized (PageThumbLoader.fileLock) {
                        DisplayUtil.saveBitmap(b, thumbPath);
                    }
                } else {
                    // otherwise render into the shared temporary thumbnail file
                    thumbPath = AppPaths.getTempDir() + "tmp_thumb.jpg";
                    DisplayUtil.saveBitmap(b, thumbPath);
                }
            } catch (Exception e1) {
                // Render or save failures are only logged, and the finally block still reports
                // thumbPath to a pending callback.
                e1.printStackTrace();
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                MemoryManager.instance.releaseMemory();
            } finally {
                Thread.yield();
            }
            return false;
        } finally {
            // notify a pending request for this page, unless its checker cancels it
            String key = PageThumbLoader.pageKey(i);
            boolean pending;
            ThumbChecker checker;
            ThumbLoadCallback loadCallback;
            // Lookup and removal happen together under this, so each pending request is notified
            // at most once.
            synchronized (this) {
                pending = this.callbacks.containsKey(key);
                checker = (ThumbChecker) this.checkers.get(key);
                loadCallback = (ThumbLoadCallback) this.callbacks.get(key);
                if (pending) {
                    this.removeKey(key);
                }
            }
            if (pending) {
                // A checker that returns false drops the request without a callback; this return
                // inside finally replaces the try block's result with false.
                if (checker != null && !(Boolean) checker.check(null)) {
                    return false;
                }

                if (loadCallback != null) {
                    loadCallback.onThumb(true, thumbPath);
                }
            }
        }
    }

    /**
     * Returns null when no file exists at the book's thumb path for that page.
     */
    private String existingThumbPath(int pageIdx) {
        String path = AppPaths.getThumbPath(this.book, pageIdx, this.docType);
        if (!new File(path).exists()) {
            return null;
        }
        return path;
    }

    /**
     * Cancels only a pending request; a thumbnail file already written stays on disk.
     */
    public final void removeThumb(int pageIdx) {
        String key = PageThumbLoader.pageKey(pageIdx);
        synchronized (this) {
            this.callbacks.remove(key);
            this.checkers.remove(key);
        }
    }

    /**
     * The callback runs at once on the caller's thread when the file already exists.
     */
    public final void requestThumb(Pdf pdf, int pageIdx, ThumbLoadCallback callback, ThumbChecker checker) {
        new StringBuilder("pageIndex:").append(pageIdx).toString();
        String thumbPath = this.existingThumbPath(pageIdx);
        if (thumbPath != null) {
            callback.onThumb(true, thumbPath);
            return;
        }

        String key = PageThumbLoader.pageKey(pageIdx);
        synchronized (this) {
            this.callbacks.put(key, callback);
            this.checkers.put(key, checker);
        }

        // When storage is unusable the page is rendered right away on the calling thread into the
        // temp file, which also fires the pending callback; with usable storage the request waits
        // for a later generate call on this page.
        if (!this.canRenderNow()) {
            this.generate(pdf, this.book, pageIdx, null);
        }
    }

    /**
     * Starts at most one worker until stop resets started; later calls are ignored, their
     * pageIndex and listener included.
     */
    public final synchronized void startGenerating(Pdf pdf, ResultListener resultListener, int pageIndex) {
        if (!this.started) {
            this.started = true;
            this.working = true;
            this.worker = new Thread(new GenerateTask(this, pdf, pageIndex, resultListener));
            // Priority 1 is Thread.MIN_PRIORITY, so thumbnail work yields to other threads.
            this.worker.setPriority(1);
            this.worker.setName("Thread-ThumbGenerater");
            this.worker.start();
        }
    }

    public final void setRenderer(PageRenderer renderer) {
        this.renderer = renderer;
    }

    // Re-checks the storage state at most every 3 seconds.
    public final boolean canRenderNow() {
        long now = System.currentTimeMillis();
        // Inside the window the cached answer is returned, e.g. calls 1000 ms and 2500 ms after a
        // check both reuse it.
        if (now - this.lastCheckTime < 3000) {
            return this.canCheckThrottle;
        }

        this.lastCheckTime = now;

        if (!Device.isExternalStorageMounted()) {
            this.canCheckThrottle = false;
            return false;
        }

        // Storage counts as usable only when mounted with more than 10 MB free; exactly 10 counts
        // as full.
        if (Device.getSdcardAvailableMb() <= 10) {
            this.canCheckThrottle = false;
            return false;
        }

        this.canCheckThrottle = true;
        return true;
    }

    public final boolean generate(Pdf pdf, com.torbedor.iReader.read.Book.BookInfo2 bookInfo2, int i, ResultListener resultListener) {
        boolean rendered;

        // Holding the static lock means at most one thumbnail renders at a time across all
        // loaders.
        synchronized (PageThumbLoader.generateLock) {
            rendered = this.renderThumb(pdf, bookInfo2, i, resultListener);
        }

        return rendered;
    }

    /**
     * Drops all pending requests and interrupts the worker; clearing started lets startGenerating
     * launch a new one.
     */
    public final synchronized void stop() {
        this.callbacks.clear();
        this.checkers.clear();
        this.working = false;

        if (this.worker != null) {
            this.worker.interrupt();
            this.worker = null;
        }

        this.started = false;
        this.stopped = false;
    }

    /**
     * Clears book after stopping, so later requests would pass a null book to the path builder.
     */
    public final void release() {
        synchronized (this) {
            this.callbacks.clear();
            this.checkers.clear();
        }
        this.stop();

        this.book = null;
    }
}
