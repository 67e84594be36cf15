/*
 * Action given to the progress dialog in MsgWebViewClient.onPageStarted; it stops the activity's
 * web view from loading.
 */
package com.torbedor.iReader.bookshelf.msg;

import com.torbedor.iReader.app.ActionListener;

final class StopLoadingCallback implements ActionListener {
    final MsgView_Activity activity;

    StopLoadingCallback(MsgView_Activity msgActivity) {
        activity = msgActivity;
    }

    @Override
    public final void onAction(Object obj) {
        activity.webView.stopLoading();
    }
}
