/*
 * Checks page zoom in the PDF reader, both by double tap on the gallery and by the zoom pop-up
 * from menu item 3. doubleTap feeds two synthetic taps to the gallery, then runs frames so the
 * zoom settles before the scale is read. Each test compares ZoomablePage's scale with its min,
 * double-tap and max scales. It also checks the re-rendered bitmap's width against the width at
 * the fitted scale.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.extension.pop.PopZoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 3: zooming a page in and out by double tap and by the zoom pop-up, within its scales. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfZoomTest extends PdfReaderCase {

    static void doubleTap(PagesGallery gallery, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Two down/up pairs at one point: each press lasts 40 ms, and the second starts 120 ms
        // after the first, so the gallery sees a double tap.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now + 120, now + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now + 120, now + 160, MotionEvent.ACTION_UP, x, y, 0));
        // Frames are run here so the zoom has finished before the caller reads the scale.
        frames(800);
    }

    @Test
    public void doubleTapZoomsInAndBackOut() throws Exception {
        ActivityPDF activity = open(bookPath);
        ZoomablePage page = shownPage(activity, 0);
        // The page bitmap's width at the fitted scale, which is the baseline for the re-rendered
        // width.
        int fitted = page.getBitmap().getWidth();
        pastFlipGuard();

        doubleTap(activity.gallery, page.getWidth() / 2, page.getHeight() / 2);
        // The first double tap goes straight to the page's double-tap scale.
        assertEquals(page.getDoubleTapScale(), page.getScale(), 0.01f);
        // drawn again at the new scale
        assertEquals(fitted * 2, page.getRenderedBitmap().getWidth(), 2);
        assertTrue(near(centrePixel(page), COLOURS[0]));

        Thread.sleep(550);
        doubleTap(activity.gallery, page.getWidth() / 2, page.getHeight() / 2);
        // The second double tap returns to the minimum scale without turning the page, so the
        // selection stays 0.
        assertEquals(page.getMinScale(), page.getScale(), 0.01f);
        assertEquals(0, activity.gallery.getSelectedItemPosition());
    }

    @Test
    public void zoomPopUpStepsByHalfWithinMinAndMax() throws Exception {
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        chooseFromMenu(activity, 3);
        assertTrue(activity.activePopup instanceof PopZoom);
        ZoomablePage page = ((PageView) activity.gallery.getSelectedView()).getPageView();
        ViewGroup buttons = (ViewGroup) activity.activePopup.findViewById(R.id.zoom_adjust_id);
        // The zoom buttons are found by tag, 1 for zoom in and -1 for zoom out, in the row that
        // holds the tag-1 button.
        ViewGroup row = (ViewGroup) buttons.findViewWithTag(1).getParent();
        int fitted = page.getBitmap().getWidth();

        // Each zoom-in click adds 0.5, and the loop expects the first click to reach 1.5, then 2.0
        // and so on up to the max scale.
        for (float scale = 1.5f; scale <= page.getMaxScale(); scale += 0.5f) {
            // Every click is spaced by a sleep and followed by frames before its scale is read.
            Thread.sleep(350);
            row.findViewWithTag(1).performClick();
            frames(700);
            assertEquals(scale, page.getScale(), 0.01f);
        }
        // At max scale the page is rendered again at the fitted width times the max scale,
        // rounded, within 2 px; for example, 500 px at max 3.0 gives 1500.
        assertEquals(Math.round(fitted * page.getMaxScale()), page.getRenderedBitmap().getWidth(), 2);
        Thread.sleep(350);
        // One click past the max leaves the scale at the max and shows the tanks_tip_zoomout text
        // as a toast.
        row.findViewWithTag(1).performClick();
        assertEquals(page.getMaxScale(), page.getScale(), 0.01f);
        assertEquals(AppContext.getString(R.string.tanks_tip_zoomout), ShadowToast.getTextOfLatestToast());

        // Zoom-out clicks step down by 0.5, from one step below the max to the min.
        for (float scale = page.getMaxScale() - 0.5f; scale >= page.getMinScale(); scale -= 0.5f) {
            Thread.sleep(350);
            row.findViewWithTag(-1).performClick();
            frames(700);
            assertEquals(scale, page.getScale(), 0.01f);
        }
        Thread.sleep(350);
        // One click past the min leaves the scale at the min and shows the tanks_tip_zoomin toast.
        row.findViewWithTag(-1).performClick();
        assertEquals(page.getMinScale(), page.getScale(), 0.01f);
        assertEquals(AppContext.getString(R.string.tanks_tip_zoomin), ShadowToast.getTextOfLatestToast());
    }
}
