/*
 * Exercises the reader's menu actions on the shared book: sharing the shown page as a JPEG, the
 * brightness pop-up, the orientation toggle, and how Back treats an open menu. Each test opens the
 * book, waits until page 0 is drawn and past the flip guard, and then picks a menu item by id
 * through chooseFromMenu. The assertions read results from the started intents, the window
 * attributes, the stored SettingManager values and the files in the temp folder.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.pop.PopBright;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

/** Jobs 8 and 9 from the reader's menu: sharing the page as an image, brightness and orientation; Back closes the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfMenuTest extends PdfReaderCase {

    @Test
    public void theCurrentPageIsSharedAsAJpegThroughAChooser() throws Exception {
        // A stale file is put in the temp folder before opening, so the last assertion can show
        // that sharing clears the folder and does not just add beside old files.
        File old = new File(AppPaths.getTempDir(), "old.jpg");
        write(old.getPath(), "stale");
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        // Menu item 5 shares the shown page; the activity started is a chooser that wraps the
        // actual send intent.
        chooseFromMenu(activity, 5);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream Uri's path is used as a file path; the image must sit directly in
        // AppPaths.getTempDir, compared by canonical path so relative parts or links do not
        // matter.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(AppPaths.getTempDir()).getCanonicalPath(), image.getParentFile().getCanonicalPath());
        // The name is exactly five characters from lowercase hex digits and hyphens, followed by
        // .jpg.
        assertTrue(image.getName().matches("[0-9a-f-]{5}\\.jpg"));
        byte[] head = new byte[2];
        FileInputStream in = new FileInputStream(image);
        in.read(head);
        in.close();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG by its content and
        // not only by its name and MIME type.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        Bitmap shared = BitmapFactory.decodeFile(image.getPath());
        // The decoded centre pixel must be red like page 0, so the image is the shown page and not
        // a blank frame.
        assertTrue(near(shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2), COLOURS[0]));
        // the temp folder holds only the new image
        assertTrue(!old.exists());
    }

    @Test
    public void brightnessPopUpSetsTheWindowAndFollowsTheSystem() throws Exception {
        // With auto brightness off, the stored 0.5 must reach the window's screenBrightness as
        // soon as the reader opens.
        SettingManager.getInstance().getReadConfig().setAutoBrightness(false);
        SettingManager.getInstance().getReadConfig().setBrightness(0.5f);
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        pastFlipGuard();
        chooseFromMenu(activity, 2);
        assertTrue(activity.activePopup instanceof PopBright);
        assertTrue(activity.activePopup.isAttached());

        // The right seek button raises the level by some step; only the rise is asserted, not its
        // size.
        activity.activePopup.findViewById(R.id.seek_btn_r).performClick();
        float stored = SettingManager.getInstance().getReadConfig().brightness;
        assertTrue(stored > 0.5f);
        // The window takes the stored level cut to two decimals: a stored 0.567 gives (int) 56.7 =
        // 56, then 0.56.
        assertEquals((int) (stored * 100) / 100f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // following the system: its 102 of 255
        activity.activePopup.findViewById(R.id.read_bright_adjust_switch_id).performClick();
        assertTrue(SettingManager.getInstance().getReadConfig().autoBrightness);
        // The system brightness that setUp stored, 102, is mapped onto the window's 0 to 1 range:
        // 102 / 255 = 0.4.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void orientationTogglesFromTheMenuAndIsKept() throws Exception {
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        // With no stored choice, the reader opens in landscape in this setup.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        pastFlipGuard();
        // Menu item 9 toggles the orientation; the reopen below starts in portrait, which shows
        // the choice outlives the activity.
        chooseFromMenu(activity, 9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Destroyed before reopening, so the new open() can only see the choice through what was
        // stored.
        controller.pause().stop().destroy();

        activity = open(bookPath);
        shownPage(activity, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        pastFlipGuard();
        chooseFromMenu(activity, 9);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void backClosesTheOpenMenuOnceAndThenLeaves() throws Exception {
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        PagesGallery gallery = activity.gallery;
        tap(gallery, gallery.getWidth() / 2, gallery.getHeight() / 2);
        BasePop menu = activity.menuPopup;
        assertTrue(menu.isAttached());
        // The first Back is used by the open menu, which is detached while the reader keeps
        // running; only the second Back finishes the activity.
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(!menu.isAttached());
        assertTrue(!activity.isFinishing());
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
