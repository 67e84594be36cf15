/*
 * Makes one decision per calendar day, and only while a network is available. Depending on the
 * DataCollect.needReport preference, it either disables logging, marks the day done and deletes
 * the log directory, or enables logging and starts a background upload of recent logs. The day is
 * kept in PreferenceStore as a month and a day of the month.
 */
package com.torbedor.iReader.datacollect;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.config.RemoteControlManager;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.util.Date;

public final class DailyActionReporter {
    public static void checkAndReport() {
        PreferenceStore prefs = PreferenceStore.getInstance();

        int savedMonth = prefs.getInt("ActionDateManager.1000.update_month", 0);
        int savedDay = prefs.getInt("ActionDateManager.1000.update_day", 0);

        Date date = new Date();

        // Date.getMonth is zero-based and getDate is the day of the month. No year is stored, so
        // the same date a year later also counts as done.
        int month = date.getMonth();
        int day = date.getDate();
        new StringBuilder("isTodayActionDone:1000:").append((savedDay == day) && (savedMonth == month)).toString();

        boolean isTodayActionDone = ((savedDay == day) && (savedMonth == month));
        // With network type -1 nothing happens, and the day stays unmarked.
        if (!isTodayActionDone && Device.getCurrentNetworkType() != -1) {
            RemoteControlManager.getInstance();
            boolean needReport = PreferenceStore.getInstance().getBoolean("DataCollect.needReport", false);
            if (!needReport) {
                OperationLogger.setEnabled(false);
                Date date2 = new Date();
                int month2 = date2.getMonth();
                int day2 = date2.getDate();
                PreferenceStore prefs2 = PreferenceStore.getInstance();
                prefs2.putInt("ActionDateManager.1000.update_month", month2);
                prefs2.putInt("ActionDateManager.1000.update_day", day2);
                FileUtil.deleteRecursively(new File(AppPaths.getLogDir()));
            } else {
                // Unlike the other branch, this one records no date.
                OperationLogger.setEnabled(true);
                Object obj = new Object();
                Thread thread = new Thread(new DataCollectUploadTask(obj));
                thread.setName("CollectionThread");
                thread.start();
            }
        }
    }
}
