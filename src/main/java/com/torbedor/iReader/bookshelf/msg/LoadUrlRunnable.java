/*
 * Posted by MsgView_Activity.showMessage. When run on the handler, it appends the message's url
 * path to the fixed message host and loads the result into the activity's web view.
 */
package com.torbedor.iReader.bookshelf.msg;

final class LoadUrlRunnable implements Runnable {
    final MsgView_Activity activity;
    private final Msg msg;

    LoadUrlRunnable(MsgView_Activity msgActivity, Msg msg) {
        activity = msgActivity;
        this.msg = msg;
    }

    public final void run() {
        activity.webView
                .loadUrl((new StringBuilder("http://msg.bookapp.example"))
                        .append(msg.getUrl()).toString());
    }
}
