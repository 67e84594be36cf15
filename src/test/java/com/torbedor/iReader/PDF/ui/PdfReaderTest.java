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

/** Job 1: a PDF from the shelf opens at page 1; an invalid file is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest extends PdfReaderCase {
    @Test
    public void aPdfOpensAtItsFirstPageAndAnInvalidFileIsRefused() throws Exception {
        ActivityPDF activity = open(bookPath);
        ZoomablePage page = shownPage(activity, 0);
        assertTrue(near(page.getBitmap().getPixel(page.getBitmap().getWidth() / 2, page.getBitmap().getHeight() / 2), COLOURS[0]));
        assertTrue(page.getWidth() > 0);
        assertTrue(near(centrePixel(page), COLOURS[0]));
        assertEquals(3, activity.gallery.getCount());
        controller.pause().stop().destroy();

        File text = new File(AppPaths.getBookDir(), "notes.pdf");
        write(text.getPath(), "not a PDF");
        ActivityPDF refused = open(text.getPath());
        assertTrue(refused.isFinishing());
        assertEquals(4, shadowOf(refused).getResultCode());
        assertEquals(AppContext.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
    }
}
