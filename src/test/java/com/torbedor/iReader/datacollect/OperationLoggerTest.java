/*
 * Drives OperationLogger against Robolectric's mounted external storage: setUp loads the app
 * context and turns reporting on, each test logs events, flushes the singleton, and reads the file
 * named for today's date. The expected file holds a device line and an app line first, then one
 * "code,value" line per event, and later writes on the same day add to it. An older dated file in
 * the log dir is expected to be gone once today's log is written, and with reporting off no file
 * is created at all.
 */
package com.torbedor.iReader.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperationLoggerTest {
    @Before
    public void setUp() {
        // External storage must read as mounted before AppContext.load, since the log files are
        // written under the app's log dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        OperationLogger.setEnabled(true);
    }

    /**
     * Reads every line of today's log; it throws if no flush has created the file yet.
     */
    private static List<String> today() throws Exception {
        return Files.readAllLines(new File(OperationLogger.getLogFileName(new Date())).toPath());
    }

    @Test
    public void operationsAreWrittenToTodaysLogAfterTheDeviceFacts() throws Exception {
        // A log file named for a past date, made before logging starts, so the test can check it
        // is removed.
        File old = new File(AppPaths.getLogDir() + "20000101.udd");
        old.createNewFile();
        OperationLogger.logEvent("AV310", "xinheiti");
        OperationLogger.logEvent("AV315", 80);
        OperationLogger.getInstance().flush();

        List<String> lines = today();
        assertEquals("device," + Device.getDeviceId(), lines.get(0));
        assertTrue(lines.get(1).startsWith("app,"));
        assertEquals("AV310,xinheiti", lines.get(2));
        assertEquals("AV315,80", lines.get(3));
        assertFalse(old.exists());

        // the same day appends
        OperationLogger.logEventWithTime("AV206");
        // The timed event needs its own flush before today() can see it.
        OperationLogger.getInstance().flush();
        assertEquals(5, today().size());
        // A timed event line starts with digits, then the code, then "null" because no value was
        // given.
        assertTrue(today().get(4).matches("\\d+,AV206,null"));
    }

    @Test
    public void withReportingOffNothingIsLogged() throws Exception {
        OperationLogger.logEvent("AV317", 3);
        // Reporting is turned off after the first event but before flush, and the assertion
        // expects no file at all, so even that earlier event is never written.
        OperationLogger.setEnabled(false);
        OperationLogger.logEvent("AV318", 1);
        OperationLogger.getInstance().flush();
        assertFalse(new File(OperationLogger.getLogFileName(new Date())).exists());
    }
}
