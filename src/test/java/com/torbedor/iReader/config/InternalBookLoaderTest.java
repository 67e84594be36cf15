/*
 * Checks how the app's first load copies its bundled book, font and theme to storage and records
 * them in the book database and the preferences. freeSpace registers stats for the sdcard path so
 * the loader sees a chosen amount of room. With 100 MB everything is installed and the version
 * keys are set. With 5 MB nothing is installed and the books version stays 0 until a later load
 * and install. The stored version then stops a second install, even after the file is deleted.
 */
package com.torbedor.iReader.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.Book.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InternalBookLoaderTest {
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void freeSpace(int mb) {
        // Robolectric counts 4096 bytes per block, so mb * 256 blocks gives mb megabytes. For
        // example, 100 becomes 25600 blocks, used for the total, free and available counts alike.
        ShadowStatFs.registerStats(Device.getSdcardPath(), mb * 256, mb * 256, mb * 256);
    }

    private static String guidePath() {
        return AppPaths.getBookDir() + "Guide.txt";
    }

    @Test
    public void firstStartPutsTheBundledBooksOnTheShelf() throws Exception {
        freeSpace(100);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();

        BookInfo book = BookDatabase.getInstance().getBookByPath(guidePath());
        assertEquals("Guide", book.name);
        // The bundled guide is stored as type 1 with the UTF-16LE charset, and it cannot be
        // deleted from the shelf.
        assertEquals(1, book.type);
        assertEquals("UTF-16LE", book.charset);
        assertFalse(book.shelfCanDelete);
        assertArrayEquals(Files.readAllBytes(new File("src/main/resources/res/raw/guide.txt").toPath()),
                Files.readAllBytes(new File(guidePath()).toPath()));
        assertTrue(new File(book.coverPath).length() > 0);
        // The Net_Book_Path row carries a shelf weight of -1000, the value that shelf queries
        // filter out in BookDatabaseTest.
        assertEquals(-1000, BookDatabase.getInstance().getBookByPath("Net_Book_Path").shelfWeight);
        // Books and themes record separate version keys, 1 and 2 after this start.
        assertEquals(1, PreferenceStore.getInstance().getInt("file_internal_books_ver", 0));
        assertTrue(new File(AppPaths.getFontDir() + "\u4fe1\u9ed1\u4f53.png").length() > 0);
        assertTrue(new File(AppPaths.getSkinDir() + "theme_blue.zip").length() > 0);
        assertEquals(2, PreferenceStore.getInstance().getInt("file_internal_theme_ver", 0));
    }

    @Test
    public void withoutRoomTheBooksWaitForALaterStartAndAreNotAddedTwice() {
        freeSpace(5);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        assertNull(BookDatabase.getInstance().getBookByPath(guidePath()));
        // With only 5 MB the load leaves the book out and the version at its default of 0, so a
        // later call still tries.
        assertEquals(0, PreferenceStore.getInstance().getInt("file_internal_books_ver", 0));

        freeSpace(100);
        InternalBookLoader loader = InternalBookLoader.getInstance();
        // The bundled list is loaded before it is installed. With room now, the guide appears and
        // the version becomes 1.
        loader.loadInternalBooks();
        loader.installInternalBooks();
        assertEquals("Guide", BookDatabase.getInstance().getBookByPath(guidePath()).name);
        assertEquals(1, PreferenceStore.getInstance().getInt("file_internal_books_ver", 0));

        // the version is stored now: nothing is installed again
        new File(guidePath()).delete();
        loader.loadInternalBooks();
        loader.installInternalBooks();
        assertFalse(new File(guidePath()).exists());
    }
}
