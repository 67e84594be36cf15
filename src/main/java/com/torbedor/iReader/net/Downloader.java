/*
 * Runs each request on a new thread and numbers it from a shared counter. start gives the run the
 * next id, and cancel marks every id handed out so far as stopped. A run whose id is stopped
 * writes no more of its file and reports nothing. Results are posted to AppContext's handler and
 * delivered only if a listener is still set and cancelled is false at that moment. Headers added
 * once go with every later request of the same object. A new request may start while an older one
 * still runs.
 */
package com.torbedor.iReader.net;

import com.torbedor.iReader.app.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request on its own thread. The listener hears the result on the main thread: 5 and the
 * reply text for request and post, 7 once download has saved the file, 0 on failure. A download
 * answered with part of the file (206, to a Range header) is appended to the file.
 */
public class Downloader {
    public static final int FAILED = 0;
    public static final int TEXT = 5;
    public static final int SAVED = 7;

    private ProgressListener listener;
    /**
     * Kept in insertion order and never cleared, so each header is sent on every later request.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Set by cancel and cleared by the next start; read only when a posted result is delivered.
     */
    private volatile boolean cancelled;
    /**
     * Id of the latest run; the first start gives 1.
     */
    private volatile int starts;
    /**
     * Runs with an id up to this one are stopped. Example: start gives id 1, cancel sets this to
     * 1, and the next start gives id 2, so run 1 stops and run 2 goes on.
     */
    private volatile int cancelledUpTo;
    /**
     * Holds each worker thread's own run id, so stopped() can tell runs apart inside shared code.
     */
    private final ThreadLocal<Integer> run = new ThreadLocal<Integer>();
    private String tag;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** GET the url; the reply text goes to the listener. */
    public void request(String url) {
        start(url, null, null);
    }

    /** GET the url into the file at path. */
    public void download(String url, String path) {
        start(url, null, path);
    }

    /** POST the body to the url; the reply text goes to the listener. */
    public void post(String url, byte[] body) {
        start(url, body, null);
    }

    /** A label of the request (such as the chapter it fetches). */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public synchronized void cancel() {
        cancelled = true;
        cancelledUpTo = starts;
    }

    /**
     * Valid only on a worker thread, where run has been set; elsewhere run.get() is null and
     * unboxing throws.
     */
    private boolean stopped() {
        return run.get() <= cancelledUpTo;
    }

    /**
     * After release, a result already posted finds no listener and is dropped.
     */
    public void release() {
        cancel();
        listener = null;
    }

    /**
     * Synchronized with cancel, so an id is never handed out in the middle of a cancel.
     */
    private synchronized void start(final String url, final byte[] body, final String path) {
        cancelled = false;
        final int id = ++starts;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Downloader.this.run.set(id);
                Object result;
                int code;
                try {
                    result = fetch(url, body, path);
                    // The kind of result depends only on whether a path was given: TEXT for a
                    // reply, SAVED for a file.
                    code = path == null ? TEXT : SAVED;
                } catch (Exception e) {
                    // Any exception, including the cancel thrown from copy, becomes FAILED with
                    // the exception's text as data, though a stopped run then skips reporting.
                    result = e.toString();
                    code = FAILED;
                }
                // Checked after the work, so a cancel during the request suppresses success and
                // failure alike.
                if (!stopped()) {
                    report(code, result);
                }
            }
        }).start();
    }

    private Object fetch(String url, byte[] body, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(30000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // A body turns the request into a POST; without one it stays a GET.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        int status = conn.getResponseCode();
        // Statuses of 400 and above fail before any body is read, so no file is touched.
        if (status >= 400) {
            conn.disconnect();
            throw new java.io.IOException("HTTP " + status + " " + url);
        }
        InputStream in = conn.getInputStream();
        try {
            if (path != null) {
                File file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // 206: the server sends the rest of a file asked for with a Range header.
                OutputStream out = new FileOutputStream(file, status == 206);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
                // A saved download reports its path as its data.
                return path;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            // The reply is always decoded as UTF-8, whatever charset the server names.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    private void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        // a cancel is looked at after each read, which may wait long: a paused download writes no
        // more once cancel returns, so a resumed one can go on from the file's length
        while ((n = in.read(buffer)) > 0) {
            synchronized (this) {
                if (stopped()) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        }
        // A run stopped mid-copy ends as a failure, never as a saved or text result.
        if (stopped()) {
            throw new java.io.IOException("cancelled");
        }
    }

    private void report(final int code, final Object data) {
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener is read at delivery time, so a release or cancel after posting
                // still keeps the result from it.
                ProgressListener l = listener;
                if (l != null && !cancelled) {
                    l.onFeedbackResult(code, data);
                }
            }
        });
    }
}
