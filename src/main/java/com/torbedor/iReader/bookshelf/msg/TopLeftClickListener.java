/*
 * A thin click handler that leaves all the closing logic to the activity's closeWithOnline.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.view.View;

/** The back button of the message page: leaves it as the message's back action says. */
final class TopLeftClickListener implements View.OnClickListener {
    final MsgView_Activity activity;

    TopLeftClickListener(MsgView_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.closeWithOnline();
    }
}
