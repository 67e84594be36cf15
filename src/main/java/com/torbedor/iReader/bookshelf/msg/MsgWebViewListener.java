/*
 * The error callback of the message page's web view. It flags the activity's error state and swaps
 * which of the two page views is visible.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.online.ui.WebViewListener;

/** The message page cannot be shown: the error page with its retry button takes its place. */
final class MsgWebViewListener implements WebViewListener {
    final MsgView_Activity activity;

    MsgWebViewListener(MsgView_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
        // The flag is set before the views change; RetryClickListener clears it again.
        activity.hasError = true;
        activity.findViewById(R.id.webPage).setVisibility(View.GONE);
        activity.findViewById(R.id.errorPage).setVisibility(View.VISIBLE);
    }
}
