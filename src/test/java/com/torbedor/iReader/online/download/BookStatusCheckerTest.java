/*
 * Checks that BookStatusChecker asks the server for a book's status and writes the answer into the
 * book's shelf row, and that it leaves other books alone. setUp mounts storage, loads the app
 * context, starts a StandInServer and stores the server's base URL in the preferences under
 * UrlConfig.SERVER_BASE, so the checker's requests reach that server. The test waits for the
 * background work by idling the main looper in a loop, and tearDown stops the server.
 */
package com.torbedor.iReader.online.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.Book.BookInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.server.StandInServer;

/** A serial book's status is asked from the stand-in server and kept in its shelf row. */
@RunWith(RobolectricTestRunner.class)
public class BookStatusCheckerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        // only read here, so the shipped data folder itself is served
        server = new StandInServer(new File("stubs/data"), 0);
        PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, server.getBase());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSerialBooksStatusIsAskedAndStored() throws Exception {
        BookInfo book = new BookInfo();
        book.path = AppPaths.getBookDir() + "Serial42.ebk3";
        book.bookId = 42;
        book.type = 10;
        BookDatabase.getInstance().insertBook(book);
        String path = book.path;

        BookStatusChecker.getInstance().checkBookStatus(BookDatabase.getInstance().getBookByPath(path));
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, and stops as soon as the
        // row's status leaves 0. Idling the main looper on each pass runs whatever the checker
        // posted to the main thread, which Robolectric would otherwise hold back.
        for (int i = 0; i < 1000 && BookDatabase.getInstance().getBookByPath(path).bookStatus == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, BookDatabase.getInstance().getBookByPath(path).bookStatus);

        // a book that is not a serial (type 9), or whose status is known, is not asked
        book = BookDatabase.getInstance().getBookByPath(path);
        book.type = 9;
        // Resetting the status to 0 makes any later write visible to the assertion below.
        book.bookStatus = 0;
        BookDatabase.getInstance().updateBook(book);
        BookStatusChecker.getInstance().checkBookStatus(book);
        // Since nothing should change, there is no condition to wait on, so a fixed 300 ms pause
        // plus one looper idle gives a wrong request time to show up before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BookDatabase.getInstance().getBookByPath(path).bookStatus == 0);
    }
}
