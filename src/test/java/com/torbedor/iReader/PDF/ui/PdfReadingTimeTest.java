/*
 * Checks two timers the reader runs while a PDF is shown: the rest reminder, which starts
 * Activity_RestMinder after the configured minutes and repeats, and the screen-off timeout. The
 * reminder is driven by idling the main looper by set durations; the timeout is read back from the
 * system settings that setUp filled.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.read.ui.Activity_RestMinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Job 12: the rest reminder and the screen-off time while reading a PDF, as in the text reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReadingTimeTest extends PdfReaderCase {

    /**
     * Reads the system screen-off timeout, which setUp sets to 30000 ms.
     */
    static int screenOff() throws Exception {
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    }

    @Test
    public void theRestReminderComesAfterItsMinutesAndAgain() throws Exception {
        SettingManager.getInstance().getReadConfig().setRestMindTime(1);
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        // Anything started while opening is dropped, so only reminders are seen below.
        shadowOf(activity).clearNextStartedActivities();
        // 50 s of looper time is less than the one-minute setting, so nothing has been started
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // At 65 s the minute has passed, and Activity_RestMinder has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Intent reminder = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_RestMinder.class.getName(), reminder.getComponent().getClassName());
        // Another 60 s, 125 s in total, starts it again, so the reminder repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Activity_RestMinder.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // none while the reader is away
        controller.pause();
        // 120 s while paused start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theScreenOffTimeIsTheReadersWhileReadingAndTheSystemsAfter() throws Exception {
        // A setting of 2 gives 2 * 60000 = 120000 ms while the reader is resumed.
        SettingManager.getInstance().getReadConfig().setCustomLightUpTime(2);
        open(bookPath);
        assertEquals(120000, screenOff());
        controller.pause();
        // Pausing puts back the system's 30000 ms from setUp.
        assertEquals(30000, screenOff());
        controller.stop().destroy();

        // A setting of 0 leaves the system's timeout as it is.
        SettingManager.getInstance().getReadConfig().setCustomLightUpTime(0);
        open(bookPath);
        assertEquals(30000, screenOff());
    }
}
