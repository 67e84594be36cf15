/*
 * Buffers key/value events in memory and appends them, one line per item, to a per-day ".udd" file
 * in the log directory. Callers use the static logEvent overloads, which feed the single instance,
 * and once ten or more entries are pending a FlushTask is posted to the app handler. flush writes
 * and then empties the buffer, and a flush that creates the day's file puts device and app info
 * lines at its top. A static enabled flag gates logging, and turning it off drops anything
 * pending.
 */
package com.torbedor.iReader.datacollect;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public final class OperationLogger {
    /**
     * Static and not guarded by a lock, and read on every logEvent call.
     */
    private static boolean enabled = true;
    private static OperationLogger instance = new OperationLogger();
    /**
     * Shared by callers on any thread, and every change to it goes through a synchronized method.
     */
    private ArrayList pendingLogs = new ArrayList();
    
    public static OperationLogger getInstance() {
        return instance;
    }

    public static String getLogFileName(Date date) {
        return new StringBuilder(String.valueOf(AppPaths.getLogDir())).append(DisplayUtil.formatDay(date)).append(".udd").toString();
    }

    private synchronized void addLog(LogItem item) {
        pendingLogs.add(item);
    }

    public static void logEvent(String key) {
        // A null literal resolves to the String overload, so the entry is stored with a null
        // value.
        logEvent(key, null);
    }

    public static void logEvent(String key, float value) {
        if (enabled) {
            instance.addEntry(key, String.valueOf(value), false);
        }
    }

    public static void logEvent(String key, int value) {
        if (enabled) {
            instance.addEntry(key, String.valueOf(value), false);
        }
    }

    public static void logEvent(String key, String value) {
        if (enabled) {
            instance.addEntry(key, value, false);
        }
    }

    private void addEntry(String key, String value, boolean addTimestamp) {
        if (enabled) {
            LogEntry item = new LogEntry();
            if (addTimestamp) {
                item.setTime(System.currentTimeMillis());
            }
            item.setKey(key);
            item.setValue(value);
            addLog(item);
            // The check runs on every add, so each further event while ten or more are pending
            // posts another FlushTask.
            if (pendingLogs.size() >= 10 && AppContext.getHandler() != null) {
                AppContext.getHandler().post(new FlushTask(this));
            }
        }
    }

    public static void logEvent(String key, boolean value) {
        if (enabled) {
            instance.addEntry(key, String.valueOf(value), false);
        }
    }

    public static void setEnabled(boolean enabled) {
        // Pending entries are dropped when logging is disabled, and also when it is enabled from
        // the disabled state. They are kept only when it is enabled while already enabled.
        if (!OperationLogger.enabled || !enabled) {
            instance.clearLogs();
        }
        OperationLogger.enabled = enabled;
    }

    private synchronized void addLogAtHead(LogItem item) {
        pendingLogs.add(0, item);
    }

    /**
     * This skips the outer enabled check, but addEntry still drops the entry when disabled. It is
     * the only caller that stamps the current time.
     */
    public static void logEventWithTime(String key) {
        instance.addEntry(key, null, true);
    }

    private synchronized void clearLogs() {
        pendingLogs.clear();
    }

    private synchronized PrintWriter openWriter() throws FileNotFoundException {
        PrintWriter printWriter;
        File file = new File(getLogFileName(new Date()));
        if (!file.exists()) {
            File logDir = new File(AppPaths.getLogDir());
            Date date = new Date();
            HashSet keptNames = new HashSet();
            // Collects the file names of the seven days before today, e.g. on the 10th the 3rd
            // through the 9th, and passes them to ExpiredLogFilter.
            for (int i = 1; i <= 7; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(5, -i);
                Date time = calendar.getTime();
                keptNames.add(new StringBuilder(String.valueOf(DisplayUtil.formatDay(time))).append(".udd").toString());
            }
            if (logDir.exists() && logDir.isDirectory()) {
                // The array that listFiles returns is discarded, so this pass has effect only
                // through what the filter does as each file is offered to it.
                logDir.listFiles(new ExpiredLogFilter(this, keptNames));
            }
            printWriter = new PrintWriter(new FileOutputStream(file));
            // Each insert goes to index 0, so DeviceInfoLog ends up first and AppInfoLog second,
            // both ahead of the pending events.
            addLogAtHead(new AppInfoLog());
            addLogAtHead(new DeviceInfoLog());
        } else {
            printWriter = new PrintWriter(new FileOutputStream(file, true));
        }
        return printWriter;
    }

    public final synchronized void flush() {
        if (enabled && pendingLogs.size() != 0) {
            try {
                PrintWriter writer = openWriter();
                Iterator it = pendingLogs.iterator();
                while (it.hasNext()) {
                    writer.println(new String(((LogItem) it.next()).getContent()));
                }
                pendingLogs.clear();
                writer.close();
            } catch (IOException e) {
                // On IOException the buffer is cleared as well, so those events are lost rather
                // than retried.
                pendingLogs.clear();
                e.printStackTrace();
            }
        }
    }
}
