package com.torbedor.iReader.bookshelf.msg;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.vellelor.iReader.keyboard.R;

final class MsgWebChromeClient extends WebChromeClient {
    final MsgView_Activity activity;

    MsgWebChromeClient(MsgView_Activity msgview_activity) {
        activity = msgview_activity;
    }

    public final void onProgressChanged(WebView webview, int i) {
        super.onProgressChanged(webview, i);
    }

    /**
     * Null or empty titles are ignored, so the title set elsewhere is not blanked; an error title
     * takes precedence.
     */
    public final void onReceivedTitle(WebView webview, String s) {
        if (s != null && !s.equals("")) {
            if (activity.hasError) {
                activity.titleView.setText(webview.getContext().getString(
                        R.string.tip_online_internet_error));
            } else {
                activity.titleView.setText(s);
            }
        }
    }
}
