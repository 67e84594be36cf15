/*
 * Exercises what the bookshelf does with each book on it, under Robolectric with native graphics:
 * a tap opens the reader chosen by file type, a missing file offers removal, a long press opens a
 * details dialog to open, re-cover or delete, and edit mode selects and deletes in bulk. Each test
 * seeds books through addBook, starts the shelf, and finds a book's cover view by its file path
 * with cover. It then drives clicks and dialog buttons and checks the started intents, the
 * BookDatabase rows and the files on disk. The cover lookup only sees rows the list has laid out,
 * so every test works with a few books.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torbedor.iReader.PDF.ui.ActivityPDF;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin;
import com.torbedor.iReader.bookshelf.manager.BookCoverItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.model.BookItem;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.alert.BookDetailDialog;
import com.torbedor.iReader.ui.extension.alert.DeleteSourceDialog;
import com.torbedor.iReader.ui.extension.alert.LoadingDialog;
import com.vellelor.iReader.keyboard.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The books on the shelf: open, missing file, details and cover, delete, edit mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfBookTest extends ShelfTestBase {
    /**
     * Runs before each test through the two ShelfTestBase helpers, so every startShelf begins from
     * the same storage and launch state.
     */
    @Before
    public void setUp() {
        mountStorage();
        returningUser();
    }

    /**
     * Scans the list's laid-out rows, skipping the header and any row that is not a ViewGroup. It
     * returns the first BookCoverItem child whose BookItem tag has the given filePath. When
     * nothing matches it returns null, so callers that chain performClick fail with a
     * NullPointerException for a book that is not shown.
     */
    static BookCoverItem cover(ActivityBookShelf shelf, String path) {
        for (int i = 0; i < shelf.bookListView.getChildCount(); i++) {
            View row = shelf.bookListView.getChildAt(i);
            if (row == shelf.headerView || !(row instanceof android.view.ViewGroup)) {
                continue;
            }
            android.view.ViewGroup r = (android.view.ViewGroup) row;
            for (int j = 0; j < r.getChildCount(); j++) {
                // The tag is cast to BookItem only after the null check; a cover carrying a tag of
                // another type would throw ClassCastException here.
                if (r.getChildAt(j) instanceof BookCoverItem && r.getChildAt(j).getTag() != null
                        && path.equals(((BookItem) r.getChildAt(j).getTag()).filePath)) {
                    return (BookCoverItem) r.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** Taps the book's cover and lets the opening animation run. */
    static Intent tap(ActivityBookShelf shelf, String path) {
        // The 1500 ms of frames let the opening animation run before the started activity is read;
        // getNextStartedActivity returns null when the tap showed a dialog instead of starting a
        // reader.
        cover(shelf, path).performClick();
        frames(shelf, 1500);
        return shadowOf(shelf).getNextStartedActivity();
    }

    @Test
    public void aTappedBookOpensInTheReaderOfItsTypeAndClosesBackOntoTheShelf() throws Exception {
        String txt = addBook("A.txt", 1, "Chapter 1\nHello");
        String chm = addBook("B.chm", 3, "x");
        String html = addBook("C.html", 4, "<html><body>x</body></html>");
        String epub = addBook("D.epub", 5, "x");
        ActivityBookShelf shelf = startShelf();

        Intent reader = tap(shelf, txt);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        assertEquals(txt, reader.getStringExtra("FilePath"));
        // The request code comes from the for-result record of the same launch and is 4, the code
        // the tests then pass back to onActivityResult.
        assertEquals(4, shadowOf(shelf).getNextStartedActivityForResult().requestCode);
        // The animation container is still visible while the reader is open, so the book can close
        // back onto the shelf.
        assertEquals(View.VISIBLE, shelf.animationContainer.getVisibility());
        // the reader closes with 4: the book closes back onto the shelf
        shelf.onActivityResult(4, 4, null);
        // The result starts the closing animation; after another 1500 ms of frames it has ended
        // and the container is hidden.
        assertTrue(shelf.animating);
        frames(shelf, 1500);
        assertFalse(shelf.animating);
        assertEquals(View.GONE, shelf.animationContainer.getVisibility());

        // A result with code 4 is delivered between taps to bring the shelf back to rest; chm and
        // html both open in the HTML reader, while epub opens in the TXT reader.
        assertEquals(Activity_BookBrowser_HTML.class.getName(), tap(shelf, chm).getComponent().getClassName());
        shelf.onActivityResult(4, 0, null);
        assertEquals(Activity_BookBrowser_HTML.class.getName(), tap(shelf, html).getComponent().getClassName());
        shelf.onActivityResult(4, 0, null);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), tap(shelf, epub).getComponent().getClassName());
    }

    @Test
    public void aPdfBookAsksForThePluginWhileItIsNotInstalledThenOpensInThePdfReader() throws Exception {
        String pdf = addBook("E.pdf", 12, "%PDF-1.4");
        ActivityBookShelf shelf = startShelf();
        // Without the plugin files, the tap starts nothing and shows an AlertDialog2 instead; its
        // button 0 starts ActivityPlugin.
        assertNull(tap(shelf, pdf));
        AlertDialog2 ask = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ShelfStartTest.clickButton(ask, 0);
        assertEquals(ActivityPlugin.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // installed, the book opens in the PDF reader
        for (String part : new String[] { AppPaths.getPdfInstalledPath(), AppPaths.getPdfVersionPath() }) {
            // Both paths are written as files with the same content; once both exist, the next tap
            // starts ActivityPDF with the book's path as FilePath.
            new File(part).getParentFile().mkdirs();
            java.nio.file.Files.write(new File(part).toPath(), "1.0".getBytes());
        }
        Intent reader = tap(shelf, pdf);
        assertEquals(ActivityPDF.class.getName(), reader.getComponent().getClassName());
        assertEquals(pdf, reader.getStringExtra("FilePath"));
    }

    @Test
    public void aBookWhoseFileIsGoneIsRemovedAloneOrWithEveryMissingOne() throws Exception {
        String gone1 = addBook("Gone1.txt", 1, "x");
        String gone2 = addBook("Gone2.txt", 1, "x");
        String gone3 = addBook("Gone3.txt", 1, "x");
        String kept = addBook("Kept.txt", 1, "x");
        // The three files are deleted but their rows stay, so all three books are still shown on
        // the shelf with missing files, while Kept keeps its file.
        new File(gone1).delete();
        new File(gone2).delete();
        new File(gone3).delete();
        ActivityBookShelf shelf = startShelf();

        // A tap on a book with a missing file starts nothing and shows a DeleteSourceDialog.
        assertNull(tap(shelf, gone1));
        DeleteSourceDialog dialog = (DeleteSourceDialog) ShadowDialog.getLatestDialog();
        // its tip shown whole
        TextView tip = (TextView) dialog.findViewById(R.id.delete_source_show);
        // The laid-out text must fit in the view's height less its top and bottom padding, which
        // means no line of the tip is cut off.
        assertTrue(tip.getLayout().getHeight() <= tip.getHeight() - tip.getTotalPaddingTop() - tip.getTotalPaddingBottom());
        // With the checkbox left unchecked, button 0 removes only the tapped book, so gone2 stays
        // in the database.
        ShelfStartTest.clickButton(dialog, 0);
        assertNull(BookDatabase.getInstance().getBookByPath(gone1));
        assertNotNull(BookDatabase.getInstance().getBookByPath(gone2));

        assertNull(tap(shelf, gone2));
        dialog = (DeleteSourceDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.delete_source_checkbox)).setChecked(true);
        ShelfStartTest.clickButton(dialog, 0);
        assertNull(BookDatabase.getInstance().getBookByPath(gone2));
        assertNull(BookDatabase.getInstance().getBookByPath(gone3));
        assertNotNull(BookDatabase.getInstance().getBookByPath(kept));
        assertFalse(ShelfStartTest.pathsShown(shelf).contains(gone3));
    }

    /**
     * Long-presses the cover and idles 100 ms so the details dialog is up; the cast fails if the
     * latest dialog is of another kind.
     */
    private static BookDetailDialog longPress(ActivityBookShelf shelf, String path) {
        cover(shelf, path).performLongClick();
        idle(100);
        return (BookDetailDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLongPressShowsTheDetailsAndChangesTheCoverOrDeletesTheBook() throws Exception {
        String book = addBook("Detail.txt", 1, "Chapter 1\nHello");
        ActivityBookShelf shelf = startShelf();

        BookDetailDialog details = longPress(shelf, book);
        // The name field shows the file name without its .txt extension.
        assertEquals("Detail", ((TextView) details.findViewById(R.id.bookdetaild_name)).getText().toString());
        // open
        ShelfStartTest.clickButton(details, 0);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // change the cover: the picture browser opens for the book; the picture applied there is its cover on the shelf
        File picture = new File(AppPaths.getLocalCoverDir(), "face.png");
        picture.getParentFile().mkdirs();
        // Sixty-four zero bytes are enough for the picture to exist in the local cover folder that
        // the picture browser lists.
        Files.write(picture.toPath(), new byte[64]);
        details = longPress(shelf, book);
        // Button 1 starts the picture browser with the book's path in the BookPath extra; that
        // intent is then launched as its own activity.
        ShelfStartTest.clickButton(details, 1);
        Intent pick = shadowOf(shelf).getNextStartedActivity();
        assertEquals(book, pick.getStringExtra("BookPath"));
        android.app.Activity browser = launch(pick);
        android.widget.ListView list = (android.widget.ListView) browser.findViewById(R.id.file_browser_list_id);
        // Waits for the browser's list to hold two entries, then clicks the compound button of the
        // entry at position 1 to apply the picture.
        until(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.defualt_compoundButton).performClick();
        idle(100);
        browser.finish();
        // The browser returns RESULT_CANCELED, yet the asserts below require the new cover path
        // both in the database row and in the BookItem tag on the shelf's cover.
        shadowOf(shelf).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null);
        idle(100);
        assertEquals(picture.getPath(), BookDatabase.getInstance().getBookByPath(book).coverPath);
        assertEquals(picture.getPath(), ((BookItem) cover(shelf, book).getTag()).coverPath);

        // delete, keeping the file
        details = longPress(shelf, book);
        // Button 2 asks for deletion; the confirm dialog's button 0, with its checkbox untouched,
        // removes the row but leaves the book file on disk.
        ShelfStartTest.clickButton(details, 2);
        ShelfStartTest.clickButton(ShadowDialog.getLatestDialog(), 0);
        assertNull(BookDatabase.getInstance().getBookByPath(book));
        assertTrue(new File(book).exists());
        assertFalse(ShelfStartTest.pathsShown(shelf).contains(book));
    }

    @Test
    public void deletingWithTheSourceRemovesTheFileToo() throws Exception {
        String book = addBook("Source.txt", 1, "x");
        BookInfo info = BookDatabase.getInstance().getBookByPath(book);
        // The row's bookId is set to 77, apart from the row's own id, so cache files named after
        // each can be told apart.
        info.bookId = 77;
        BookDatabase.getInstance().updateBook(info);
        // Cache files are named after an id followed by _page: one is made for bookId 77 and one
        // for the row's id.
        File own = new File(AppPaths.getCacheDir() + "77_page");
        File other = new File(AppPaths.getCacheDir() + info.id + "_page");
        own.getParentFile().mkdirs();
        own.createNewFile();
        other.createNewFile();
        ActivityBookShelf shelf = startShelf();
        ShelfStartTest.clickButton(longPress(shelf, book), 2);
        Dialog delete = ShadowDialog.getLatestDialog();
        ((CheckBox) delete.findViewById(R.id.delete_source_checkbox)).setChecked(true);
        ShelfStartTest.clickButton(delete, 0);
        assertNull(BookDatabase.getInstance().getBookByPath(book));
        assertFalse(new File(book).exists());
        // the files named after the store's book id go with it, not those of the row's id
        assertFalse(own.exists());
        assertTrue(other.exists());
    }

    @Test
    public void deletingAPdfDropsItsOwnFolderAndNoOther() throws Exception {
        String book = addBook("a.pdf", 12, "%PDF-1.4");
        // The thumbnail sits two levels below a pdf_a folder that matches the book name a.pdf; the
        // font file lies elsewhere and must survive the deletion.
        File pages = new File(AppPaths.getRootDir() + "pdf_a/thumb/3_0.jpg");
        File font = new File(AppPaths.getFontDir() + "kept.ttf");
        for (File file : new File[] { pages, font }) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        ActivityBookShelf shelf = startShelf();
        ShelfStartTest.clickButton(longPress(shelf, book), 2);
        ShelfStartTest.clickButton(ShadowDialog.getLatestDialog(), 0);
        // The folder removal is awaited with until rather than checked right after the click; the
        // condition is that pdf_a, the parent of thumb, is gone.
        until(() -> !pages.getParentFile().getParentFile().exists());
        Thread.sleep(200); // time to delete more, were it to
        assertTrue(font.exists());
        // This confirm does not touch the checkbox, so the PDF file itself stays.
        assertTrue(new File(book).exists());
    }

    @Test
    public void inEditModeBooksAreSelectedAndTheSelectedOnesDeleted() throws Exception {
        String a = addBook("EditA.txt", 1, "x");
        String b = addBook("EditB.txt", 1, "x");
        String c = addBook("EditC.txt", 1, "x");
        ActivityBookShelf shelf = startShelf();
        // After toggleEditMode, the shelf's mode is ShelfMode.Edit and cover clicks select instead
        // of opening.
        ActivityBookShelf.toggleEditMode(shelf);
        idle(100);
        assertEquals(ShelfMode.Edit, shelf.editMode);
        cover(shelf, a).performClick();
        cover(shelf, b).performClick();
        // Clicking b twice selects and then deselects it; none of the three clicks starts an
        // activity.
        cover(shelf, b).performClick();
        assertTrue(BookShelfManager.getInstance().isSelected(a));
        assertFalse(BookShelfManager.getInstance().isSelected(b));
        assertNull(shadowOf(shelf).getNextStartedActivity());

        // select all, then all again clears
        ActivityBookShelf.toggleSelectAll(shelf);
        // The first toggle must select as many books as the shelf's own bookCount.
        assertEquals(shelf.bookCount, BookShelfManager.getInstance().getSelectedCount());
        ActivityBookShelf.toggleSelectAll(shelf);
        assertEquals(0, BookShelfManager.getInstance().getSelectedCount());

        cover(shelf, a).performClick();
        cover(shelf, c).performClick();
        // Selects a and c and confirms with button 0, leaving the checkbox as it is, so the files
        // stay on disk and only the rows go.
        ActivityBookShelf.showDeleteBookDialog(shelf, true);
        ShelfStartTest.clickButton(ShadowDialog.getLatestDialog(), 0);
        idle(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Polls for up to 5000 ms, idling 50 ms each round, until c's row is gone; if the deadline
        // passes, the loop just ends and the asserts below fail.
        long end = System.currentTimeMillis() + 5000;
        while (BookDatabase.getInstance().getBookByPath(c) != null && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertNull(BookDatabase.getInstance().getBookByPath(a));
        assertNull(BookDatabase.getInstance().getBookByPath(c));
        assertNotNull(BookDatabase.getInstance().getBookByPath(b));
        assertTrue(new File(a).exists());
    }

    @Test
    public void leavingEditModeWhileTheSelectedBooksAreDeletedKeepsTheShelfRunning() throws Exception {
        String a = addBook("LeaveA.txt", 1, "x");
        ActivityBookShelf shelf = startShelf();
        ActivityBookShelf.toggleEditMode(shelf);
        idle(100);
        cover(shelf, a).performClick();
        ActivityBookShelf.showDeleteBookDialog(shelf, true);
        // the edit bar is closed before the deletion's messages are handled
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.alert_group_btn_id);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick();
        // Dismissing the edit bar's popup right after the confirm closes edit mode before the
        // deletion's messages are handled.
        new EditPopCallback(shelf).onDismiss();
        // the end of the deletion closes its progress dialog
        until(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        // Once the deletion has ended, the shelf is back in ShelfMode.Pub and the test has not
        // crashed.
        assertEquals(ShelfMode.Pub, shelf.editMode);
    }
}
