/*
 * Tests the program's start from the splash on: the books the shelf lists, a file handed in by
 * another app, the first-run guide and terms, the launcher shortcut and the exit dialog. Setup
 * only mounts storage. Each test then picks its user state: none for a first run, guideSeen for
 * terms still pending, or returningUser. booksShown, pathsShown, pressKey and clickButton are
 * static so the other shelf test classes can use them.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.manager.BookCoverItem;
import com.torbedor.iReader.bookshelf.model.BookItem;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.animation.ScrollerFullScreenHorizontal;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start of the program: splash, shelf, first-run guide and terms, shortcut, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfStartTest extends ShelfTestBase {
    @Before
    public void setUp() {
        mountStorage();
    }

    /**
     * Walks the rows of bookListView, skipping the header and any child that is not a ViewGroup.
     * It collects the BookItem tag of each visible BookCoverItem, so hidden cover slots are not
     * counted.
     */
    static List<BookItem> booksShown(ActivityBookShelf shelf) {
        List<BookItem> books = new ArrayList<BookItem>();
        ViewGroup list = shelf.bookListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!(row instanceof ViewGroup) || row == shelf.headerView) {
                continue;
            }
            for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                View cover = ((ViewGroup) row).getChildAt(j);
                if (cover instanceof BookCoverItem && cover.getVisibility() == View.VISIBLE) {
                    books.add((BookItem) cover.getTag());
                }
            }
        }
        return books;
    }

    static List<String> pathsShown(ActivityBookShelf shelf) {
        List<String> paths = new ArrayList<String>();
        for (BookItem book : booksShown(shelf)) {
            paths.add(book.filePath);
        }
        return paths;
    }

    @Test
    public void theSplashStartsTheShelfWithTheBundledAndTheUsersBooks() throws Exception {
        returningUser();
        String mine = addBook("Mine.txt", 1, "Chapter 1\nHello");
        ActivityBookShelf shelf = startShelf();
        assertTrue(pathsShown(shelf).contains(mine));
        // The shelf also lists Guide.txt from the book folder next to the user's own book.
        assertTrue(pathsShown(shelf).contains(AppPaths.getBookDir() + "Guide.txt"));
        assertEquals(View.GONE, shelf.findViewById(com.vellelor.iReader.keyboard.R.id.bookshelf_container).getVisibility());
    }

    @Test
    public void aFileGivenAtStartOpensInItsReader() throws Exception {
        returningUser();
        String mine = addBook("Given.txt", 1, "Chapter 1\nHello");
        // a file of another app's: not on the shelf until it is read, then by its file's name
        BookDatabase.getInstance().deleteBookByPath(mine);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new java.io.File(mine)));
        ActivityBookShelf shelf = (ActivityBookShelf) startApp(view);
        // The shelf hands the file to the TXT reader through the "FilePath" extra.
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        assertEquals(mine, reader.getStringExtra("FilePath"));
        launch(reader);
        // The name recorded is the file's name without its extension.
        assertEquals("Given", BookDatabase.getInstance().getBookByPath(mine).name);
    }

    @Test
    public void aGivenFileThatIsGoneClosesTheShelf() {
        returningUser();
        ActivityBookShelf shelf = (ActivityBookShelf) startApp(
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new java.io.File(AppPaths.getRootDir() + "none.txt"))));
        // A handed-in file that does not exist makes the shelf finish.
        assertTrue(shelf.isFinishing());
    }

    static void pressKey(ActivityBookShelf shelf, int key) {
        // Calls onKeyDown directly. frames then draws the screen for 1 s of looper time, so the
        // guide's scroll can finish.
        shelf.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        frames(shelf, 1000);
    }

    @Test
    public void theFirstRunGuideIsPagedThroughAndTheTermsAccepted() {
        ActivityBookShelf shelf = startShelf();
        // With no stored state this is a first run, so the guide is shown.
        assertEquals(View.VISIBLE, shelf.guideLayout.getVisibility());
        ScrollerFullScreenHorizontal pages = (ScrollerFullScreenHorizontal) shelf.guideLayout.findViewById(com.vellelor.iReader.keyboard.R.id.h_scroller);
        // The dots are the guide's second child, and the enabled dot marks the current page.
        LinearLayout dots = (LinearLayout) shelf.guideLayout.getChildAt(1);
        assertTrue(dots.getChildAt(0).isEnabled());
        pressKey(shelf, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pages.getCurrentPage());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        pressKey(shelf, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The terms dialog does not appear while the guide still has pages.
        assertNull(ShadowDialog.getLatestDialog());
        // past the last page the guide goes and the terms come
        pressKey(shelf, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(1000);
        assertEquals(View.GONE, shelf.guideLayout.getVisibility());
        // Leaving the guide stores the same version value that guideSeen writes.
        assertEquals("6300", PreferenceStore.getInstance().getString("iReader_version", ""));
        AlertDialog2 terms = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // Button 0 accepts the terms and sets lealterms.
        clickButton(terms, 0);
        assertTrue(PreferenceStore.getInstance().getBoolean("lealterms", false));
        assertFalse(shelf.isFinishing());
    }

    /** Clicks button index of a dialog's button group. */
    static void clickButton(android.app.Dialog dialog, int index) {
        // The buttons are the children of the group's first child, and index picks one of them.
        // The 100 ms idle lets the click's handlers run.
        ViewGroup group = (ViewGroup) dialog.findViewById(com.vellelor.iReader.keyboard.R.id.alert_group_btn_id);
        ((ViewGroup) group.getChildAt(0)).getChildAt(index).performClick();
        idle(100);
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        // Guide seen but terms not accepted, so the terms dialog appears on start.
        guideSeen();
        ActivityBookShelf shelf = startShelf();
        AlertDialog2 terms = (AlertDialog2) ShadowDialog.getLatestDialog();
        clickButton(terms, 1);
        assertFalse(PreferenceStore.getInstance().getBoolean("lealterms", false));
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void theLauncherShortcutIsAddedOnce() {
        returningUser();
        ActivityBookShelf shelf = startShelf();
        List<Intent> shortcuts = new ArrayList<Intent>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Counts the launcher's INSTALL_SHORTCUT broadcasts. Exactly one is sent across both
            // starts, because HasAddShorCut is set after the first.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcuts.add(i);
            }
        }
        assertEquals(1, shortcuts.size());
        Intent target = shortcuts.get(0).getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals("com.vellelor.iReader.ui.activity.WelcomeActivity", target.getComponent().getClassName());
        assertTrue(PreferenceStore.getInstance().getBoolean("HasAddShorCut", false));
        shelf.finish();
        startShelf();
        int count = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                count++;
            }
        }
        assertEquals(1, count);
    }

    @Test
    public void backOnTheShelfAsksAndThenCloses() {
        returningUser();
        ActivityBookShelf shelf = startShelf();
        pressKey(shelf, KeyEvent.KEYCODE_BACK);
        AlertDialog2 exit = (AlertDialog2) ShadowDialog.getLatestDialog();
        // Button 1 of the exit dialog keeps the shelf open, and button 0 on the second try closes
        // it.
        clickButton(exit, 1);
        assertFalse(shelf.isFinishing());
        pressKey(shelf, KeyEvent.KEYCODE_BACK);
        clickButton((AlertDialog2) ShadowDialog.getLatestDialog(), 0);
        assertTrue(shelf.isFinishing());
    }
}
