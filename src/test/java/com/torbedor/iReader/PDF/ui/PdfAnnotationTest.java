/*
 * A Robolectric test with native graphics of hand annotation on a PDF page, using the reader
 * helpers of PdfReaderCase. It opens the book, opens the annotation panel from the menu, and picks
 * a pen colour and thickness from tool views found by their tags. It then draws a horizontal
 * stroke, erases part of it with a vertical stroke, and quits the panel to save. It checks the
 * saved file, the stored pen settings and screen pixels, both right away and after the activity is
 * destroyed and reopened.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 7: a page annotated by hand, with a colour and a thickness, partly erased, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfAnnotationTest extends PdfReaderCase {

    /**
     * The gesture is one DOWN, ten evenly spaced MOVEs and one UP 120 ms later; a 120-pixel line
     * gives a move every 12 pixels. Event times rise steadily, as real touches do.
     */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The colour at (x, y) of the page view as it is drawn on the screen. */
    static int screenPixel(ZoomablePage page, int x, int y) {
        // The view is drawn into an offscreen bitmap, so the result shows everything page.draw
        // paints, the page and its annotation alike.
        Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(screen));
        return screen.getPixel(x, y);
    }

    @Test
    public void aDrawingInColourAndThicknessIsErasedInPartSavedAndShownAgain() throws Exception {
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        chooseFromMenu(activity, 4);
        AnnotationPanel panel = activity.annotationView;
        assertTrue(panel != null && panel.getParent() != null);
        DrawView draw = panel.getDrawView();

        // In the module bar tag 2 opens the colours, 3 the thicknesses and 1 the eraser; each tool
        // view is tagged with its value, so findViewWithTag matches an Integer or Float by equals.
        findTagged(panel.moduleBar, 2).performClick();
        panel.toolArea.findViewWithTag(Integer.valueOf(0xff0000ff)).performClick();
        assertEquals(0xff0000ff, draw.penColor);
        frames(500);
        findTagged(panel.moduleBar, 3).performClick();
        panel.toolArea.findViewWithTag(Float.valueOf(DrawView.thicknesses[0])).performClick();
        assertEquals(DrawView.thicknesses[0], draw.penThickness, 0f);
        frames(500);

        // Stroke points are in the draw view's own coordinates.
        int cx = draw.getWidth() / 2;
        int cy = draw.getHeight() / 2;
        stroke(draw, cx - 60, cy, cx + 60, cy);
        // the eraser across the line's right part
        findTagged(panel.moduleBar, 1).performClick();
        frames(100);
        // The eraser crosses the line at cx + 40 from 30 above it to 30 below it, so the part at
        // cx - 20 stays drawn.
        stroke(draw, cx + 40, cy - 30, cx + 40, cy + 30);

        // The draw view's window position is taken before quitting, because quitting removes the
        // panel and clears annotationView.
        int[] at = new int[2];
        draw.getLocationInWindow(at);
        panel.findViewById(R.id.panel_quit).performClick();
        frames(200);
        assertEquals(AppContext.getString(R.string.save_anno_success), ShadowToast.getTextOfLatestToast());
        assertNull(activity.annotationView);
        // The file name covers the book, page 0 and its 3 pages.
        File saved = new File(AppPaths.getAnnoPath(activity.book, 0, 3));
        assertTrue(saved.isFile());
        // The pen colour and thickness are kept in preferences for later sessions.
        assertEquals(0xff0000ff, PreferenceStore.getInstance().getInt("drawing_anno_pencolor", 0));
        assertEquals(DrawView.thicknesses[0], PreferenceStore.getInstance().getFloat("drawing_anno_stroke", 0), 0f);

        // over the red page: blue where drawn, red where erased, kept after reopening
        ZoomablePage page = shownPage(activity, 0);
        int[] pageAt = new int[2];
        page.getLocationInWindow(pageAt);
        // A point moves from draw-view to page-view coordinates through the window: (cx, cy) plus
        // the draw view's window offset, minus the page's window offset.
        int px = cx + at[0] - pageAt[0];
        int py = cy + at[1] - pageAt[1];
        assertTrue(near(screenPixel(page, px - 20, py), Color.BLUE));
        // At the erased point the page's own box colour shows through again.
        assertTrue(near(screenPixel(page, px + 40, py), COLOURS[0]));
        // The activity is destroyed so that reopening must load the annotation from its file.
        controller.pause().stop().destroy();

        activity = open(bookPath);
        page = shownPage(activity, 0);
        assertTrue(near(screenPixel(page, px - 20, py), Color.BLUE));
        assertTrue(near(screenPixel(page, px + 40, py), COLOURS[0]));
        // 30 pixels below the line stays free of blue: the stroke is thinner than that, and the
        // vertical erasure there shows no colour either.
        assertFalse(near(screenPixel(page, px - 20, py + 30), Color.BLUE));
    }
}
