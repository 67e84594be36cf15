/*
 * Acts only on result code 7. Any other code leaves the day unrecorded, so the request can run
 * again the same day.
 */
package com.torbedor.iReader.config;

import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.DisplayUtil;

/**
 * Ends the daily side-bar request: the saved zip is unpacked, the side bar read again and the day
 * recorded, so the request runs once a day.
 */
final class SideBarDownloadCallback implements ProgressListener {
    final SideBarManager owner;

    SideBarDownloadCallback(SideBarManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        if (code == 7) {
            // Unpacking comes before the date and the refresh, so the side bar is read again from
            // the new files.
            SideBarManager.onSideBarDownloaded(data);
            PreferenceStore.getInstance().putInt("SIDE_REQ_DATE", DisplayUtil.today());
            owner.refreshSideBar();
        }
    }
}
