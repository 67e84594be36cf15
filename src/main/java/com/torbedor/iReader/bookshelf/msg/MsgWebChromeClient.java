/*
 * Chrome callbacks for MsgView_Activity: each non-empty page title goes into the activity's title
 * bar, or the network-error text once an error has been recorded. Progress changes are only passed
 * on to the base class.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.vellelor.iReader.keyboard.R;

final class MsgWebChromeClient extends WebChromeClient {
    final MsgView_Activity activity;

    MsgWebChromeClient(MsgView_Activity msgActivity) {
        activity = msgActivity;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    public final void onReceivedTitle(WebView view, String title) {
        if (title != null && !title.equals("")) {
            if (activity.hasError) {
                activity.titleView.setText(view.getContext().getString(
                        R.string.tip_online_internet_error));
            } else {
                activity.titleView.setText(title);
            }
        }
    }
}
