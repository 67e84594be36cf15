/*
 * Single callback through which a Downloader request reports how it ended, on the main thread.
 */
package com.torbedor.iReader.net;

/**
 * Told how a Downloader request ended: code 0 when it failed, 5 with the reply text, 7 when the
 * file is saved.
 */
public interface ProgressListener {
    void onFeedbackResult(int code, Object data);
}
