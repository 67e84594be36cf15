/*
 * Shared base for the PDF reader tests. Before each test, setUp writes a fresh three-page book,
 * the plug-in marker files, the shelf entry and the system settings the reader reads. open starts
 * ActivityPDF and keeps its controller for tearDown and backToReader. The input helpers dispatch
 * touches and keys and then drive the main looper with frames, because the looper's clock only
 * moves when a test advances it; shownPage and waitFor block until a page is selected and drawn,
 * and near and centrePixel compare colours. Tests call pastFlipGuard between page turns because
 * the gallery's guard is timed by the wall clock.
 */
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
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookManager;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * What the PDF reader's tests share: a three-page book on the shelf with the plug-in installed, the
 * reader started as the shelf starts it (extra "FilePath", request 4), and the main looper driven.
 */
public abstract class PdfReaderCase {
    /** Page i of the test book is filled with this colour. */
    static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE };

    /**
     * Absolute path of the test book, set in setUp and used both to open the reader and to look up
     * its shelf record.
     */
    String bookPath;
    /**
     * Controller of the reader most recently started by open; tearDown destroys it if the test has
     * not already done so.
     */
    ActivityController<ActivityPDF> controller;

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted so that the AppPaths folders used below can be
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        // the reading settings as stored (this test's own), not as a test before left them
        SettingManager.getInstance().init();
        // Registers 100000 blocks, with 50000 free and 50000 available, for external storage, so
        // space checks against it find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Written anew before every test, so no test sees pages or marks left by another.
        bookPath = writePdf(new File(AppPaths.getBookDir(), "book.pdf"));
        // the plug-in as PdfPluginManager installs it, and the book on the shelf
        write(AppPaths.getPdfInstalledPath(), "so");
        write(AppPaths.getPdfVersionPath(), "{\"version\":\"1.0\"}");
        BookManager.addBook(bookPath);
        // the system settings a device has, which the reader reads and restores
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // PdfReadingTimeTest expects this 30000 ms timeout back once the reader is paused or uses
        // no timeout of its own.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    @After
    public void tearDown() {
        // A reader that a test has already destroyed is not driven through its lifecycle a second
        // time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Three pages of 200 x 300 points, each filled with its colour. */
    public static String writePdf(File file) throws Exception {
        // The book folder may not exist yet in a fresh test environment.
        file.getParentFile().mkdirs();
        PDDocument doc = new PDDocument();
        try {
            for (int colour : COLOURS) {
                // Page sizes are in points; the 180 by 280 rectangle at (10, 10) leaves a 10-point
                // white margin, so the page centre always lies inside the colour.
                PDPage page = new PDPage(new PDRectangle(200, 300));
                doc.addPage(page);
                PDPageContentStream content = new PDPageContentStream(doc, page);
                // Color's channels are 0 to 255 ints, while PDFBox takes 0 to 1 floats: RED
                // becomes (1, 0, 0).
                content.setNonStrokingColor(Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f);
                content.addRect(10, 10, 180, 280);
                content.fill();
                content.close();
            }
            doc.save(file);
        } finally {
            // The document is closed even when save throws.
            doc.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Replaces the file with the text in UTF-8 and creates missing parent folders; used for the
     * plug-in markers and for the bad PDFs.
     */
    public static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // The 20 s limit is on the wall clock; each pass advances the looper by frames(100), that
        // is 112 ms, and also sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            frames(100);
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper for ms of its clock, one frame (16 ms) at a time. The gallery's fling
     * posts itself again with no delay until its Scroller's time is up, so the clock must move
     * between its steps (idleFor would run it at one instant for ever).
     */
    static void frames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // frames(100) runs t = 0, 16, ..., 96, which is seven frames or 112 ms of looper time;
        // frames(800) is exactly 50 frames.
        for (long t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 50 tasks run per frame, so a task that keeps reposting itself cannot hold
            // the loop inside one frame.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    /**
     * The gallery ignores drags for 400 ms after a page is selected (PagesGallery.onScroll, timed
     * with System.currentTimeMillis, which the looper's clock does not move); a page turn waits
     * that long as a reader would.
     */
    static void pastFlipGuard() throws Exception {
        Thread.sleep(450);
    }

    /** A tap at (x, y) on the gallery, confirmed as a single tap once the double-tap time is over. */
    static void tap(PagesGallery gallery, float x, float y) {
        // uptimeMillis follows the looper's clock, so the event times agree with the frames run
        // afterwards.
        long now = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, short enough to count as a tap and not a long press.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(400);
    }

    /** A swipe across the gallery from fromX to toX in ten quick steps. */
    static void swipe(PagesGallery gallery, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The drag runs along the gallery's vertical middle, and its height is divided as an int
        // before conversion.
        float y = gallery.getHeight() / 2;
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i puts x at fromX + (toX - fromX) * i / 10: going from 960 to 40 moves 92
            // pixels per step.
            gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        // The up comes 110 ms after the down, at toX, and frames(800) then gives the resulting
        // fling time to settle.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, toX, y, 0));
        frames(800);
    }

    /** A tap in the middle of the page opens the reader's menu; the cell of item id is clicked. */
    static void chooseFromMenu(ActivityPDF activity, int id) {
        PagesGallery gallery = activity.gallery;
        tap(gallery, gallery.getWidth() / 2, gallery.getHeight() / 2);
        // Fails with a message here if the centre tap did not open the menu, rather than with a
        // null pointer further on.
        assertNotNull("menu", activity.menuPopup);
        View cell = findTagged(activity.menuPopup, id);
        assertNotNull("menu item " + id, cell);
        cell.performClick();
        frames(800);
    }

    /** The view under root whose tag is the menu item (or bar button, ModuleEvent) with this id. */
    static View findTagged(View root, int id) {
        // The search is depth-first and checks the view itself first; the same id is matched
        // against both MenuItem.id and ModuleEvent.type, so the first view in tree order that
        // matches either one is returned.
        if (root.getTag() instanceof MenuItem && ((MenuItem) root.getTag()).id == id
                || root.getTag() instanceof ModuleEvent && ((ModuleEvent) root.getTag()).type == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The reader comes back from the screen it started for a result: started again, handed the
     * result, resumed and shown (as the system makes a resumed activity's window visible).
     */
    void backToReader(Intent request, Intent result) {
        // The result is delivered after the restart and before the resume, the order in which the
        // reader receives it when it returns.
        controller.restart();
        shadowOf(controller.get()).receiveResult(request, 10010, result);
        controller.resume().visible();
    }

    /** A key pressed and let go, as the window hands it to the activity. */
    static void pressKey(ActivityPDF activity, int keyCode) {
        // Both the down and the up event are dispatched, so a handler acting on either one sees
        // the key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(800);
    }

    ActivityPDF open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPDF.class);
        intent.putExtra("FilePath", path);
        // setup() takes the reader through create, start, resume and visible before it is
        // returned.
        controller = Robolectric.buildActivity(ActivityPDF.class, intent).setup();
        return controller.get();
    }

    /** The page the gallery shows, once drawn. */
    static ZoomablePage shownPage(final ActivityPDF activity, final int page) throws Exception {
        waitFor("page " + page, () -> {
            // Not ready while the gallery is missing, another position is selected, or the
            // selected view is not a PageView yet.
            if (activity.gallery == null || activity.gallery.getSelectedItemPosition() != page
                    || !(activity.gallery.getSelectedView() instanceof PageView)) {
                return false;
            }
            ZoomablePage shown = ((PageView) activity.gallery.getSelectedView()).getPageView();
            // The page must also have a bitmap and be the same instance as gallery.pageView, that
            // is, the page the gallery treats as current.
            return shown != null && shown.getBitmap() != null && activity.gallery.pageView == shown;
        });
        return ((PageView) activity.gallery.getSelectedView()).getPageView();
    }

    static boolean near(int pixel, int colour) {
        // Each channel may differ by at most 39, so a scaled or blended centre such as (250, 10,
        // 5) still counts as red.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    /** The middle of the page as drawn on the screen. */
    static int centrePixel(ZoomablePage page) {
        // Draws the page through its own draw into a bitmap of the view's size, so any scaling and
        // offset apply, unlike reading getBitmap directly.
        Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(screen));
        return screen.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }
}
