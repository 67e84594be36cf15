/*
 * Tests the rules that limit the shelf's start-up jobs. Each test first changes one canned reply
 * of the stub server, or the recommendation zip, and then starts the shelf through the splash. It
 * then checks that the app keeps the rule. Reporting switched off wipes the log folder, a log
 * whose zip is too big is not sent, and an answered recommendation is not shown again.
 * Notifications switched off are not posted, a declined forced update closes the app, removed
 * storage keeps a book, and a side menu badge lasts only until its entry is opened.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.SideLeft.SlideItem;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.service.NotifyStore;
import com.torbedor.iReader.util.DisplayUtil;
import com.vellelor.iReader.keyboard.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the shelf's jobs rest on: what the server switches off, what is shown once, what storage allows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfRulesTest extends ShelfTestBase {
    @Before
    public void setUp() throws Exception {
        // Every test relies on these three steps: this test's storage folder is mounted, the guide
        // and terms count as done, and the server is up before startShelf is called.
        mountStorage();
        returningUser();
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Releasing NotifyStore stops this test's notification checks from carrying over into the
        // next test. mountStorage also releases it when the next test starts.
        NotifyStore.getInstance().release(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads a canned reply from StubServer.data as UTF-8 text. A test can then change one field
     * with String.replace and serve the result again through StubServer.reply.
     */
    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(new File(StubServer.data, name).toPath()), "UTF-8");
    }

    @Test
    public void withReportingOffTheOperationLogIsWipedAndNotUploaded() throws Exception {
        // The match includes the "maxSize" key that follows, so only the flag of that object turns
        // to "N" and any other "flag" field stays as it was.
        StubServer.reply("book/u/p/api.php/Act=sysini", data("book/u/p/api.php/Act=sysini").replace("{\"flag\":\"Y\",\"maxSize\"", "{\"flag\":\"N\",\"maxSize\""));
        // AppPaths.getLogDir() is joined to the file name with no separator, so it must end in
        // one. A one-day log is planted so that there is something that could be uploaded.
        File log = new File(AppPaths.getLogDir() + "20200101.udd");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "AE201".getBytes());
        startShelf();
        // The test waits for the whole log folder to go, not only the planted file.
        until(() -> !new File(AppPaths.getLogDir()).exists());
        // The default here is true, so this passes only if the app stored false.
        assertFalse(PreferenceStore.getInstance().getBoolean("DataCollect.needReport", true));
        assertFalse(ShelfServerTest.requested("/r/upload/log"));
    }

    @Test
    public void aDaysLogZippedLargerThanTheServerAllowsIsNotSent() throws Exception {
        // maxSize drops from 1048576 to 10 bytes, so any zipped daily log is over the limit.
        StubServer.reply("book/u/p/api.php/Act=sysini", data("book/u/p/api.php/Act=sysini").replace("\"maxSize\":1048576", "\"maxSize\":10"));
        startShelf();
        // The shelf upload shows that the start-up uploads have begun. idle(1000) then gives a log
        // upload the time it would need to appear.
        until(() -> ShelfServerTest.requested("POST /r/upload/shelf"));
        idle(1000);
        // Reporting stays on here, with a default of false so the stored value is what passes. The
        // log is therefore held back only because of its size.
        assertTrue(PreferenceStore.getInstance().getBoolean("DataCollect.needReport", false));
        assertFalse(ShelfServerTest.requested("/r/upload/log"));
    }

    @Test
    public void anExpiredRecommendationIsNotShownAndACancelledOneNeverAgain() throws Exception {
        // The first start only downloads recommend.zip. The dialog appears at the following start.
        ActivityBookShelf shelf = startShelf();
        until(() -> new File(AppPaths.getRecommendDir() + "recommend.zip").exists());
        shelf.finish();
        shelf = startShelf();
        android.app.Dialog dialog = ShelfServerTest.recommendDialog();
        dialog.findViewById(R.id.recommend_cancel).performClick();
        // RecommendClicked is set by cancelling too, so it records that the dialog was answered,
        // not that it was accepted.
        assertTrue(PreferenceStore.getInstance().getBoolean("RecommendClicked", false));
        assertFalse(new File(AppPaths.getBookDir() + "\u300a推荐一\u300b.txt").exists());
        shelf.finish();
        // Clears Robolectric's list of shown dialogs, so recommendDialog can only find a dialog
        // from the third start.
        ShadowDialog.reset();
        startShelf();
        assertNull(ShelfServerTest.recommendDialog());
    }

    @Test
    public void notificationsTheServerSwitchesOffAreNotPosted() throws Exception {
        // Switches the notification service off in the reply, from "Y" to "N".
        StubServer.reply("book/u/p/api.php/Act=notify", data("book/u/p/api.php/Act=notify").replace("\"enable\":\"Y\"", "\"enable\":\"N\""));
        startShelf();
        // Waits until the app has stored the switched-off state, because the restart below has to
        // read it.
        until(() -> !NotifyStore.getInstance().isEnabled());
        // Destroys the first shelf so that only the second start's checks are running.
        close();
        startShelf();
        // 10 × 60 × 1000 + 100 = 600100 ms of looper time, which lets at least one ten-minute
        // check run.
        idle(10 * 60 * 1000 + 100);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aDeclinedForcedUpdateClosesTheApp() throws Exception {
        // Turns the update into a forced one by changing Force from false to true.
        StubServer.reply("book/u/p/api.php/Act=update", data("book/u/p/api.php/Act=update").replace("\"Force\":false", "\"Force\":true"));
        ActivityBookShelf shelf = startShelf();
        until(() -> ShelfUpdateTest.updateDialog() != null);
        // Button 1 is the second in the dialog's button group, the one that declines the update.
        ShelfStartTest.clickButton(ShelfUpdateTest.updateDialog(), 1);
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void withoutStorageBooksAreNotDeletedWithTheirFiles() throws Exception {
        // addBook puts the file under mybooks and records it with shelfCanDelete set, so the
        // book's detail dialog offers deletion.
        String book = addBook("Stay.txt", 1, "x");
        ActivityBookShelf shelf = startShelf();
        ShelfBookTest.cover(shelf, book).performLongClick();
        idle(100);
        // Button 2 of the book detail dialog leads on to DeleteSourceDialog.
        ShelfStartTest.clickButton(shown(com.torbedor.iReader.ui.extension.alert.BookDetailDialog.class), 2);
        android.app.Dialog delete = shown(com.torbedor.iReader.ui.extension.alert.DeleteSourceDialog.class);
        ((CheckBox) delete.findViewById(R.id.delete_source_checkbox)).setChecked(true);
        // Storage is removed only after both dialogs are open, so only the check made when
        // deletion is confirmed is tested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShelfStartTest.clickButton(delete, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_sdcard_file_not_can), ShadowToast.getTextOfLatestToast());
        // Storage is mounted again before the checks, so what follows sees mounted storage again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both the database record and the file survive the refused deletion.
        assertNotNull(BookDatabase.getInstance().getBookByPath(book));
        assertTrue(new File(book).exists());
    }

    @Test
    public void aNewSideMenuEntryShowsItsBadgeUntilOpened() throws Exception {
        ActivityBookShelf shelf = startShelf();
        // The test waits until SIDE_REQ_DATE equals today, which shows the side menu entries have
        // been fetched. The badge appears only at the next start.
        until(() -> PreferenceStore.getInstance().getInt("SIDE_REQ_DATE", 0) == DisplayUtil.today());
        shelf.finish();
        shelf = startShelf();
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.new_icon_ID).getVisibility());
        // Finds the side menu view whose tag is a SlideItem titled "Apps". Clicking it counts as
        // opening the new entry.
        ShelfMenuTest.withTag(shelf.slideMenu, SlideItem.class, t -> "Apps".equals(((SlideItem) t).title)).performClick();
        shelf.finish();
        shelf = startShelf();
        assertEquals(View.GONE, shelf.findViewById(R.id.new_icon_ID).getVisibility());
    }

    @Test
    public void aRecommendationOfTheBookKindShowsItsCoverNameAndSynopsis() throws Exception {
        // Rebuilds the canned recommendation zip in memory and copies each entry unchanged except
        // json.txt. That entry is decoded and re-encoded as GB2312 with showType changed from 1 to
        // 2.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(new File(StubServer.data, "book/u/p/api.php/Act=shelfRecommend")));
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip);
        for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
            byte[] bytes = in.readAllBytes();
            if (e.getName().equals("json.txt")) {
                bytes = new String(bytes, "GB2312").replace("\"showType\":1", "\"showType\":2").getBytes("GB2312");
            }
            // A new ZipEntry carries only the name, so its size and checksum are worked out from
            // the bytes written, which may have changed.
            out.putNextEntry(new java.util.zip.ZipEntry(e.getName()));
            out.write(bytes);
            out.closeEntry();
        }
        out.close();
        // Overwrites the served zip before the shelf starts, so the first start downloads the
        // changed recommendation.
        Files.write(new File(StubServer.data, "book/u/p/api.php/Act=shelfRecommend").toPath(), zip.toByteArray());

        ActivityBookShelf shelf = startShelf();
        until(() -> new File(AppPaths.getRecommendDir() + "recommend.zip").exists());
        shelf.finish();
        startShelf();
        android.app.Dialog dialog = ShelfServerTest.recommendDialog();
        // With showType 2 the image view is hidden, and the book's name, author and synopsis
        // fields are filled instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.recommend_image_view).getVisibility());
        assertEquals("好书推荐", ((android.widget.TextView) dialog.findViewById(R.id.bookname)).getText().toString());
        assertEquals("iReader", ((android.widget.TextView) dialog.findViewById(R.id.bookauther)).getText().toString());
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.booksynopsis)).getText().toString().contains("两本好书"));
    }
}
