/*
 * These tests drive the download manager, task manager, page cache, chapter list loader and serial
 * updater against an HTTP server started for each test. They check results through the book
 * database, files under the app's folders, toasts and the messages StubServer records. setUp marks
 * external storage mounted before AppContext is initialised and loaded, then starts the server and
 * begins recording. tearDown clears the current activity and stops the server. Background work is
 * waited for with StubServer.await polling a condition, most often sent(what) over the recorded
 * messages.
 */
package com.torbedor.iReader.online.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Message;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/** The store's downloads against the stand-in server: books, chapters, the order gate, serials. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDownloadTest {
    /**
     * getBase gives the URL prefix that download URLs are built from, and answerOrdersFromData
     * changes how order requests are answered.
     */
    private StandInServer server;
    /** The app's messages to the screen in front. */
    private List<Message> messages;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        server = StubServer.start();
        // The returned list keeps filling as the app posts messages, so tests clear it before a
        // new step and poll it through sent.
        messages = StubServer.recordMessages();
    }

    @After
    public void tearDown() {
        AppContext.setCurrentActivity(null);
        server.stop();
    }

    @Test
    public void aFreeWholeBookLandsOnTheShelfWithItsCover() {
        String path = AppPaths.getBookDir() + "Book42.ebk3";
        // A null order URL means the download starts with no order check, unlike the paid case
        // below.
        DownloadManager.getInstance().addDownload(42, path, null, server.getBase() + "/r/download?type=3&bid=42");

        // The row is read before any wait, so addDownload must insert it before returning.
        BookInfo row = BookDatabase.getInstance().getBookByPath(path);
        assertNotNull("the download gets its shelf row at once", row);
        // A whole book downloaded this way gets type 9, while a book assembled from chapters gets
        // 10.
        assertEquals(9, row.type);
        assertEquals("Book42" + AppContext.getString(com.vellelor.iReader.keyboard.R.string.add_bookshelf_succ),
                ShadowToast.getTextOfLatestToast());

        // Files and the final downStatus are checked only after message 123 arrives.
        StubServer.await(() -> sent(123));
        assertTrue(new File(path).isFile());
        assertTrue(new File(AppPaths.getCoverPath(path)).isFile());
        assertEquals(0, BookDatabase.getInstance().getBookByPath(path).downStatus);
        assertNull("the finished task leaves the queue", DownloadManager.getInstance().getDownloadInfo(path));
    }

    @Test
    public void aWholeBookWithAnOrderStaysLockedWhileUnpaid() {
        String path = AppPaths.getBookDir() + "Paid42.ebk3";
        DownloadManager.getInstance().addDownload(42, path,
                "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&cp=1&rt=3",
                server.getBase() + "/r/download?type=3&bid=42");

        // With an order URL the run ends at message 602, and no book file is written.
        StubServer.await(() -> sent(602));
        assertFalse(new File(path).exists());
        assertFalse(DownloadManager.getInstance().isRunning(path));
    }

    @Test
    public void aChapterStaysLockedUntilItsOrderSaysFree() {
        String bookPath = AppPaths.getBookDir() + "Serial42.ebk3";
        String orderPage = "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&cp=1&rt=3";
        // startTask returns the chapter file's path, which is used to check whether the chapter
        // was fetched.
        String chapter = TaskManager.getInstance().startTask(42, 0, bookPath, orderPage, "");

        // the stand-in answers every order unpaid: nothing is fetched, the unpaid message comes
        StubServer.await(() -> sent(602));
        assertFalse(new File(chapter).exists());
        assertNull(BookDatabase.getInstance().getBookByPath(bookPath));

        // with the data folder's "free" reply the chapter, the book and its shelf row arrive
        messages.clear();
        server.answerOrdersFromData(true);
        TaskManager.getInstance().startTask(42, 0, bookPath, orderPage, "");
        StubServer.await(() -> sent(110));
        assertTrue(new File(chapter).isFile());
        assertTrue(new File(bookPath).isFile());
        assertEquals(10, BookDatabase.getInstance().getBookByPath(bookPath).type);
        // The last message carries the book path in its data bundle under BookPathName.
        assertEquals(bookPath, messages.get(messages.size() - 1).getData().getString("BookPathName"));

        // a reply that says unpaid keeps the next chapter locked as well
        messages.clear();
        String second = TaskManager.getInstance().startTask(42, 1, bookPath,
                "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&cp=2&rt=3", "");
        StubServer.await(() -> sent(602));
        assertFalse(new File(second).exists());
    }

    @Test
    public void aPageAskedForWhileAChapterIsTakenFromThePageQueueLocksNeitherQueue() throws Exception {
        TaskManager tasks = TaskManager.getInstance();
        // requestPage is started from inside the taker, so it runs while the TaskManager monitor
        // is held.
        Thread asker = new Thread(() -> PageCache.getInstance().requestPage(42, 5));
        // Both threads are daemons, so a deadlocked pair cannot keep the test JVM from exiting.
        asker.setDaemon(true);
        // the chapter reader asks for a page while a level 0 request holds TaskManager
        Thread taker = new Thread(() -> {
            synchronized (tasks) {
                asker.start();
                // Spins until the asker waits on a monitor, so addTask runs while requestPage is
                // stuck mid-call. If each side then needs the other's lock, neither thread ends.
                while (asker.getState() != Thread.State.BLOCKED)
                    Thread.yield();
                tasks.addTask(42, 5, 0);
            }
        });
        taker.setDaemon(true);
        taker.start();
        taker.join(5000);
        asker.join(5000);
        // Either thread still alive after its five-second join counts as a deadlock.
        boolean locked = taker.isAlive() || asker.isAlive();
        OrderManager.getInstance().cancelCurrent();
        // the next tests get queues of their own, whatever locks these two threads still hold
        for (Class<?> queue : new Class<?>[] { TaskManager.class, PageCache.class }) {
            // Clearing each static instance field makes the next getInstance build a fresh queue,
            // free of any monitor a stuck thread still holds. The assertion comes after this, so a
            // failure still leaves later tests clean.
            java.lang.reflect.Field instance = queue.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        assertFalse(locked);
    }

    @Test
    public void theChapterListIsFetchedCachedAndReadBack() throws Exception {
        ChapterListLoader loader = new ChapterListLoader();
        loader.open(42);
        // Waits until no .xml file is left and the plain list file exists, so the list is read
        // only once it is complete.
        StubServer.await(() -> !new File(AppPaths.getChapterListPath(42) + ".xml").exists()
                && new File(AppPaths.getChapterListPath(42)).isFile());
        List<String> lines = Files.readAllLines(new File(AppPaths.getChapterListPath(42)).toPath());
        // Each cached line has the form index||title.
        assertEquals("0||第一章 开端", lines.get(0));
        assertEquals("1||第二章 远行", lines.get(1));
        // The count is three, though only the first two lines are checked.
        assertEquals(3, loader.getChapterCount());

        // a second loader reads the cached list and asks only for chapters after the third
        ChapterListLoader again = new ChapterListLoader();
        again.open(42);
        assertEquals(3, again.getChapterCount());
        assertEquals("第三章 归来", ((com.torbedor.iReader.read.Core.Class.ChapterItem) again.getChapters().get(2)).title);
    }

    @Test
    public void serialBooksAreCheckedForNewChapters() {
        BookInfo book = new BookInfo();
        book.path = AppPaths.getBookDir() + "Serial42.ebk3";
        book.name = "Serial42";
        book.bookId = 42;
        book.type = 10;
        BookDatabase.getInstance().insertBook(book);

        SerialUpdater updater = new SerialUpdater();
        updater.startUpdate();
        // startUpdate must come before confirmAndStart, which sends the update requests.
        updater.confirmAndStart();
        StubServer.await(() -> sent(116));
        assertEquals(3, BookDatabase.getInstance().getBookByPath(book.path).newChapterCount);
        // The first recorded message carries the updated book's path in obj.
        assertEquals(book.path, messages.get(0).obj);
        assertEquals(String.format(AppContext.getString(com.vellelor.iReader.keyboard.R.string.update_serialize_succ), 1),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Any recorded message with a matching what counts, whatever its position. An empty list gives
     * false.
     */
    private boolean sent(int what) {
        for (Message msg : messages) {
            if (msg.what == what) {
                return true;
            }
        }
        return false;
    }
}
