package com.torbedor.iReader.online.download;

import com.torbedor.iReader.net.ProgressListener;

/**
 * The uploader's own listener until a caller sets one: the upload goes in one part, so its end
 * leaves nothing more to send.
 */
final class PdfThreads implements ProgressListener {
    final MultipartUploader uploader;

    PdfThreads(MultipartUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
    }
}
