package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The PDF reader's screens, started as the shelf starts them (extra "FilePath", request 4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest {
    /** Page i of the test book is filled with this colour. */
    static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE };

    String bookPath;
    ActivityController<ActivityPDF> controller;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        bookPath = writePdf(new File(AppPaths.getBookDir(), "book.pdf"));
        // the plug-in as PdfPluginManager installs it, and the book on the shelf
        write(AppPaths.getPdfInstalledPath(), "so");
        write(AppPaths.getPdfVersionPath(), "{\"version\":\"1.0\"}");
        BookManager.addBook(bookPath);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Three pages of 200 x 300 points, each filled with its colour. */
    static String writePdf(File file) throws Exception {
        file.getParentFile().mkdirs();
        PDDocument doc = new PDDocument();
        try {
            for (int colour : COLOURS) {
                PDPage page = new PDPage(new PDRectangle(200, 300));
                doc.addPage(page);
                PDPageContentStream content = new PDPageContentStream(doc, page);
                content.setNonStrokingColor(Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f);
                content.addRect(10, 10, 180, 280);
                content.fill();
                content.close();
            }
            doc.save(file);
        } finally {
            doc.close();
        }
        return file.getAbsolutePath();
    }

    static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    ActivityPDF open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPDF.class);
        intent.putExtra("FilePath", path);
        controller = Robolectric.buildActivity(ActivityPDF.class, intent).setup();
        return controller.get();
    }

    /** The page the gallery shows, once drawn. */
    static ZoomablePage shownPage(final ActivityPDF activity, final int page) throws Exception {
        waitFor("page " + page, () -> {
            if (activity.gallery == null || activity.gallery.getSelectedItemPosition() != page
                    || !(activity.gallery.getSelectedView() instanceof PageView)) {
                return false;
            }
            ZoomablePage shown = ((PageView) activity.gallery.getSelectedView()).getPageView();
            return shown != null && shown.getBitmap() != null && activity.gallery.pageView == shown;
        });
        return ((PageView) activity.gallery.getSelectedView()).getPageView();
    }

    static boolean near(int pixel, int colour) {
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    /** The middle of the page as drawn on the screen. */
    static int centrePixel(ZoomablePage page) {
        Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(screen));
        return screen.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }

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
