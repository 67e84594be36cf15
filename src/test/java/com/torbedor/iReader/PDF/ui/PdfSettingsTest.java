/*
 * Drives the reader's PDF settings screen under Robolectric and checks that its changes reach the
 * reader once it is back in front. openSettings shows page 0, opens menu item 7, captures the
 * intent it starts and stops the reader's inherited controller, then builds the settings activity
 * from that intent. back clicks the title bar's left button and restarts and resumes that same
 * controller, so openSettings and back must be called in pairs. choose and shown set and read
 * option rows through the ButtonGroupDialog each row opens.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookManager;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Job 10: the PDF settings screen, opened from the reader's menu; what its switches and options
 * change is what the reader does once it is back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfSettingsTest extends PdfReaderCase {

    /** The settings screen the reader's menu item 7 starts; the reader goes behind it. */
    ActivitySettingPDF openSettings(ActivityPDF activity) throws Exception {
        shownPage(activity, 0);
        pastFlipGuard();
        // Cleared so the intent read next is the one menu item 7 starts, not one queued earlier.
        shadowOf(activity).clearNextStartedActivities();
        chooseFromMenu(activity, 7);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySettingPDF.class.getName(), started.getComponent().getClassName());
        // The reader is paused and stopped, as when a new screen covers it; back() restarts this
        // same controller, so it has to be left stopped here.
        controller.pause().stop();
        return Robolectric.buildActivity(ActivitySettingPDF.class, started).setup().get();
    }

    /** Back from the settings screen (its back button, past the first second it ignores) to the reader. */
    void back(ActivitySettingPDF settings) throws Exception {
        // The settings screen ignores its back button for its first second, so a click sooner
        // would leave it unfinished and the isFinishing assertion would fail.
        Thread.sleep(1000);
        settings.findViewById(R.id.public_top_btn_l).performClick();
        assertTrue(settings.isFinishing());
        // The checks that follow back() rely on the reader having gone through restart, resume and
        // visible, as when the covering screen finishes.
        controller.restart();
        controller.resume().visible();
    }

    /**
     * Reads the current-value text of a settings row, which is the label its dialog last set.
     */
    static String shown(ActivitySettingPDF settings, int rowId) {
        return ((TextView) settings.findViewById(rowId).findViewById(R.id.setting_soft_curr_id)).getText().toString();
    }

    /** Picks the entry of that label in the option dialog the row opened. */
    static void choose(ActivitySettingPDF settings, int rowId, String label) {
        settings.findViewById(rowId).performClick();
        // The dialog is taken as the latest one Robolectric recorded, so a row that opens no
        // ButtonGroupDialog fails this cast.
        ButtonGroupDialog dialog = (ButtonGroupDialog) ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.setting_compound_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            // The label must match exactly as the dialog shows it, for example "10分钟".
            if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) {
                items.getChildAt(i).performClick();
                // Picking an entry must also close the dialog.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // No entry with that label, so the test fails and names it.
        throw new AssertionError("no " + label);
    }

    static int windowFlags(ActivityPDF activity) {
        // The window's layout flags, tested bit by bit against FLAG_FULLSCREEN and
        // FLAG_FORCE_NOT_FULLSCREEN.
        return activity.getWindow().getAttributes().flags;
    }

    @Test
    public void theSwitchesShowTheStatusBarStopVolumePagingAndHideAnnotations() throws Exception {
        // a blue annotation over the first page, saved where the annotation panel saves it
        File anno = new File(AppPaths.getAnnoPath(BookManager.getBookRecord(bookPath), 0, 3));
        anno.getParentFile().mkdirs();
        // A 1000×1000 PNG filled blue is written to the annotation path AppPaths gives for page 0
        // and 3, so the page centre shows blue while annotations are shown.
        Bitmap drawing = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(anno);
        drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ActivityPDF activity = open(bookPath);
        // Before any change, the annotation covers page 0 and the reader runs full screen.
        assertTrue(near(centrePixel(shownPage(activity, 0)), Color.BLUE));
        assertTrue((windowFlags(activity) & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        ActivitySettingPDF settings = openSettings(activity);
        // Each switch is clicked once: the status bar shown, volume paging off, annotations
        // hidden.
        settings.findViewById(R.id.setting_read_show_state_id).performClick();
        settings.findViewById(R.id.setting_read_enable_volume).performClick();
        settings.findViewById(R.id.setting_show_anno).performClick();
        back(settings);

        ZoomablePage page = shownPage(activity, 0);
        // With the status bar shown, fullscreen is cleared and FORCE_NOT_FULLSCREEN is set
        // instead.
        assertTrue((windowFlags(activity) & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        assertTrue((windowFlags(activity) & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        // With annotations hidden, the centre shows the page's own colour COLOURS[0] rather than
        // blue.
        assertTrue(near(centrePixel(page), COLOURS[0]));
        pastFlipGuard();
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Volume down no longer turns the page, so the selection stays on 0.
        assertEquals(0, activity.gallery.getSelectedItemPosition());

        // and back on again: the status bar hidden, the volume key turning the page
        settings = openSettings(activity);
        // Only these two switches are clicked back, so annotations stay hidden.
        settings.findViewById(R.id.setting_read_show_state_id).performClick();
        settings.findViewById(R.id.setting_read_enable_volume).performClick();
        back(settings);
        shownPage(activity, 0);
        assertTrue((windowFlags(activity) & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        pastFlipGuard();
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Volume down turns the page again, so the page expected is now 1.
        shownPage(activity, 1);
    }

    @Test
    public void theOptionsSetTheScreenOffTimeAndTheRestReminderMinutes() throws Exception {
        ActivityPDF activity = open(bookPath);
        ActivitySettingPDF settings = openSettings(activity);
        // The screen-off row starts at its default label.
        assertEquals("5分钟", shown(settings, R.id.setting_light_id));
        choose(settings, R.id.setting_light_id, "10分钟");
        choose(settings, R.id.setting_sleep_id, "30分钟");
        assertEquals("10分钟", shown(settings, R.id.setting_light_id));
        assertEquals("30分钟", shown(settings, R.id.setting_sleep_id));
        back(settings);

        shownPage(activity, 0);
        // The 10-minute choice is written as the system screen-off timeout in milliseconds: 10 ×
        // 60 × 1000 = 600000.
        assertEquals(600000, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT));
        shadowOf(activity).clearNextStartedActivities();
        // Looper time moves 29 minutes, short of the 30-minute rest reminder, so nothing is
        // started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two more minutes, 31 in all, pass the reminder, and the rest screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(Activity_RestMinder.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
