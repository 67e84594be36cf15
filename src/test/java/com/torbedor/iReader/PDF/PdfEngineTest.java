/*
 * Robolectric tests with native graphics. They write a three-page PDF with PDFBox and drive the
 * app's PDF code: opening through PdfDocumentManager, rendering at a size or a scale, the loader
 * that fits a page to the screen, the validity check, the plug-in check with cover drawing, page
 * thumbnails, and bookmarks. Asynchronous results come back through ResultListener callbacks and
 * are awaited by waitFor, which idles the main looper between checks. setUp marks the storage as
 * mounted and registers free space before the book is written, and every test starts from a fresh
 * book file.
 */
package com.torbedor.iReader.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.PdfManager;
import com.torbedor.iReader.PDF.core.ResultListener;
import com.torbedor.iReader.PDF.core.ThumbFile;
import com.torbedor.iReader.PDF.engine.PdfDocumentManager;
import com.torbedor.iReader.PDF.engine.PdfLayoutConfig;
import com.torbedor.iReader.PDF.engine.PdfMetaInfo;
import com.torbedor.iReader.PDF.ui.MarkItem;
import com.torbedor.iReader.PDF.ui.MarkManager;
import com.torbedor.iReader.PDF.ui.PageThumbLoader;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.BookManager;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Book.BookInfo2;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfEngineTest {
    /** Page i of the test book has a box of this colour in its upper part. */
    private static final float[][] COLOURS = { { 1, 0, 0 }, { 0, 0.6f, 0 }, { 0, 0, 1 } };

    /**
     * Set again by setUp before each test; it is the absolute path of the written book.
     */
    private String bookPath;

    @Before
    public void setUp() throws Exception {
        // The storage state is set before AppContext is initialised and loaded, and before any
        // book path is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        // room on the storage, so thumbnails go to their own files
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // new File(dir, name) adds the separator itself.
        bookPath = writePdf(new File(AppPaths.getBookDir(), "《Test Book》.pdf"));
    }

    /** Three pages of 200 x 300 points, each with a coloured box and a line of text. */
    private static String writePdf(File file) throws Exception {
        // PDFBox saves into an existing folder only, so the book folder is created first.
        file.getParentFile().mkdirs();
        PDDocument doc = new PDDocument();
        try {
            for (int i = 0; i < COLOURS.length; i++) {
                PDPage page = new PDPage(new PDRectangle(200, 300));
                doc.addPage(page);
                PDPageContentStream content = new PDPageContentStream(doc, page);
                content.setNonStrokingColor(COLOURS[i][0], COLOURS[i][1], COLOURS[i][2]);
                // PDF coordinates start at the bottom left, so y 150 to 280 is the upper part of
                // the 300-point page; the text baseline at y 60 is in the lower part.
                content.addRect(20, 150, 160, 130);
                content.fill();
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
                content.newLineAtOffset(20, 60);
                content.showText("Page " + (i + 1));
                content.endText();
                // Each page's content stream must be closed before the next page is added and
                // before save.
                content.close();
            }
            doc.save(file);
        } finally {
            doc.close();
        }
        return file.getAbsolutePath();
    }

    private static File write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** The plug-in as PdfPluginManager.installPlugin leaves it: library and version file. */
    private static void installPlugin() throws Exception {
        write(AppPaths.getPdfInstalledPath(), "so");
        write(AppPaths.getPdfVersionPath(), "{\"version\":\"1.0\"}");
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The deadline is 20 seconds; the assertion fails the test with the name of what was
        // awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling runs main-thread callbacks, which is where results are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Object[] open(String path) throws Exception {
        // The "none" sentinel tells "not called yet" apart from a null result, which means the
        // open failed.
        final Object[] result = { "none" };
        PdfDocumentManager.open(path, new ResultListener() {
            @Override
            public void onResult(Object r) {
                result[0] = r;
            }
        });
        waitFor("the document", () -> !"none".equals(result[0]));
        return result;
    }

    private static boolean isColour(int pixel, float[] rgb) {
        // Each channel may differ by less than 30 from the target, which absorbs antialiasing and
        // colour conversion. Green 0.6 × 255 = 153 accepts 124 to 182.
        return Math.abs(Color.red(pixel) - rgb[0] * 255) < 30 && Math.abs(Color.green(pixel) - rgb[1] * 255) < 30
                && Math.abs(Color.blue(pixel) - rgb[2] * 255) < 30;
    }

    @Test
    public void aPdfOpensAndItsPagesRenderAtTheAskedSize() throws Exception {
        Pdf pdf = (Pdf) open(bookPath)[0];
        assertNotNull(pdf);
        // A successful open also makes the document the manager's current one.
        assertTrue(pdf == PdfDocumentManager.currentDocument);
        assertFalse(PdfManager.isBusy());
        assertEquals(3, pdf.getLastPageCount());
        // Page indices are zero-based: index 1 is the second page, and index 3 lies past the last
        // of three pages, so it gives null.
        PointF size = pdf.getPageSize(1);
        assertEquals(200f, size.x, 0.01f);
        assertEquals(300f, size.y, 0.01f);
        assertNull(pdf.getPageSize(3));

        // a size: the box of page 1 (upper part) in its colour, the margin white
        Bitmap page = pdf.renderPage(0, 100, 150);
        // 100 × 150 is half the page size. The box covers x 10 to 90 and, from the top, y
        // (300-280)/2 = 10 to (300-150)/2 = 75, so (50, 40) is inside it. (3, 147) lies left of
        // the box and of the text.
        assertEquals(100, page.getWidth());
        assertEquals(150, page.getHeight());
        assertTrue(isColour(page.getPixel(50, 40), COLOURS[0]));
        // This check is exact: the margin must be pure white, with no tolerance.
        assertEquals(Color.WHITE, page.getPixel(3, 147));
        // a scale
        Bitmap twice = pdf.renderPage(2, 2f);
        // Scale 2 gives 400 × 600. The box spans x 40 to 360 and y 40 to 300 from the top, so
        // (200, 160) is inside the third page's box.
        assertEquals(400, twice.getWidth());
        assertEquals(600, twice.getHeight());
        assertTrue(isColour(twice.getPixel(200, 160), COLOURS[2]));

        // the reader's loader draws the page fitted into the screen, on its worker
        PdfMetaInfo meta = new PdfMetaInfo();
        // The loader reads the file path from the meta that is set on the document.
        meta.setFilePath(bookPath);
        pdf.setPdfMeta(meta);
        PdfLayoutConfig loader = new PdfLayoutConfig();
        final List<Object> loaded = new ArrayList<Object>();
        ResultListener collect = new ResultListener() {
            @Override
            public void onResult(Object r) {
                synchronized (loaded) {
                    loaded.add(r);
                }
            }
        };
        // The loader is asked for index 1, so the result must show the second page's colour.
        loader.load(loader.getPageKey(meta, 1), pdf, null, 1, collect, collect);
        waitFor("the page", () -> {
            synchronized (loaded) {
                return !loaded.isEmpty();
            }
        });
        Bitmap fitted = (Bitmap) loaded.get(0);
        android.util.DisplayMetrics screen = AppContext.getResources().getDisplayMetrics();
        // "Fitted" means both sides fit within the screen and at least one side reaches the screen
        // size, allowing one pixel for rounding.
        assertTrue(fitted.getWidth() <= screen.widthPixels && fitted.getHeight() <= screen.heightPixels);
        assertTrue(fitted.getWidth() >= screen.widthPixels - 1 || fitted.getHeight() >= screen.heightPixels - 1);
        // The box spans about 7% to 50% of the height and 10% to 90% of the width, so the point at
        // half the width and a quarter of the height falls inside it.
        assertTrue(isColour(fitted.getPixel(fitted.getWidth() / 2, fitted.getHeight() / 4), COLOURS[1]));

        // After dispose the document reports no pages and renders nothing.
        pdf.dispose();
        assertEquals(0, pdf.getLastPageCount());
        assertNull(pdf.renderPage(0, 1f));
    }

    @Test
    public void anInvalidFileIsRefused() throws Exception {
        File text = write(AppPaths.getBookDir() + "notes.pdf", "just some text, not a PDF");
        File broken = write(AppPaths.getBookDir() + "broken.pdf", "%PDF-1.4\nthe rest is missing");
        // Neither plain text nor a missing file passes the check, and a null path gives false
        // instead of throwing.
        assertFalse(Pdf.isPdfFileValid(text.getPath()));
        assertFalse(Pdf.isPdfFileValid(AppPaths.getBookDir() + "missing.pdf"));
        assertFalse(Pdf.isPdfFileValid(null));
        assertTrue(Pdf.isPdfFileValid(bookPath));

        // it starts like a PDF but has no pages: the open gives null
        assertTrue(Pdf.isPdfFileValid(broken.getPath()));
        // A failed open leaves no current document and does not leave the manager busy.
        assertNull(open(broken.getPath())[0]);
        assertNull(PdfDocumentManager.currentDocument);
        assertFalse(PdfManager.isBusy());
    }

    @Test
    public void thePlugInIsAvailableOnlyWhenInstalledAndThenTheBookGetsItsCover() throws Exception {
        // Nothing is installed at this point.
        assertFalse(Pdf.isPluginAvaliable());
        // without the plug-in the book is registered but no cover is drawn
        BookManager.addBook(bookPath);
        // addBook stores the record even when no cover can be drawn.
        assertNotNull(BookDatabase.getInstance().getBookByPath(bookPath));
        assertFalse(new File(AppPaths.getCoverPath(bookPath)).exists());

        // Both the library and the version file must exist; the library alone is not enough.
        write(AppPaths.getPdfInstalledPath(), "so");
        assertFalse(Pdf.isPluginAvaliable());
        write(AppPaths.getPdfVersionPath(), "{\"version\":\"1.0\"}");
        assertTrue(Pdf.isPluginAvaliable());
        assertFalse(Pdf.isPlugLibError);

        // The first record is deleted so that addBook runs again, now with the plug-in present.
        BookDatabase.getInstance().deleteBookByPath(bookPath);
        BookInfo2 book = BookManager.addBook(bookPath);
        BookInfo stored = BookDatabase.getInstance().getBookByPath(bookPath);
        assertEquals(12, stored.type);
        assertEquals(AppPaths.getCoverPath(bookPath), stored.coverPath);
        assertEquals(stored.coverPath, book.getPath());
        Bitmap cover = BitmapFactory.decodeFile(stored.coverPath);
        // The cover keeps the page's 2:3 shape: 200 × 300 times 1.2 is 240 × 360. The box then
        // spans x 24 to 216 and y 24 to 180 from the top, so (120, 80) is inside it.
        assertEquals(240, cover.getWidth());
        assertEquals(360, cover.getHeight());
        assertTrue(isColour(cover.getPixel(120, 80), COLOURS[0]));

        // the reading position is kept in the book's record, as the reader saves it
        BookInfo2 record = BookManager.getBookRecord(bookPath);
        // The page is saved and read back through a fresh getBookRecord call.
        record.setCurrentPage(2);
        BookManager.saveBookRecord(record);
        assertEquals(2, BookManager.getBookRecord(bookPath).getCurrentPage());
    }

    @Test
    public void thumbnailsAreWrittenForEveryPageFromTheStartPage() throws Exception {
        installPlugin();
        BookInfo2 book = BookManager.addBook(bookPath);
        final Pdf pdf = new Pdf(new File(bookPath), 2);
        PageThumbLoader loader = new PageThumbLoader(book, pdf.getLastPageCount());
        final List<ThumbFile> thumbs = new ArrayList<ThumbFile>();
        // Starting at page 1, thumbnails come in the order 1, 2, 0, wrapping past the last page;
        // (1 + i) % 3 below maps the arrival order back to page numbers.
        loader.startGenerating(pdf, new ResultListener() {
            @Override
            public void onResult(Object r) {
                synchronized (thumbs) {
                    thumbs.add((ThumbFile) r);
                }
            }
        }, 1);
        // The listener runs on another thread, hence the lock on the list here and in the
        // listener.
        waitFor("three thumbnails", () -> {
            synchronized (thumbs) {
                return thumbs.size() == 3;
            }
        });
        // stop is called after all three thumbnails have arrived.
        loader.stop();
        // The thumbnail height is 100 dip in pixels; only the width follows the page's shape.
        int height = com.torbedor.iReader.util.DisplayUtil.dipToPixel(AppContext.getContext(), 100);
        for (int i = 0; i < 3; i++) {
            int page = (1 + i) % 3;
            ThumbFile thumb = thumbs.get(i);
            assertEquals(AppPaths.getThumbPath(book, page, 3), thumb.getPath());
            assertTrue(new File(thumb.getPath()).isFile());
            assertEquals(height, thumb.getBitmap().getHeight());
            // Half the width and a quarter of the height lies inside each page's box.
            assertTrue(isColour(thumb.getBitmap().getPixel(thumb.getBitmap().getWidth() / 2, height / 4),
                    COLOURS[page]));
        }
        pdf.dispose();
    }

    @Test
    public void pdfBookmarksAreAddedListedFoundRemovedAndDroppedWithTheBook() throws Exception {
        installPlugin();
        BookInfo2 book = BookManager.addBook(bookPath);
        MarkManager marks = MarkManager.getInstance();
        String other = AppPaths.getBookDir() + "other.pdf";
        // Marks are added in the order 2, 0, 1 with time 1000 + page, so the listing order shows
        // that the cursor does not follow insertion order, and each time tells which mark was
        // found.
        for (int page : new int[] { 2, 0, 1 }) {
            MarkItem mark = new MarkItem();
            mark.setTime(1000L + page);
            mark.setBookName(book.getBookName());
            mark.setPage(page);
            marks.addMark(mark);
        }
        // This mark belongs to another book and has no time set; it must survive the deletion
        // below.
        MarkItem kept = new MarkItem();
        kept.setBookName(other);
        kept.setPage(5);
        marks.addMark(kept);

        // The cursor is asked for by book name, while findMark below is called with the path and
        // still finds the marks stored under getBookName().
        Cursor cursor = marks.getMarkCursor(book.getBookName());
        List<Integer> pages = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            pages.add(MarkManager.readMark(cursor).getPage());
        }
        cursor.close();
        assertEquals(java.util.Arrays.asList(0, 1, 2), pages);

        MarkItem found = marks.findMark(bookPath, 1);
        assertEquals(1001L, found.getTime());
        assertNull(marks.findMark(bookPath, 5));

        // Marks can be removed both by the item and by its id; the page 0 mark stays for the
        // deletion check.
        marks.removeMark(found);
        assertNull(marks.findMark(bookPath, 1));
        marks.removeMarkById(marks.findMark(bookPath, 2).getId());
        assertNull(marks.findMark(bookPath, 2));
        assertNotNull(marks.findMark(bookPath, 0));

        // deleting the book drops its marks and its thumbnail folder, not another book's marks
        Pdf pdf = new Pdf(new File(bookPath), 2);
        // generate writes only page 0's thumbnail and is given no listener.
        new PageThumbLoader(book, 3).generate(pdf, book, 0, null);
        pdf.dispose();
        final File thumb = new File(AppPaths.getThumbPath(book, 0, 3));
        assertTrue(thumb.isFile());
        // Deleting the record removes this book's marks at once; removing the thumbnail folder is
        // only awaited, so it may happen later.
        assertTrue(BookDatabase.getInstance().deleteBookByPath(bookPath));
        assertNull(marks.findMark(bookPath, 0));
        assertNotNull(marks.findMark(other, 5));
        waitFor("the cache folder to go", () -> !thumb.getParentFile().exists());
        // Deleting the record never deletes the book file itself.
        assertTrue(new File(bookPath).isFile());
    }
}
