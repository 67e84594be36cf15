/*
 * Restores saved downloads into the manager. run reads every row UpdateDownloadDao keeps and skips
 * rows whose packageType is "update". Each other row is wrapped in a DownloadTask and added to the
 * owner.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.update.UpdateDownloadDao;
import com.torbedor.iReader.update.UpdateInfo;

import java.util.ArrayList;

/**
 * Puts the unfinished market and plug-in downloads kept in the appdownload table back into the
 * manager, paused.
 */
final class DownloadLoader implements Runnable {
    final DownloadManager owner;

    DownloadLoader(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ArrayList rows = UpdateDownloadDao.queryAll();
        // With no rows at all the result is null, and nothing is added.
        if (rows == null) {
            return;
        }
        for (Object row : rows) {
            UpdateInfo info = (UpdateInfo) row;
            if (!"update".equals(info.packageType)) {
                // State 4 is kept; any other saved state becomes 2, so a restored download waits
                // to be resumed.
                if (info.downloadState != 4) {
                    info.downloadState = 2;
                }
                owner.addTask(new DownloadTask(info));
            }
        }
    }
}
