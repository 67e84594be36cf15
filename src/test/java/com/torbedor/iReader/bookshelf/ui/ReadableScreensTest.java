/*
 * Checks that screens reached from the shelf stay readable, by drawing views into bitmaps and
 * measuring colour contrast with WCAG's luminance ratio. behind finds the colour drawn most under
 * a TextView's text area, and contrast turns two colours into a ratio from 1 to 21. assertReadable
 * requires 4.5. writing counts the pixels of a drawable that reach 4.5 against its most common
 * colour, which covers buttons drawn without text. Each test starts the shelf from ShelfTestBase
 * after setUp mounts storage and sets up a returning user, then opens menus through ShelfMenuTest
 * and launches the screens they start.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.vellelor.iReader.keyboard.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The screens reached from the shelf can be read: text against what is drawn behind it, words on buttons, tips shown whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadableScreensTest extends ShelfTestBase {
    @Before
    public void setUp() {
        mountStorage();
        returningUser();
    }

    /** The colour drawn most in the view's place on its screen, beside its pictures. */
    static int behind(TextView text) {
        View root = text.getRootView();
        // The whole root view is drawn, so the colour found is what really lies under the text,
        // parents' backgrounds included.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        // Window coordinates are used as bitmap coordinates, since the root was drawn from its own
        // origin.
        text.getLocationInWindow(at);
        Map<Integer, Integer> seen = new HashMap<Integer, Integer>();
        int most = 0, colour = 0;
        // Only the text area is sampled: compound paddings, which include any compound drawables,
        // are left out. Both ranges are clipped to the bitmap, so a view partly off screen does
        // not throw.
        for (int x = Math.max(at[0] + text.getCompoundPaddingLeft(), 0); x < Math.min(at[0] + text.getWidth() - text.getCompoundPaddingRight(), screen.getWidth()); x++) {
            for (int y = Math.max(at[1], 0); y < Math.min(at[1] + text.getHeight(), screen.getHeight()); y++) {
                int c = screen.getPixel(x, y);
                // Each colour is counted, and the first colour to reach the highest count wins
                // ties. For a 100×20 label with 1,600 white and 400 black pixels, white is
                // returned.
                int n = seen.merge(c, 1, Integer::sum);
                if (n > most) {
                    most = n;
                    colour = c;
                }
            }
        }
        // An empty sampling area returns 0, transparent black.
        return colour;
    }

    /** The contrast of two colours as WCAG counts it, 1 to 21. */
    public static double contrast(int a, int b) {
        // Color.luminance gives relative luminance from 0 to 1. Adding 0.05 to each and dividing
        // the larger by the smaller gives 1.05 / 0.05 = 21 for white on black, and 1 for equal
        // colours.
        double x = Color.luminance(a) + 0.05, y = Color.luminance(b) + 0.05;
        return Math.max(x, y) / Math.min(x, y);
    }

    /** The text reads against what is drawn behind it (WCAG's 4.5). */
    static void assertReadable(TextView text) {
        // getCurrentTextColor follows the view's state, so a disabled or pressed colour is what
        // gets measured.
        double c = contrast(text.getCurrentTextColor(), behind(text));
        assertTrue("\"" + text.getText() + "\" has a contrast of " + c, c >= 4.5);
    }

    @Test
    public void theAboutDialogsTextIsReadable() {
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 8);
        Dialog about = ShadowDialog.getLatestDialog();
        // The slogan, about-us and contact texts of the dialog that menu item 8 opens.
        for (int id : new int[] { R.id.slogan, R.id.about_us, R.id.contact_us }) {
            assertReadable((TextView) about.findViewById(id));
        }
    }

    @Test
    public void theSettingsAndSkinTitlesAreReadable() {
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 4);
        // Menu item 4 starts the settings screen, which is launched from its captured intent.
        Activity settings = launch(shadowOf(shelf).getNextStartedActivity());
        assertReadable((TextView) settings.findViewById(R.id.public_top_text_Id));
        settings.findViewById(R.id.setting_soft_skin_curr).performClick();
        Activity skin = launch(shadowOf(settings).getNextStartedActivity());
        GridView grid = (GridView) skin.findViewById(R.id.skin_grid_id);
        // The first skin is picked through a cell built from the adapter, then the title is
        // checked after the screen has idled.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle(100);
        assertReadable((TextView) skin.findViewById(R.id.public_top_text_Id));
    }

    private static TextView module(Activity screen, int barId, int type) {
        // Finds the view under the bar whose ModuleEvent tag has the given type.
        return (TextView) ShelfMenuTest.withTag(screen.findViewById(barId), ModuleEvent.class, t -> ((ModuleEvent) t).type == type);
    }

    @Test
    public void theImportListsBarsAreReadableAndADisabledButtonStandsApart() throws Exception {
        ActivityBookShelf shelf = startShelf();
        // A local book file gives the import list entries; the wait below needs more than two
        // rows.
        Files.write(new File(AppPaths.getLocalBookDir(), "a.txt").toPath(), new byte[10]);
        ShelfMenuTest.menu(shelf, 1);
        Activity local = launch(shadowOf(shelf).getNextStartedActivity());
        until(() -> ((ListView) local.findViewById(R.id.file_browser_list_id)).getAdapter().getCount() > 2);
        // With nothing selected, delete (type 1) is disabled, and its background is kept for the
        // comparison at the end.
        TextView delete = module(local, R.id.pop_base, 1);
        assertReadable(delete);
        int disabled = behind(delete);
        // select all: delete and add are enabled
        module(local, R.id.pop_base, 3).performClick();
        idle(100);
        // With all selected, delete, select-all (type 3) and add-to-shelf (type 4, in the
        // add2bookshelf bar) must all read.
        for (TextView button : new TextView[] { delete, module(local, R.id.pop_base, 3), module(local, R.id.add2bookshelf, 4) }) {
            assertReadable(button);
        }
        // The disabled background must differ from the enabled one by a contrast of at least 1.5,
        // so the state change can be seen.
        assertTrue(contrast(disabled, behind(delete)) >= 1.5);
    }

    @Test
    public void eachShareTargetShowsItsMarkWithAWordBeside() {
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 7);
        Dialog share = ShadowDialog.getLatestDialog();
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        // Each share target is a CompoundButton_EX whose left compound drawable holds both its
        // mark and its word.
        for (CompoundButton_EX target : ShelfMenuTest.find(share.getWindow().getDecorView(), CompoundButton_EX.class)) {
            Bitmap art = ((BitmapDrawable) target.getCompoundDrawables()[0]).getBitmap();
            int row = behind(target), written = 0;
            // The scan skips a square as wide as the art is tall at its left, where the mark sits;
            // for example, 40×160 art is scanned from x = 40 to 159.
            for (int x = art.getHeight(); x < art.getWidth(); x++) {
                for (int y = 0; y < art.getHeight(); y++) {
                    // Only opaque pixels that reach 4.5 against the row's background count as
                    // writing, and more than 50 are required.
                    if (Color.alpha(art.getPixel(x, y)) == 255 && contrast(art.getPixel(x, y), row) >= 4.5) {
                        written++;
                    }
                }
            }
            assertTrue(written > 50);
            // The centre pixel of that left square must differ between targets, so three targets
            // give three distinct colours.
            assertTrue(seen.add(art.getPixel(art.getHeight() / 2, art.getHeight() / 2)));
        }
        assertEquals(3, seen.size());
    }

    /** The pixels of the art that read (WCAG's 4.5) against the colour it shows most: its writing. */
    static int writing(android.graphics.drawable.Drawable art) {
        // The drawable is drawn at its intrinsic size, so it needs one; a size of -1 makes
        // createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(art.getIntrinsicWidth(), art.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        art.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        art.draw(new Canvas(drawn));
        Map<Integer, Integer> seen = new HashMap<Integer, Integer>();
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                seen.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        // The most common colour is taken as the ground, and it never counts itself because its
        // contrast with itself is 1. For example, 300 white pixels on a blue that fills 700 of
        // 1000 give 300 if white on that blue reaches 4.5.
        int most = java.util.Collections.max(seen.entrySet(), Map.Entry.comparingByValue()).getKey(), written = 0;
        for (Map.Entry<Integer, Integer> colour : seen.entrySet()) {
            written += contrast(colour.getKey(), most) >= 4.5 ? colour.getValue() : 0;
        }
        return written;
    }

    @Test
    public void eachButtonOfOurArtWithNoTextShowsItsWord() throws Exception {
        ActivityBookShelf shelf = startShelf();
        // Starts with the shelf's two head buttons.
        java.util.List<View> buttons = new java.util.ArrayList<View>(java.util.Arrays.asList(shelf.headLeftView, shelf.headRightView));
        ShelfMenuTest.menu(shelf, 3);
        // Menu item 3 opens the feedback dialog, and its right title button is added.
        buttons.add(shown(com.torbedor.iReader.ui.extension.alert.FeedbackDialog.class).findViewById(R.id.public_top_btn_r));
        // settings, local import, plug-ins, picture browser, the rest reminder: their words, and their title bars' buttons
        ShelfMenuTest.menu(shelf, 4);
        ShelfMenuTest.menu(shelf, 1);
        java.util.List<android.content.Intent> screens = new java.util.ArrayList<android.content.Intent>();
        // Menu items 4 and 1 each started a screen; every queued intent is drained into the list.
        for (android.content.Intent next; (next = shadowOf(shelf).getNextStartedActivity()) != null;) {
            screens.add(next);
        }
        // Three more screens are started directly by class.
        for (Class<?> screen : new Class<?>[] { com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin.class,
                com.torbedor.iReader.local.ui.ActivityLocalImage.class, com.torbedor.iReader.read.ui.Activity_RestMinder.class }) {
            screens.add(new android.content.Intent(shelf, screen));
        }
        for (android.content.Intent screen : screens) {
            Activity shown = launch(screen);
            allReadable(shown);
            // Any visible left or right title button and yes button on each screen is collected.
            for (int id : new int[] { R.id.public_top_btn_l, R.id.public_top_btn_r, R.id.yes_btn_id }) {
                if (shown.findViewById(id) != null && shown.findViewById(id).getVisibility() == View.VISIBLE) {
                    buttons.add(shown.findViewById(id));
                }
            }
        }
        // the reading menu's head, then the font pop-up's smaller and bigger
        File book = new File(AppPaths.getLocalBookDir(), "b.txt");
        Files.write(book.toPath(), "第1章\n月光照在河面上。\n".getBytes("UTF-8"));
        // A one-chapter text book opens in ReadingScreen, and a touch on its decor view brings up
        // the reading menu.
        Activity reading = new com.torbedor.iReader.read.ui.ReadingScreen(book).activity;
        touch(reading, reading.getWindow().getDecorView());
        for (int id : new int[] { R.id.read_back, R.id.add_mark_id, R.id.menu_head_item_search }) {
            buttons.add(reading.findViewById(id));
        }
        // The menu item with id 1 opens the font pop-up, whose ImageViews are the smaller and
        // bigger buttons.
        ShelfMenuTest.withTag(reading.getWindow().getDecorView(), com.torbedor.iReader.ui.extension.pop.gallery.MenuItem.class,
                t -> ((com.torbedor.iReader.ui.extension.pop.gallery.MenuItem) t).id == 1).performClick();
        idle(1000);
        buttons.addAll(ShelfMenuTest.find(reading.findViewById(R.id.font_size_id), android.widget.ImageView.class));
        java.util.List<android.graphics.drawable.Drawable> arts = new java.util.ArrayList<android.graphics.drawable.Drawable>();
        // Every collected button must be an ImageView; a view of another kind fails the cast.
        for (View button : buttons) {
            arts.add(((android.widget.ImageView) button).getDrawable());
        }
        // the PDF reader's brush bar (the brush in the eraser's place once erasing), its thicknesses, its zoom; the message page's close
        java.util.List<Integer> ids = new java.util.ArrayList<Integer>(java.util.Arrays.asList(R.drawable.brush_annotation, R.drawable.brush_annotation_size_1,
                R.drawable.brush_annotation_size_2, R.drawable.brush_annotation_size_3, R.drawable.brush_annotation_size_4,
                R.drawable.brush_annotation_size_5, R.drawable.pdf_zoom_out, R.drawable.pdf_zoom_in, R.drawable.html_home));
        // Each brush bar item adds its drawable resource as well.
        for (Object item : com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory.createPdfBrushBar()) {
            ids.add(((ModuleEvent) item).drawableRes);
        }
        for (int id : ids) {
            arts.add(shelf.getResources().getDrawable(id));
        }
        // 28 drawables in all, so any change to these screens' buttons changes this count.
        assertEquals(28, arts.size());
        for (int i = 0; i < arts.size(); i++) {
            // More than 25 readable pixels count as a word drawn on the button.
            assertTrue("button " + i + " shows no word", writing(arts.get(i)) > 25);
        }
    }

    @Test
    public void theEditBarsDeleteButtonSaysDelete() throws Exception {
        String book = addBook("Edit.txt", 1, "x");
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 9);
        ShelfBookTest.cover(shelf, book).performClick();
        // The edit bar's delete (type 1) counts the one selected book.
        TextView delete = (TextView) ShelfMenuTest.withTag(shelf.editPop, ModuleEvent.class, t -> ((ModuleEvent) t).type == 1);
        assertEquals("删除(1)", delete.getText().toString());
        assertTrue(delete.isEnabled());
        assertReadable(delete);
    }

    /** Each word the screen shows reads against what is drawn behind it. */
    static void allReadable(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Only shown, non-empty words under the content view are checked, and only those whose
        // left edge lies inside the root and whose top lies above its bottom.
        for (TextView text : ShelfMenuTest.find(screen.findViewById(android.R.id.content), TextView.class)) {
            int[] at = new int[2];
            text.getLocationInWindow(at);
            if (text.isShown() && text.length() > 0 && at[0] >= 0 && at[0] < root.getWidth() && at[1] < root.getHeight()) {
                assertReadable(text);
            }
        }
    }

    @Test
    public void theSettingsTabsAndThePlugInScreenAreReadable() {
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 4);
        Activity settings = launch(shadowOf(shelf).getNextStartedActivity());
        allReadable(settings);
        ((android.view.ViewGroup) ((android.view.ViewGroup) settings.findViewById(R.id.setting_tab)).getChildAt(0)).getChildAt(2).performClick();
        // The third child of the first tab group switches tabs, and frames run before the second
        // check.
        frames(settings, 1000);
        allReadable(settings);
        allReadable(launch(new android.content.Intent(shelf, com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin.class)));
    }

    @Test
    public void thePictureBrowsersApplyButtonReadsAppliedOrNot() throws Exception {
        String book = addBook("Cover.txt", 1, "x");
        // A file in the local cover folder gives the picture browser a picture row.
        Files.write(new File(AppPaths.getLocalCoverDir(), "face.png").toPath(), new byte[64]);
        ActivityBookShelf shelf = startShelf();
        // Long-pressing the cover opens a dialog, and its button 1 starts the picture browser.
        ShelfBookTest.cover(shelf, book).performLongClick();
        idle(100);
        ShelfStartTest.clickButton(ShadowDialog.getLatestDialog(), 1);
        Activity browser = launch(shadowOf(shelf).getNextStartedActivity());
        ListView list = (ListView) browser.findViewById(R.id.file_browser_list_id);
        // The browser is expected to list two rows.
        until(() -> list.getChildCount() == 2);
        TextView apply = (TextView) list.getChildAt(1).findViewById(R.id.defualt_compoundButton);
        assertReadable(apply);
        int before = behind(apply);
        apply.performClick();
        idle(100);
        apply = (TextView) list.getChildAt(1).findViewById(R.id.defualt_compoundButton);
        // Once applied, the button reads "已应用", still reads against its background, and that
        // background moves by a contrast of at least 1.5.
        assertEquals("已应用", apply.getText().toString());
        assertReadable(apply);
        assertTrue(contrast(before, behind(apply)) >= 1.5);
    }

    @Test
    public void theChmAndPdfContentsAreReadable() throws Exception {
        String chm = addBook("Help.chm", 3, ""), pdf = addBook("P.pdf", 12, "");
        Files.copy(getClass().getResourceAsStream("/chm/book.chm"), new File(chm).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        com.torbedor.iReader.PDF.ui.PdfReaderCase.writePdf(new File(pdf));
        // The PDF plug-in is made to count as installed by writing its installed path and a
        // version file.
        com.torbedor.iReader.PDF.ui.PdfReaderCase.write(AppPaths.getPdfInstalledPath(), "so");
        com.torbedor.iReader.PDF.ui.PdfReaderCase.write(AppPaths.getPdfVersionPath(), "{\"version\":\"1.0\"}");
        ActivityBookShelf shelf = startShelf();
        Activity reader = launch(ShelfBookTest.tap(shelf, chm));
        android.webkit.WebView page = ShelfMenuTest.find(reader.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
        // The CHM page counts as loaded once its WebView has a last loaded URL.
        until(() -> shadowOf(page).getLastLoadedUrl() != null);
        // Menu item 5 shows the CHM contents; the second tab of aliquot_ex then switches to an
        // empty list, whose message must read too.
        ShelfMenuTest.menu(reader, 5);
        ListView rows = (ListView) reader.findViewById(R.id.list_id);
        assertReadable((TextView) reader.findViewById(R.id.read_curr_book_type));
        assertReadable((TextView) rows.getChildAt(0).findViewById(R.id.item_content_id));
        ShelfMenuTest.find(reader.findViewById(R.id.aliquot_ex), TextView.class).get(1).performClick();
        idle(100);
        assertReadable((TextView) reader.findViewById(R.id.list_null_show_content_id));
        shelf.onActivityResult(4, 0, null);
        Activity pdfReader = launch(ShelfBookTest.tap(shelf, pdf));
        // the document opens off the main thread: the menu waits for its page
        until(() -> ShelfMenuTest.find(pdfReader.getWindow().getDecorView(), com.torbedor.iReader.PDF.ui.PagesGallery.class).stream()
                .anyMatch(g -> g.getSelectedView() != null));
        // Menu item 1 of the PDF reader starts its contents for a result, and that screen is
        // launched from the intent.
        ShelfMenuTest.menu(pdfReader, 1);
        Activity contents = launch(shadowOf(pdfReader).getNextStartedActivityForResult().intent);
        allReadable(contents);
    }
}
