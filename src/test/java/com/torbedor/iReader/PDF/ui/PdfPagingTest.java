/*
 * Checks page turning in the reader through three inputs: volume keys (with the setting on and
 * off), taps near the gallery's edges, and horizontal swipes. turnsTo is the common step: it waits
 * past the flip guard, runs one input, then blocks until the target page is selected and drawn and
 * checks its colour. Turns that are blocked at the first or last page are checked by the latest
 * toast and the gallery's selected position.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.settings.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 2: paging through a PDF by the volume keys, tap zones and swipes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfPagingTest extends PdfReaderCase {

    /** Turns by one action and checks the page then shown is drawn in its colour. */
    static void turnsTo(ActivityPDF activity, int page, Runnable action) throws Exception {
        // Waiting past the guard first keeps a recent page selection from swallowing this input;
        // shownPage then blocks until the page is selected and drawn.
        pastFlipGuard();
        action.run();
        ZoomablePage shown = shownPage(activity, page);
        assertTrue("page " + page, near(centrePixel(shown), COLOURS[page]));
    }

    @Test
    public void volumeKeysTurnPagesAndStopAtTheEnds() throws Exception {
        // Volume keys turn pages only when this setting is on; the next test checks the setting
        // off.
        SettingManager.getInstance().getReadConfig().setVolumeKey(true);
        final ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);

        // On page 0 Volume Up does not move and shows the first-page tip.
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(AppContext.getString(R.string.tip_already_first_page), ShadowToast.getTextOfLatestToast());

        turnsTo(activity, 1, () -> pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        turnsTo(activity, 2, () -> pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume Down on the last page, index 2, only shows the last-page tip and leaves the
        // selection at 2.
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(AppContext.getString(R.string.tip_already_last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.gallery.getSelectedItemPosition());
        turnsTo(activity, 1, () -> pressKey(activity, KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void volumeKeysDoNotTurnWithTheSettingOff() throws Exception {
        SettingManager.getInstance().getReadConfig().setVolumeKey(false);
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        // With the setting off the key is not used for paging, and the selection stays at 0.
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, activity.gallery.getSelectedItemPosition());
    }

    @Test
    public void tapZonesTurnPagesAndTheMiddleOpensTheMenu() throws Exception {
        final ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        final PagesGallery gallery = activity.gallery;
        final int width = gallery.getWidth();
        final int y = gallery.getHeight() / 2;

        // A tap 20 pixels from the right edge goes forward and one 20 pixels from the left goes
        // back; a back tap on page 0 only shows the tip.
        turnsTo(activity, 1, () -> tap(gallery, width - 20, y));
        turnsTo(activity, 0, () -> tap(gallery, 20, y));
        tap(gallery, 20, y);
        assertEquals(AppContext.getString(R.string.tip_already_first_page), ShadowToast.getTextOfLatestToast());

        // A tap at the centre opens the menu instead of turning a page.
        tap(gallery, width / 2, y);
        assertTrue(activity.menuPopup != null && activity.menuPopup.isAttached());
    }

    @Test
    public void swipesTurnPages() throws Exception {
        final ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        final PagesGallery gallery = activity.gallery;
        final int width = gallery.getWidth();

        // A drag from right to left goes to the next page and from left to right to the previous
        // one; each drag spans the width minus 80 pixels.
        turnsTo(activity, 1, () -> swipe(gallery, width - 40, 40));
        turnsTo(activity, 2, () -> swipe(gallery, width - 40, 40));
        turnsTo(activity, 1, () -> swipe(gallery, 40, width - 40));
    }
}
