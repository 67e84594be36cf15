/*
 * Finishes the activity directly, unlike the back button, which goes through closeWithOnline.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.view.View;

/** The close button of the message page: back to the shelf. */
final class TopRightClickListener implements View.OnClickListener {
    final MsgView_Activity activity;

    TopRightClickListener(MsgView_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
