/*
 * Exercises the general settings screen and the CHM settings screen. Clicking rows and choosing in
 * option dialogs must store reading and theme settings that survive a fresh SettingManager.init.
 * Backup and restore must bring back both the book database and the settings, cache cleaning must
 * remove files, and reset must act only after confirmation. setUp builds a fresh
 * ActivitySettingDefault for each test after readying storage, AppContext and settings. Helpers
 * read a row's current value text, pick an option dialog entry by its label and answer a confirm
 * dialog, while asynchronous work is awaited through its toast text.
 */
package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.datacollect.OperationLogger;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.settings.ReadSettings;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.animation.ScrollerFullScreenHorizontal;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.vellelor.iReader.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screens as the shelf menu (and the CHM reader) open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingDefaultTest {
    /**
     * Rebuilt by setUp for every test; value reads its rows from this instance.
     */
    private ActivitySettingDefault activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        // the settings of this test's application (the manager outlives one test)
        SettingManager.getInstance().init();
        // Built with an explicit intent that targets the activity itself.
        activity = Robolectric.buildActivity(ActivitySettingDefault.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySettingDefault.class)).setup().get();
    }

    @After
    public void tearDown() {
        // the cache clean logs an operation: it goes to this test's log, not the next test's
        OperationLogger.getInstance().flush();
    }

    /**
     * Fetched on each call rather than kept, so assertions see whatever SettingManager holds at
     * that moment, including after a reload.
     */
    private static ReadSettings read() {
        return SettingManager.getInstance().getReadConfig();
    }

    /**
     * Each setting row holds a setting_soft_curr_id text view that shows the row's current choice,
     * which this returns as a string.
     */
    private String value(int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.setting_soft_curr_id)).getText().toString();
    }

    /** Picks the entry of that label in the option dialog the row opened. */
    private static void choose(String label) {
        // The latest dialog must be a ButtonGroupDialog or the cast fails. The first entry whose
        // text equals the label exactly is clicked, and the AssertionError names a label that no
        // entry matched.
        ButtonGroupDialog dialog = (ButtonGroupDialog) ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.setting_compound_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Answers the confirm dialog AppContext.showDialog put up. */
    private static void confirm(boolean ok) {
        // Idles first so a dialog that was posted to the main looper is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog2 dialog = (AlertDialog2) ShadowDialog.getLatestDialog();
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.alert_group_btn_id)).getChildAt(0);
        // The first child of the button group is the row of buttons, where index 0 confirms and
        // index 1 declines.
        row.getChildAt(ok ? 0 : 1).performClick();
    }

    @Test
    public void theTabsSwitchesAndOptionListsWriteTheReadingSettings() {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.setting_tab)).getChildAt(0);
        assertEquals("通用", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The third tab moves the horizontal scroller to page 1, so tab and page indices do not
        // match one for one.
        tabs.getChildAt(2).performClick();
        assertEquals(1, ((ScrollerFullScreenHorizontal) activity.findViewById(R.id.setting_scroll_h)).getCurrentPage());

        // The status bar switch starts off, and each switch click below toggles its setting once.
        assertFalse(read().enableShowSysBar);
        activity.findViewById(R.id.setting_read_show_state_id).performClick();
        activity.findViewById(R.id.setting_read_sound_key_id).performClick();
        activity.findViewById(R.id.setting_groupItem_read_flip_save_line).performClick();
        activity.findViewById(R.id.setting_soft_open_book_effect).performClick();
        // the reader builds its settings anew from what was stored
        SettingManager.getInstance().init();
        assertTrue(read().enableShowSysBar);
        assertFalse(read().volumeKey);
        assertTrue(read().showLastLine);
        assertFalse(SettingManager.getInstance().getThemeConfig().openBookEffect);
        // The render config built from the reloaded settings carries the last-line flag as well.
        assertTrue(read().buildRenderConfig().isShowLastLine());

        // Default texts before any choice: the sleep row shows 90分钟, which restMindTime 90
        // confirms at the end.
        assertEquals("仿真翻页", value(R.id.setting_pageturn_effect_id));
        assertEquals("90分钟", value(R.id.setting_sleep_id));
        activity.findViewById(R.id.setting_pageturn_effect_id).performClick();
        choose("滚屏");
        assertEquals("滚屏", value(R.id.setting_pageturn_effect_id));
        activity.findViewById(R.id.setting_autoscroll_effect_id).performClick();
        choose("逐页翻页");
        activity.findViewById(R.id.setting_light_id).performClick();
        choose("10分钟");
        assertEquals("10分钟", value(R.id.setting_light_id));
        SettingManager.getInstance().init();
        // 滚屏 is stored as bookEffectMode 3 together with readMode "Scroll", 逐页翻页 as autoScrollMode
        // 1, and 10分钟 as customLightUpTime 10.
        assertEquals(3, read().bookEffectMode);
        assertEquals("Scroll", read().readMode);
        assertEquals(1, read().autoScrollMode);
        assertEquals(10, read().customLightUpTime);
        assertEquals(90, read().restMindTime);
    }

    @Test
    public void theDatabaseAndSettingsAreBackedUpAndRestored() throws Exception {
        // The backup copy of the database lands in the data folder next to ReadSetting.xml.
        File bak = new File(AppPaths.getDataDir() + "iReader.db");
        activity.findViewById(R.id.setting_soft_recovery).performClick();
        // A restore with no backup present only shows a toast and opens no confirm dialog.
        assertEquals("还没有备份", ShadowToast.getTextOfLatestToast());

        // Toggled on and a book inserted before the backup, so the backup holds enableShowSysBar
        // true along with that book.
        activity.findViewById(R.id.setting_read_show_state_id).performClick();
        BookDatabase.getInstance().insertBook(new BookInfo("/sdcard/kept.txt"));
        activity.findViewById(R.id.setting_soft_backup).performClick();
        StubServer.await(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bak.isFile());
        assertTrue(new File(AppPaths.getDataDir() + "ReadSetting.xml").isFile());

        // changes after the backup are undone by the restore
        activity.findViewById(R.id.setting_read_show_state_id).performClick();
        assertFalse(read().enableShowSysBar);
        BookDatabase.getInstance().deleteBookByPath("/sdcard/kept.txt");
        activity.findViewById(R.id.setting_soft_recovery).performClick();
        // The restore starts only after the confirm dialog's OK button is clicked.
        confirm(true);
        StubServer.await(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // Idles after the toast so main-looper work queued by the restore has finished before the
        // settings are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read().enableShowSysBar);
        assertTrue(BookDatabase.getInstance().getBookByPath("/sdcard/kept.txt") != null);
    }

    @Test
    public void theCacheIsCleanedAndAResetBringsBackTheDefaults() throws Exception {
        // An empty file is placed in the cache folder, and cleaning must delete it.
        File cached = new File(AppPaths.getCacheDir() + "book.cache");
        new FileOutputStream(cached).close();
        activity.findViewById(R.id.setting_clean_cache_id).performClick();
        StubServer.await(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        // Changes made before the reset: the declined confirm keeps them, while the accepted one
        // brings back the defaults of switch off, light 5 minutes and sleep 90 minutes.
        activity.findViewById(R.id.setting_read_show_state_id).performClick();
        activity.findViewById(R.id.setting_light_id).performClick();
        choose("30分钟");
        assertTrue(read().enableShowSysBar);
        activity.findViewById(R.id.setting_resetting).performClick();
        confirm(false);
        assertTrue(read().enableShowSysBar);
        activity.findViewById(R.id.setting_resetting).performClick();
        confirm(true);
        assertFalse(read().enableShowSysBar);
        assertEquals(5, read().customLightUpTime);
        assertEquals("5分钟", value(R.id.setting_light_id));
        assertEquals("90分钟", value(R.id.setting_sleep_id));
        assertEquals("已恢复默认设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChmSettingsStoreTheirOptions() {
        // The CHM screen writes into the same SettingManager reading configuration and uses the
        // same row ids and option dialog.
        ActivitySettingCHM chm = Robolectric.buildActivity(ActivitySettingCHM.class).setup().get();
        View state = chm.findViewById(R.id.setting_read_show_state_id);
        state.performClick();
        chm.findViewById(R.id.setting_sleep_id).performClick();
        choose("30分钟");
        assertEquals("30分钟", ((TextView) chm.findViewById(R.id.setting_sleep_id).findViewById(R.id.setting_soft_curr_id)).getText().toString());
        SettingManager.getInstance().init();
        assertTrue(read().enableShowSysBar);
        assertEquals(30, read().restMindTime);
        // The top left button finishes the activity.
        chm.findViewById(R.id.public_top_btn_l).performClick();
        assertTrue(chm.isFinishing());
    }
}
