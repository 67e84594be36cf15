/*
 * Covers opening a book in the reader and keeping its place. A valid PDF opens at page 0 with all
 * three pages in the gallery; a file that is not a PDF and a truncated PDF both end the reader
 * with result code 4 and a failure toast. The last tests check that a missing cover is written on
 * the first open, and that the current page and the last-read time are saved to the BookManager
 * record when the reader leaves or is paused.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import com.torbedor.iReader.database.BookManager;
import com.torbedor.iReader.read.settings.SettingManager;

/** Jobs 1 and 11: a PDF from the shelf opens at page 1 (an invalid file is refused), its cover is written and its position kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest extends PdfReaderCase {
    @Test
    public void aPdfOpensAtItsFirstPageAndAnInvalidFileIsRefused() throws Exception {
        ActivityPDF activity = open(bookPath);
        ZoomablePage page = shownPage(activity, 0);
        // The page's own bitmap checks what was rendered, and centrePixel checks the same page as
        // drawn on screen; both must be red.
        assertTrue(near(page.getBitmap().getPixel(page.getBitmap().getWidth() / 2, page.getBitmap().getHeight() / 2), COLOURS[0]));
        assertTrue(page.getWidth() > 0);
        assertTrue(near(centrePixel(page), COLOURS[0]));
        // The gallery holds one item per PDF page.
        assertEquals(3, activity.gallery.getCount());
        controller.pause().stop().destroy();

        File text = new File(AppPaths.getBookDir(), "notes.pdf");
        // Plain text under a .pdf name is refused by the time setup returns: the reader is already
        // finishing, with result code 4 and the open-failure tip.
        write(text.getPath(), "not a PDF");
        ActivityPDF refused = open(text.getPath());
        assertTrue(refused.isFinishing());
        assertEquals(4, shadowOf(refused).getResultCode());
        assertEquals(AppContext.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDamagedPdfShowsTheFailureAndCloses() throws Exception {
        File cut = new File(AppPaths.getBookDir(), "cut.pdf");
        // The header is valid but the object is cut off; this failure is reported later, so
        // waitFor polls for the toast, which is a literal string and not a resource.
        write(cut.getPath(), "%PDF-1.4\n1 0 obj <</Type /Cat");
        ActivityPDF activity = open(cut.getPath());
        waitFor("the failure", () -> "open pdf file failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        assertEquals(4, shadowOf(activity).getResultCode());
    }

    @Test
    public void thePositionIsSavedOnLeavingAndRestoredAndTheCoverWrittenOnFirstOpen() throws Exception {
        // a book put on the shelf before the plug-in came has no cover yet
        File cover = new File(BookManager.getBookRecord(bookPath).getPath());
        // The record's path is the cover image; the delete must succeed, or the later isFile check
        // would prove nothing.
        assertTrue(cover.delete());
        SettingManager.getInstance().getReadConfig().setVolumeKey(true);
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        // By the time page 0 is shown, the cover exists and its centre is page 0's red.
        assertTrue(cover.isFile());
        Bitmap image = BitmapFactory.decodeFile(cover.getPath());
        assertTrue(near(image.getPixel(image.getWidth() / 2, image.getHeight() / 2), COLOURS[0]));

        // Two volume-key turns, each after the flip guard, reach page 2.
        for (int page = 1; page <= 2; page++) {
            pastFlipGuard();
            pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
            shownPage(activity, page);
        }
        // Back with no menu open leaves the reader, with result code 4, page 2 stored in the
        // record and a last-read time above zero.
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertEquals(4, shadowOf(activity).getResultCode());
        assertEquals(2, BookManager.getBookRecord(bookPath).getCurrentPage());
        assertTrue(BookManager.getBookRecord(bookPath).resolveBook().readLastTime > 0);
        controller.pause().stop().destroy();

        activity = open(bookPath);
        // Reopening restores page 2 from the saved record.
        assertTrue(near(centrePixel(shownPage(activity, 2)), COLOURS[2]));
    }

    @Test
    public void thePositionIsSavedWhenTheReaderIsPaused() throws Exception {
        SettingManager.getInstance().getReadConfig().setVolumeKey(true);
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        shownPage(activity, 1);
        // A pause alone, without stop or Back, already writes page 1 to the record.
        controller.pause();
        assertEquals(1, BookManager.getBookRecord(bookPath).getCurrentPage());
    }
}
