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
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        Map<Integer, Integer> seen = new HashMap<Integer, Integer>();
        int most = 0, colour = 0;
        for (int x = Math.max(at[0] + text.getCompoundPaddingLeft(), 0); x < Math.min(at[0] + text.getWidth() - text.getCompoundPaddingRight(), screen.getWidth()); x++) {
            for (int y = Math.max(at[1], 0); y < Math.min(at[1] + text.getHeight(), screen.getHeight()); y++) {
                int c = screen.getPixel(x, y);
                int n = seen.merge(c, 1, Integer::sum);
                if (n > most) {
                    most = n;
                    colour = c;
                }
            }
        }
        return colour;
    }

    /** The contrast of two colours as WCAG counts it, 1 to 21. */
    public static double contrast(int a, int b) {
        double x = Color.luminance(a) + 0.05, y = Color.luminance(b) + 0.05;
        return Math.max(x, y) / Math.min(x, y);
    }

    /** The text reads against what is drawn behind it (WCAG's 4.5). */
    static void assertReadable(TextView text) {
        double c = contrast(text.getCurrentTextColor(), behind(text));
        assertTrue("\"" + text.getText() + "\" has a contrast of " + c, c >= 4.5);
    }

    @Test
    public void theAboutDialogsTextIsReadable() {
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 8);
        Dialog about = ShadowDialog.getLatestDialog();
        for (int id : new int[] { R.id.slogan, R.id.about_us, R.id.contact_us }) {
            assertReadable((TextView) about.findViewById(id));
        }
    }

    @Test
    public void theSettingsAndSkinTitlesAreReadable() {
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 4);
        Activity settings = launch(shadowOf(shelf).getNextStartedActivity());
        assertReadable((TextView) settings.findViewById(R.id.public_top_text_Id));
        settings.findViewById(R.id.setting_soft_skin_curr).performClick();
        Activity skin = launch(shadowOf(settings).getNextStartedActivity());
        GridView grid = (GridView) skin.findViewById(R.id.skin_grid_id);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle(100);
        assertReadable((TextView) skin.findViewById(R.id.public_top_text_Id));
    }

    private static TextView module(Activity screen, int barId, int type) {
        return (TextView) ShelfMenuTest.withTag(screen.findViewById(barId), ModuleEvent.class, t -> ((ModuleEvent) t).type == type);
    }

    @Test
    public void theImportListsBarsAreReadableAndADisabledButtonStandsApart() throws Exception {
        ActivityBookShelf shelf = startShelf();
        Files.write(new File(AppPaths.getLocalBookDir(), "a.txt").toPath(), new byte[10]);
        ShelfMenuTest.menu(shelf, 1);
        Activity local = launch(shadowOf(shelf).getNextStartedActivity());
        until(() -> ((ListView) local.findViewById(R.id.file_browser_list_id)).getAdapter().getCount() > 2);
        TextView delete = module(local, R.id.pop_base, 1);
        assertReadable(delete);
        int disabled = behind(delete);
        // select all: delete and add are enabled
        module(local, R.id.pop_base, 3).performClick();
        idle(100);
        for (TextView button : new TextView[] { delete, module(local, R.id.pop_base, 3), module(local, R.id.add2bookshelf, 4) }) {
            assertReadable(button);
        }
        assertTrue(contrast(disabled, behind(delete)) >= 1.5);
    }

    @Test
    public void eachShareTargetShowsItsMarkWithAWordBeside() {
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 7);
        Dialog share = ShadowDialog.getLatestDialog();
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        for (CompoundButton_EX target : ShelfMenuTest.find(share.getWindow().getDecorView(), CompoundButton_EX.class)) {
            Bitmap art = ((BitmapDrawable) target.getCompoundDrawables()[0]).getBitmap();
            int row = behind(target), written = 0;
            for (int x = art.getHeight(); x < art.getWidth(); x++) {
                for (int y = 0; y < art.getHeight(); y++) {
                    if (Color.alpha(art.getPixel(x, y)) == 255 && contrast(art.getPixel(x, y), row) >= 4.5) {
                        written++;
                    }
                }
            }
            assertTrue(written > 50);
            assertTrue(seen.add(art.getPixel(art.getHeight() / 2, art.getHeight() / 2)));
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void theEditBarsDeleteButtonSaysDelete() throws Exception {
        String book = addBook("Edit.txt", 1, "x");
        ActivityBookShelf shelf = startShelf();
        ShelfMenuTest.menu(shelf, 9);
        ShelfBookTest.cover(shelf, book).performClick();
        TextView delete = (TextView) ShelfMenuTest.withTag(shelf.editPop, ModuleEvent.class, t -> ((ModuleEvent) t).type == 1);
        assertEquals("删除(1)", delete.getText().toString());
        assertTrue(delete.isEnabled());
        assertReadable(delete);
    }

    /** Each word the screen shows reads against what is drawn behind it. */
    static void allReadable(Activity screen) {
        View root = screen.getWindow().getDecorView();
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
        frames(settings, 1000);
        allReadable(settings);
        allReadable(launch(new android.content.Intent(shelf, com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin.class)));
    }

    @Test
    public void thePictureBrowsersApplyButtonReadsAppliedOrNot() throws Exception {
        String book = addBook("Cover.txt", 1, "x");
        Files.write(new File(AppPaths.getLocalCoverDir(), "face.png").toPath(), new byte[64]);
        ActivityBookShelf shelf = startShelf();
        ShelfBookTest.cover(shelf, book).performLongClick();
        idle(100);
        ShelfStartTest.clickButton(ShadowDialog.getLatestDialog(), 1);
        Activity browser = launch(shadowOf(shelf).getNextStartedActivity());
        ListView list = (ListView) browser.findViewById(R.id.file_browser_list_id);
        until(() -> list.getChildCount() == 2);
        TextView apply = (TextView) list.getChildAt(1).findViewById(R.id.defualt_compoundButton);
        assertReadable(apply);
        int before = behind(apply);
        apply.performClick();
        idle(100);
        apply = (TextView) list.getChildAt(1).findViewById(R.id.defualt_compoundButton);
        assertEquals("已应用", apply.getText().toString());
        assertReadable(apply);
        assertTrue(contrast(before, behind(apply)) >= 1.5);
    }

    @Test
    public void theChmAndPdfContentsAreReadable() throws Exception {
        String chm = addBook("Help.chm", 3, ""), pdf = addBook("P.pdf", 12, "");
        Files.copy(getClass().getResourceAsStream("/chm/book.chm"), new File(chm).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        com.torbedor.iReader.PDF.ui.PdfReaderCase.writePdf(new File(pdf));
        com.torbedor.iReader.PDF.ui.PdfReaderCase.write(AppPaths.getPdfInstalledPath(), "so");
        com.torbedor.iReader.PDF.ui.PdfReaderCase.write(AppPaths.getPdfVersionPath(), "{\"version\":\"1.0\"}");
        ActivityBookShelf shelf = startShelf();
        Activity reader = launch(ShelfBookTest.tap(shelf, chm));
        android.webkit.WebView page = ShelfMenuTest.find(reader.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
        until(() -> shadowOf(page).getLastLoadedUrl() != null);
        ShelfMenuTest.menu(reader, 5);
        ListView rows = (ListView) reader.findViewById(R.id.list_id);
        assertReadable((TextView) reader.findViewById(R.id.read_curr_book_type));
        assertReadable((TextView) rows.getChildAt(0).findViewById(R.id.item_content_id));
        ShelfMenuTest.find(reader.findViewById(R.id.aliquot_ex), TextView.class).get(1).performClick();
        idle(100);
        assertReadable((TextView) reader.findViewById(R.id.list_null_show_content_id));
        shelf.onActivityResult(4, 0, null);
        Activity pdfReader = launch(ShelfBookTest.tap(shelf, pdf));
        ShelfMenuTest.menu(pdfReader, 1);
        Activity contents = launch(shadowOf(pdfReader).getNextStartedActivityForResult().intent);
        allReadable(contents);
    }
}
