/*
 * Undoes what MsgWebViewListener.onError did, clearing the flag and swapping the views back, then
 * reloads the web view.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.view.View;

import com.vellelor.iReader.keyboard.R;

/** The retry button of the error page: the page is shown and loaded again. */
final class RetryClickListener implements View.OnClickListener {
    final MsgView_Activity activity;

    RetryClickListener(MsgView_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.hasError = false;
        activity.findViewById(R.id.webPage).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.errorPage).setVisibility(View.GONE);
        // The reload runs after the page is visible again, so if it fails once more, onError can
        // hide it again.
        activity.webView.reload();
    }
}
