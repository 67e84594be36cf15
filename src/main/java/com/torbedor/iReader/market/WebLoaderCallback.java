/*
 * A ProgressListener that ignores every result, so replies to these requests are dropped whatever
 * their code.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.net.ProgressListener;

/**
 * The reply to a market callback address (an app's download or install reported to the
 * server): nothing is read from it.
 */
final class WebLoaderCallback implements ProgressListener {
    final MarketActivity activity;

    WebLoaderCallback(MarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
    }
}
