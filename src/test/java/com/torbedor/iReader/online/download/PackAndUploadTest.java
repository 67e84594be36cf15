/*
 * Covers the second download path and the uploader against a StandInServer. DownloadManager2
 * fetches chapter packs (zips) only after a free order reply, unpacks them into chapter files and
 * goes on to the next pack when one stops short. DownloadManager's queue is paused, resumed, saved
 * to shelf rows, rebuilt and pruned. MultipartUploader sends a log file as a multipart POST, and
 * the server keeps that POST under its data folder. As in the other download tests, each step
 * waits on a recorded message code or a file condition through StubServer.await.
 */
package com.torbedor.iReader.online.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.online.DownloadInfo;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.ui.ReadingScreen;
import com.vellelor.iReader.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer;

/** Chapter packs behind the order gate, book downloads stopped, resumed and re-queued, uploads. */
@RunWith(RobolectricTestRunner.class)
public class PackAndUploadTest {
    private StandInServer server;
    private List<Message> messages;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        server = StubServer.start();
        messages = StubServer.recordMessages();
    }

    @After
    public void tearDown() {
        AppContext.setCurrentActivity(null);
        server.stop();
    }

    @Test
    public void aPackIsFetchedAndUnpackedOnlyWhenItsOrderSaysFree() throws Exception {
        String book = AppPaths.getBookDir() + "Pack42.ebk3";
        // the store page hands both URLs over as they are
        String packUrl = server.getBase() + "/r/pack";
        String order = server.getBase() + "/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&rt=3";

        // unpaid (the stand-in's answer to every order): nothing is fetched
        DownloadManager2.getInstance().requestDownload(42, "0", 1, 2, order, packUrl, book);
        StubServer.await(() -> sent(602));
        assertFalse(new File(AppPaths.getChapterPath(42, 0)).exists());

        // free: the pack's chapters are unpacked, the book is fetched and opened at the first one
        messages.clear();
        server.answerOrdersFromData(true);
        DownloadManager2.getInstance().requestDownload(42, "0", 1, 2, order, packUrl, book);
        // Either 110 or 111 counts as done, since the test accepts both.
        StubServer.await(() -> sent(110) || sent(111));
        // Chapter numbers in the request start at 1, while getChapterPath indexes from 0, so index
        // 1 holds the second chapter, 第二章 远行.
        assertTrue(new String(Files.readAllBytes(new File(AppPaths.getChapterPath(42, 1)).toPath()), "UTF-8").startsWith("第二章 远行\n"));
        assertFalse("the pack zip is deleted once unpacked", new File(AppPaths.getPackPath(42, 0)).exists());
        // Opening the fetched book on a reading screen shows the first chapter, which is where the
        // book is opened.
        assertTrue(new ReadingScreen(new File(book)).pageText().startsWith("第一章 开端\n"));
    }

    @Test
    public void aPackThatStopsOneChapterShortOfTheEndIsFollowedByTheRest() throws Exception {
        server.answerOrdersFromData(true);
        // chapters 1 to 3 asked for: the first pack brings 1 and 2 without its end mark, the next brings 3
        zip("r/part/startChapID=1", "43_1.cap", "43_2.cap");
        zip("r/part/startChapID=3", "43_3.cap", "end");
        DownloadManager2.getInstance().requestDownload(43, "0", 1, 3, server.getBase() + "/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&rt=3",
                server.getBase() + "/r/part", AppPaths.getBookDir() + "Part43.ebk3");
        File last = new File(AppPaths.getChapterPath(43, 2));
        // "43_3.cap" is 8 bytes in UTF-8, so a length of 8 means the third chapter, at index 2,
        // has been written in full rather than merely created.
        StubServer.await(() -> last.isFile() && last.length() == 8);
        assertEquals("43_3.cap", new String(Files.readAllBytes(last.toPath()), "UTF-8"));
    }

    /** A zip at name in the stand-in's data; each entry holds its own name. */
    private static void zip(String name, String... entries) throws Exception {
        // Parent folders such as "r/part" have to exist before the zip can be written beneath
        // StubServer.data.
        new File(StubServer.data, name).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(StubServer.data, name)))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Since each entry's content is its own name, the contents of an unpacked chapter
                // file show which entry it came from.
                zip.write(entry.getBytes("UTF-8"));
            }
        }
    }

    @Test
    public void aDownloadWhoseShelfRowIsGoneStillStartsTheOneWaitingBehindIt() {
        String gone = AppPaths.getBookDir() + "Row42.ebk3";
        String next = AppPaths.getBookDir() + "Next42.ebk3";
        DownloadManager manager = DownloadManager.getInstance();
        manager.addDownload(42, gone, null, server.getBase() + "/r/download?type=3&bid=42");
        manager.addDownload(42, next, null, server.getBase() + "/r/download?type=3&bid=42");
        // stopAll leaves both queued downloads paused, so the clicks below decide which one goes
        // on and which one waits.
        manager.stopAll();
        // the first goes on, the second waits behind it; the shelf drops the first's row, its file not there yet
        manager.onBookClick(gone);
        manager.onBookClick(next);
        // The first task's row is removed while its file is still missing. The test passes only
        // once the queued second book's file appears, so the queue has to move past the missing
        // row.
        BookDatabase.getInstance().deleteBookByPath(gone);
        StubServer.await(() -> new File(next).isFile());
    }

    @Test
    public void aBookDownloadIsStoppedResumedRequeuedAndRemoved() {
        String path = AppPaths.getBookDir() + "Stop42.ebk3";
        DownloadManager manager = DownloadManager.getInstance();
        manager.addDownload(42, path, null, server.getBase() + "/r/download?type=3&bid=42");
        manager.stopAll();
        // stopAll puts downloads in the paused state rather than removing them from the queue.
        assertTrue(manager.isPaused(path));

        // stopped downloads are written to their rows and queued again at the next start
        manager.save();
        // save writes a stopped download's state into its row as downStatus 2, and reset then
        // rebuilds the queue from the rows, so the task is found again by its path.
        assertEquals(2, BookDatabase.getInstance().getBookByPath(path).downStatus);
        manager.reset();
        DownloadInfo info = manager.getDownloadInfo(path);
        assertNotNull(info);

        // a tap on a waiting book stops it, the next tap goes on with it
        manager.onBookClick(path);
        assertTrue(manager.isPaused(path));
        manager.onBookClick(path);
        StubServer.await(() -> sent(123));
        assertTrue(new File(path).isFile());

        // removing a download drops its row and its task
        String other = AppPaths.getBookDir() + "Gone42.ebk3";
        manager.addDownload(42, other, null, server.getBase() + "/r/download?type=3&bid=42");
        // remove drops the queued task and the shelf row alike, as the two null checks show.
        manager.remove(other);
        assertNull(manager.getDownloadInfo(other));
        assertNull(BookDatabase.getInstance().getBookByPath(other));
    }

    @Test
    public void aFileIsUploadedAsOneMultipartPost() throws Exception {
        File log = new File(AppPaths.getLogDir(), "20260101.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "open book 42".getBytes("UTF-8"));
        List<Object> replies = new ArrayList<Object>();
        MultipartUploader uploader = new MultipartUploader();
        // The arguments are the file path, the target URL, the form field name, and a flag set to
        // true.
        uploader.init(log.getPath(), "http://ah2.example/app/u/p/api.php?Act=feedback", "operation_log", true);
        // The listener records only the reply code, and a non-empty list ends the wait.
        uploader.setListener((code, data) -> replies.add(code));
        uploader.sendChunk();
        StubServer.await(() -> !replies.isEmpty());

        // The server stores each POST it receives under "posted/", followed by the URL's path,
        // then its query, then a running number. The 1 here is the first and only POST, which
        // shows the file went out as a single request.
        String body = new String(Files.readAllBytes(new File(StubServer.data, "posted/app/u/p/api.php/Act=feedback/1").toPath()), "UTF-8");
        assertTrue(body.contains("name=\"operation_log\"; filename=\"20260101.log\""));
        // The file's bytes follow the blank line after the part headers, and the part ends with
        // CRLF and the closing boundary marked by a trailing "--".
        assertTrue(body.contains("\r\n\r\nopen book 42\r\n-----------------------------7dc3342271896--"));
    }

    private boolean sent(int what) {
        for (Message msg : messages) {
            if (msg.what == what) {
                return true;
            }
        }
        return false;
    }
}
