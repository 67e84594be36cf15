/*
 * A listener that ignores every result code and its data; the owner reference is kept but never
 * read by this class.
 */
package com.torbedor.iReader.config;

import com.torbedor.iReader.net.ProgressListener;

/**
 * The listener of the error report sent when a forced update fails: the report is sent without
 * the user asking, so its reply is not shown.
 */
final class ErrorReportCallback implements ProgressListener {
    final RemoteControlManager owner;

    ErrorReportCallback(RemoteControlManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
    }
}
