/*
 * Tests ActivityLocalImage, opened on a pictures folder through the "openPath" extra and driven
 * with LocalBookTest's write, idle, names and position helpers. Without a book path, pressing a
 * picture's row button puts a file at the skin dir's background path and stores that path as
 * "DayBgImgPath" in the "theme_user" preferences; pressing it again removes the key. With a
 * "BookPath" extra, the same button sets that book's coverPath in BookDatabase to the picture, and
 * pressing again sets it back to the book's default cover path from AppPaths.
 */
package com.torbedor.iReader.local.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/** The image browser: a picture becomes the reader's background, or a book's cover. */
@RunWith(RobolectricTestRunner.class)
public class LocalImageTest {
    private File dir;

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "pictures");
        dir.mkdirs();
    }

    private ActivityLocalImage open(Intent intent) {
        // Every intent is pointed at dir, whatever else it carries.
        intent.putExtra("openPath", dir.getPath());
        ActivityLocalImage activity = Robolectric.buildActivity(ActivityLocalImage.class, intent).setup().get();
        LocalBookTest.idle();
        return activity;
    }

    private static void apply(ActivityLocalImage activity, String name) {
        ListView list = activity.listView;
        View row = list.getAdapter().getView(LocalBookTest.position(activity, name), null, list);
        // Clicks the compound button on a freshly built row view, then waits for the work it
        // starts.
        row.findViewById(R.id.defualt_compoundButton).performClick();
        LocalBookTest.idle();
    }

    @Test
    public void anAppliedPictureBecomesTheReaderBackgroundAndUnapplyingClearsIt() throws IOException {
        LocalBookTest.write(new File(dir, "sea.png"), 64);
        LocalBookTest.write(new File(dir, "notes.txt"), 64);
        ActivityLocalImage activity = open(new Intent());
        // Only the picture is listed, under its letter label; notes.txt is not an image.
        assertEquals("[S], sea", String.join(", ", LocalBookTest.names(activity)));

        apply(activity, "sea");
        String background = AppPaths.getSkinDir() + "user_Reader_theme_bg";
        // The background file must exist at this fixed name in the skin dir.
        assertTrue(new File(background).exists());
        assertEquals(background, RuntimeEnvironment.getApplication().getSharedPreferences("theme_user", 0).getString("DayBgImgPath", null));

        apply(activity, "sea");
        // A second press on the same picture removes the key, so the default null is read back.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("theme_user", 0).getString("DayBgImgPath", null));
    }

    @Test
    public void withABookPathThePictureBecomesThatBooksCover() throws IOException {
        File picture = LocalBookTest.write(new File(dir, "face.jpg"), 64);
        File book = LocalBookTest.write(new File(Environment.getExternalStorageDirectory(), "b.txt"), 10);
        // The app context is loaded here because the book record has to be in the database before
        // the browser opens with its path.
        com.torbedor.iReader.app.AppContext.init(RuntimeEnvironment.getApplication());
        com.torbedor.iReader.app.AppContext.load();
        BookInfo info = new BookInfo(book.getPath());
        info.name = "b";
        BookDatabase.getInstance().insertBook(info);

        ActivityLocalImage activity = open(new Intent().putExtra("BookPath", book.getPath()));
        apply(activity, "face");
        // The cover path is the picture's own path.
        assertEquals(picture.getPath(), BookDatabase.getInstance().getBookByPath(book.getPath()).coverPath);
        apply(activity, "face");
        // Unapplying falls back to AppPaths' cover path for the book rather than clearing
        // coverPath.
        assertEquals(AppPaths.getCoverPath(book.getPath()), BookDatabase.getInstance().getBookByPath(book.getPath()).coverPath);
    }
}
