/*
 * Runs on the thread DailyActionReporter starts. It logs the current reading settings and chapter
 * counts as OperationLogger events and flushes them to today's log file. It then zips and uploads,
 * one at a time, each daily log file from the last DataCollect.recentReportDays days. Each upload
 * blocks the thread on the shared lock until it is notified, and once every file has been handled
 * the log directory is cleared through BookValidator.
 */
package com.torbedor.iReader.datacollect;

import android.util.Log;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.local.cache.BookValidator;
import com.torbedor.iReader.online.download.MultipartUploader;
import com.torbedor.iReader.read.settings.ReadChapterStats;
import com.torbedor.iReader.read.settings.ReadSettings;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.config.RemoteControlManager;
import com.torbedor.iReader.util.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class DataCollectUploadTask implements Runnable {
    DataCollectUploadTask(Object obj) {
        // The same lock is given to every UploadListener, which lets an upload's listener wake
        // this thread.
        this.lock = obj;
    }

    private final Object lock;

    @Override
    public final void run() {
        RemoteControlManager.getInstance();
        // With 0 days, no log file is collected, but the settings are still logged and the log
        // directory is still cleared.
        int reportDays = PreferenceStore.getInstance().getInt("DataCollect.recentReportDays", 0);

        ArrayList logFiles = new ArrayList();
        Date date = new Date();

        SettingManager sharedPrefs = SettingManager.getInstance();
        ReadSettings readSettings = sharedPrefs.getReadConfig();
        ReadChapterStats readChapterStats = sharedPrefs.getThemeConfig();

        OperationLogger.logEvent("AV317", readSettings.autoScrollSpeed);
        OperationLogger.logEvent("AV318", readSettings.autoScrollMode);

        OperationLogger.logEvent("AV315", readSettings.brightness);
        OperationLogger.logEvent("AV316", readSettings.autoBrightness);

        OperationLogger.logEvent("AV310", readSettings.dayFontFamily);
        OperationLogger.logEvent("AV314", readSettings.layoutFile);
        OperationLogger.logEvent("AV321", readSettings.screenDirection);
        OperationLogger.logEvent("AV323", readSettings.bookEffectMode);
        OperationLogger.logEvent("AV325", readSettings.restMindTime);
        OperationLogger.logEvent("AV324", readSettings.enableCustomLightUp);
        OperationLogger.logEvent("AV313", readSettings.styleFile);
        OperationLogger.logEvent("AV312", readSettings.themeFile);
        OperationLogger.logEvent("AV327", readSettings.enableOpenGL);

        OperationLogger.logEvent("AV206", readChapterStats.readChapters);
        OperationLogger.logEvent("AV205", readChapterStats.totalChapters);

        // Flushing first puts the settings just logged into today's file before that file is
        // zipped.
        OperationLogger.getInstance().flush();
        int i = 0;
        // i = 0 is today, so reportDays 3 covers today and the two days before. Field 5 is
        // Calendar.DATE. Days without a file are skipped.
        while (i < reportDays) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(5, -i);
            File file = new File(OperationLogger.getLogFileName(calendar.getTime()));
            if (file.exists()) {
                logFiles.add(file);
            }
            i++;
        }
        int size = logFiles.size();
        for (i = 0; i < size; i++) {
            try {
                File logFile = (File) logFiles.get(i);
                if (logFile.exists()) {
                    File sourceFile = logFile;
                    // The archive sits next to its log, e.g. "x.udd" becomes "x.udd.zip". A zip
                    // failure skips only that day.
                    String zipPath = new StringBuilder(String.valueOf(sourceFile.getAbsolutePath())).append(".zip").toString();
                    try {
                        FileUtil2.zip(sourceFile.getAbsolutePath(), zipPath);
                    } catch (Exception e) {
                        continue;
                    }
                    File zipFile = new File(zipPath);
                    RemoteControlManager.getInstance();
                    // The stored long is cast to int, and empty archives or archives larger than
                    // this are not sent.
                    int maxSize = (int) PreferenceStore.getInstance().getLong("DataCollect.maxSize");
                    if (zipFile.length() <= maxSize && zipFile.length() != 0) {
                        MultipartUploader multipartUploader = new MultipartUploader();
                        RemoteControlManager.getInstance();
                        multipartUploader.init(zipPath, PreferenceStore.getInstance().getString("DataCollect.UploadUrl", null), "operation_log", true);
                        multipartUploader.setListener(new UploadListener(this, this.lock, zipPath));
                        // sendChunk is called while the lock is held. A listener that notifies
                        // under the same lock therefore cannot do so before wait releases it, so
                        // the wake-up cannot be missed. The wait has no timeout.
                        synchronized (this.lock) {
                            multipartUploader.sendChunk();
                            this.lock.wait();
                        }
                    }
                } else {
                    continue;
                }
            } catch (Exception e) {
                // A failure on one file is printed, and the loop moves on to the next file.
                e.printStackTrace();
            }
        }
        // Runs after every file has been handled, whether or not it was sent.
        BookValidator bookValidator = new BookValidator();
        bookValidator.deleteFiles(AppPaths.getLogDir(), false);
        Log.e("LOG", "upload dataCollect");
    }
}
