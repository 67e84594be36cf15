package com.torbedor.iReader.bookshelf.msg;

import com.torbedor.iReader.app.ActionListener;

final class StopLoadingCallback implements ActionListener {
    final MsgView_Activity activity;

    StopLoadingCallback(MsgView_Activity msgview_activity) {
        activity = msgview_activity;
    }

    @Override
    public final void onAction(Object obj) {
        activity.webView.stopLoading();
    }
}
