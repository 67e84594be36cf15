/*
 * Checks the PDF reader's progress strip and its contents grid on a three-page book whose pages
 * have the distinct colours in COLOURS. The strip test opens menu item 6, polls for each page's
 * thumbnail file and checks its centre colour. It then taps a strip cell and returns with the
 * recover button. The grid test opens menu item 1 and runs PDFChapListActivity from the captured
 * intent-for-result while the reader is stopped. It then picks a cell and hands the result back
 * through backToReader.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.ui.extension.pop.PopPDFProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Jobs 4 and 5: the progress thumbnail strip and the contents grid of page thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfThumbnailTest extends PdfReaderCase {

    static boolean showsBitmap(ImageView view) {
        // True only when the view holds a BitmapDrawable that has a bitmap, which is how a loaded
        // thumbnail is recognised.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    static int centre(Bitmap bitmap) {
        // The centre pixel, found by integer halving; for a 3×3 bitmap that is (1,1).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void progressStripCachesThumbnailsOnDiskAndGoesToTheTappedPage() throws Exception {
        final ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        chooseFromMenu(activity, 6);
        assertTrue(activity.activePopup instanceof PopPDFProgress);
        // Page index 0 is current, and the tip counts from one, so it reads 1/3.
        assertEquals("当前进度：1/3", ((TextView) activity.activePopup.findViewById(R.id.tvReadingProcTip)).getText().toString());

        for (int page = 0; page < 3; page++) {
            // Thumbnails appear on disk some time after the strip opens, so each one is polled
            // for, then decoded and its centre compared with that page's colour.
            final File thumb = new File(AppPaths.getThumbPath(activity.book, page, 3));
            waitFor("thumbnail " + page, () -> thumb.isFile());
            assertTrue(near(centre(BitmapFactory.decodeFile(thumb.getPath())), COLOURS[page]));
        }
        final Gallery strip = (Gallery) activity.activePopup.findViewById(R.id.gallery);
        // The strip counts as filled once its first cell's ImageView holds a bitmap.
        waitFor("thumbnails in the strip", () -> strip.getChildCount() > 0
                && showsBitmap((ImageView) strip.getChildAt(0).findViewById(R.id.ivThumb)));

        // The cell for page 2 comes from popupHelper and goes to the strip's item click with
        // position and id 2, as a tap would.
        View cell = activity.popupHelper.getPageView(2);
        strip.performItemClick(cell, 2, 2);
        shownPage(activity, 2);
        // The tip now reads 3/3, which is page index 2 plus one.
        assertEquals("当前进度：3/3", ((TextView) activity.activePopup.findViewById(R.id.tvReadingProcTip)).getText().toString());

        // back to where the strip was opened
        activity.activePopup.findViewById(R.id.btnRecoverReadingProc).performClick();
        // The recover button goes back to page 0, where the strip was opened.
        shownPage(activity, 0);
    }

    @Test
    public void contentsGridShowsPageThumbnailsAndTheChosenPageIsShown() throws Exception {
        final ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        chooseFromMenu(activity, 1);
        // The contents screen is started for a result, so its request code comes back with the
        // chosen page.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PDFChapListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10010, started.requestCode);
        // The reader is stopped while the contents screen covers it.
        controller.pause().stop();

        ActivityController<PDFChapListActivity> list = Robolectric.buildActivity(PDFChapListActivity.class, started.intent).setup();
        final PDFChapListActivity contents = list.get();
        final GridView grid = (GridView) contents.findViewById(R.id.pdf_gridview_id);
        // There is one grid entry per page of the three-page book.
        assertEquals(3, grid.getCount());
        // Thumbnails arrive later, so the test waits until all three cells exist and the first and
        // last show bitmaps.
        waitFor("thumbnails in the grid", () -> grid.getChildCount() == 3
                && showsBitmap((ImageView) grid.getChildAt(0).findViewById(R.id.ivThumbImage))
                && showsBitmap((ImageView) grid.getChildAt(2).findViewById(R.id.ivThumbImage)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(2).findViewById(R.id.ivThumbImage)).getDrawable()).getBitmap();
        assertTrue(near(centre(shown), COLOURS[2]));
        // the current page's cell is framed, its thumbnail showing inside
        View current = grid.getChildAt(0).findViewById(R.id.ivThumbWrapper);
        // The frame wrapper of the current page's cell (cell 0) is drawn into a bitmap. Its centre
        // must show page 0's colour, and its pixel at x = 1, halfway down, the frame colour.
        Bitmap framed = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
        current.draw(new Canvas(framed));
        assertTrue(near(centre(framed), COLOURS[0]));
        assertTrue(near(framed.getPixel(1, framed.getHeight() / 2), 0xffe67814));

        // Tapping cell 2 finishes the contents screen with result code 10010, the same number as
        // the request code.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(contents.isFinishing());
        Intent result = shadowOf(contents).getResultIntent();
        assertEquals(10010, shadowOf(contents).getResultCode());
        // The contents screen is torn down before the reader is brought back.
        list.pause().stop().destroy();

        // The result goes to the reader together with the intent that started the contents screen.
        backToReader(started.intent, result);
        shownPage(activity, 2);
        // The selected view is now page 2, and its rendered centre has page 2's colour.
        assertTrue(near(centrePixel(((PageView) activity.gallery.getSelectedView()).getPageView()), COLOURS[2]));
    }
}
