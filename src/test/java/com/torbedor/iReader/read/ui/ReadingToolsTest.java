/*
 * Robolectric tests of the reading screen's tools, run against books the tests write into a
 * temporary folder and laid out with native graphics, so text is measured and drawn for real. Each
 * test opens a plain-text or EPUB book through ReadingScreen, drives it with taps, long presses,
 * menu clicks and main-looper idling, and then checks the page text, the pop-ups and dialogs
 * shown, pixels drawn, the clipboard, started intents, toasts and rows stored through
 * BookDatabase. The static helpers build on each other: chapterList opens the chapter pop-up, list
 * lays out its ListView, and tapRow or longPressRow act on its rows. The helpers piece and
 * onScreen turn a laid-out line into a screen point that longPress or tapAt can hit.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.read.Book.Bookmark;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.Core.cache.TextLine;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.pop.PopChapList;
import com.torbedor.iReader.ui.extension.pop.PopSearch2;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The reading tools on a book the test writes, with real text measures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before every test. The application context is set and loaded before the setting manager
     * is initialised, so each test starts from freshly read settings rather than values a previous
     * test changed.
     */
    @Before
    public void freshSettings() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        SettingManager.getInstance().init();
    }

    /**
     * Writes a plain-text book of that many chapters, each of that many paragraphs, into the
     * per-test temporary folder and opens it on a reading screen.
     */
    ReadingScreen open(int chapters, int paragraphs) throws Exception {
        return new ReadingScreen(ReadingScreen.write(folder.getRoot(), "book.txt", ReadingScreen.txt(chapters, paragraphs)));
    }

    /**
     * Advances the main looper's clock by that many milliseconds, running every task that falls
     * due, which is how delays, animations and long-press timeouts complete without real waiting.
     */
    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The chapter pop-up from the menu, on the tab of that title (null: the chapters). */
    static PopChapList chapterList(ReadingScreen screen, String tab) {
        // The mark entry of the read menu opens the chapter pop-up as the activity's active popup;
        // the tab buttons sit inside the aliquot_ex container and are found by their visible
        // title.
        ReadingScreenTest.menu(screen, R.string.dialog_menu_read_mark);
        PopChapList pop = (PopChapList) screen.activity.activePopup;
        if (tab != null) {
            View button = ReadingScreenTest.findText(pop.findViewById(R.id.aliquot_ex), tab);
            button.performClick();
            idle(100);
        }
        return pop;
    }

    static ListView list(PopChapList pop) {
        ListView list = (ListView) pop.findViewById(R.id.list_id);
        // An unmeasured ListView has no child views; measuring and laying it out at an exact 720
        // by 1200 creates the visible rows, which longPressRow needs for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    static void tapRow(ListView list, int row) {
        // The row view is built fresh from the adapter and passed with the row index as both
        // position and id, so the list's item-click listener runs as for a real tap; the 400 ms
        // idle lets any page change that follows finish.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(400);
    }

    static void longPressRow(ListView list, int row) {
        // getChildAt counts only visible children, so the row index is shifted by the first
        // visible position; with the list scrolled so that row 3 is on top, row 5 is child 2.
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
        idle(100);
    }

    /** Clicks the item of that text in the dialog shown last. */
    static void dialogItem(String text) {
        // The item is located by its label in the latest dialog's decor view and then climbs to
        // the nearest clickable ancestor, because the label text view itself may not take clicks
        // while its row does.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View item = ReadingScreenTest.findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, item);
        while (!item.isClickable())
            item = (View) item.getParent();
        item.performClick();
        idle(100);
    }

    @Test
    public void theChapterListShowsTheChaptersAndOpensOne() throws Exception {
        // Three chapters of 40 paragraphs; the list must show one row per chapter, and tapping the
        // third row must open a page that starts with that chapter's title.
        ReadingScreen screen = open(3, 40);
        ListView list = list(chapterList(screen, null));
        assertEquals(3, list.getCount());
        assertEquals("第2章 开始", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_content_id)).getText().toString());
        tapRow(list, 2);
        assertTrue(screen.pageText(), screen.pageText().startsWith("第3章 开始"));
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndDeleted() throws Exception {
        ReadingScreen screen = open(2, 40);
        int width = screen.activity.bookView.getWidth();
        // A tap 5 pixels from the right edge turns one page on; that page's text is what the
        // bookmark should later bring back.
        ReadingScreenTest.tap(screen, width - 5);
        String marked = screen.pageText();
        // A tap in the middle of the page opens the menu pop-up that holds the add-mark button.
        ReadingScreenTest.tap(screen, width / 2f);
        screen.activity.menuPopup.findViewById(R.id.add_mark_id).performClick();
        assertEquals(screen.activity.getString(R.string.read_add_mark_ok), ShadowToast.getTextOfLatestToast());
        ReadingScreenTest.tap(screen, 5);

        long bookId = screen.activity.book.getBookInfo().id;
        // The stored mark is read back so that the list row, its summary and its percentage can be
        // compared with what the database holds.
        BookRecord mark = (BookRecord) BookDatabase.getInstance().queryMarks(bookId).get(0);
        ListView list = list(chapterList(screen, screen.activity.getString(R.string.read_mark)));
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(mark.summary, ((TextView) row.findViewById(R.id.item_content_id)).getText().toString());
        // The summary is the start of the marked page with its line breaks dropped.
        assertTrue(marked.replace("\n", "").startsWith(mark.summary));
        // The row shows the stored fraction as a percentage with two decimals; a percent of 0.1234
        // reads "12.34%".
        assertEquals(String.format("%.2f%%", mark.percent * 100), ((TextView) row.findViewById(R.id.item_content_p_id)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.item_content_date_id)).getText().length() > 0);
        tapRow(list, 0);
        assertEquals(marked, screen.pageText());

        // one deleted from its menu
        list = list(chapterList(screen, screen.activity.getString(R.string.read_mark)));
        longPressRow(list, 0);
        dialogItem("删除");
        assertEquals(0, list.getCount());
        assertEquals(0, BookDatabase.getInstance().queryMarks(bookId).size());

        // all deleted: the marks of every book go, as deleteAllMarks does
        screen.activity.activePopup.slideOut();
        idle(1000);
        screen.activity.book.isOpened();
        ReadingScreenTest.tap(screen, width - 5);
        screen.activity.book.isOpened();
        // A mark for a different book id is written straight to the database so that the
        // delete-all choice can be seen to remove marks beyond this book's.
        BookRecord other = new BookRecord();
        other.bookId = bookId + 1;
        other.position = "0,0,0";
        BookDatabase.getInstance().insertMark(other);
        list = list(chapterList(screen, screen.activity.getString(R.string.read_mark)));
        assertEquals(2, list.getCount());
        longPressRow(list, 1);
        // The delete-all entry of the row menu; afterwards neither this book nor the other book id
        // has any mark left.
        dialogItem("全部删除");
        assertEquals(0, list.getCount());
        assertEquals(new ArrayList(), BookDatabase.getInstance().queryMarks(bookId));
        assertEquals(0, BookDatabase.getInstance().queryMarks(bookId + 1).size());
    }

    /** Where the first piece of text of a line of the page was drawn, on the screen. */
    static OverflowHandler piece(ReadingScreen screen, int line) {
        // getPrevPosition is the cursor of the page now shown; its startLine plus the line offset
        // indexes the renderer's laid-out lines, and element 0 is the first drawn piece of that
        // line.
        PageCursor pos = screen.activity.book.pageLayout.getPrevPosition();
        return ((TextLine) screen.activity.renderer.lineContainer.lines.get(pos.startLine + line)).elements.get(0);
    }

    static Point onScreen(ReadingScreen screen, OverflowHandler piece, int dx) {
        // Picks a point dx pixels right of the piece's left edge and halfway down its height, in
        // page coordinates, and lets the renderer map it to screen coordinates.
        return screen.activity.renderer.toScreenPoint(new Point((int) piece.left + dx, (int) (piece.top + piece.getHeight() / 2)));
    }

    static void touch(View target, int action, Point at) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y, 0));
    }

    /** A long press on a screen point of the page. */
    static void longPress(ReadingScreen screen, Point at) {
        long now = SystemClock.uptimeMillis();
        // The down and up share one down time, and the second carries an event time 1000 ms later;
        // idling 1000 ms between them lets the long-press timeout fire on the main looper before
        // the finger lifts.
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        idle(1000);
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle(100);
    }

    /** Clicks the selection menu's button of that title. */
    static void selectionMenu(String title) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View button = ReadingScreenTest.findText(menu.getContentView(), title);
        assertNotNull(title, button);
        button.performClick();
        idle(100);
    }

    static Bitmap page(ReadingScreen screen) {
        // A bitmap the size of the book view receives the current page as the page animation draws
        // it, giving a snapshot that can be compared pixel by pixel.
        Bitmap shot = Bitmap.createBitmap(screen.activity.bookView.getWidth(), screen.activity.bookView.getHeight(), Bitmap.Config.ARGB_8888);
        screen.activity.pageAnimation.drawCurrentPage(new Canvas(shot));
        return shot;
    }

    @Test
    public void aLongPressSelectsTextWithHandlesAndAMagnifierAndItsHighlightIsDrawnListedAndDeleted() throws Exception {
        ReadingScreen screen = open(1, 40);
        // The long press lands 5 pixels into the first piece of the page's second line, so the
        // selection should be exactly that piece's text.
        OverflowHandler second = piece(screen, 1);
        Bitmap before = page(screen);
        longPress(screen, onScreen(screen, second, 5));
        assertNotNull(screen.activity.highlightView);
        assertTrue(screen.activity.highlightView.handlesVisible);
        assertEquals(second.getText(), screen.activity.selection.text);

        // the start handle dragged a few characters on (the finger holds it a handle's height
        // above the line), the magnifier shows while it moves
        Point start = screen.activity.selection.start;
        // The down lands 5 pixels above the selection's start point, which the highlight view
        // takes as a grab of the start handle.
        touch(screen.activity.highlightView, MotionEvent.ACTION_DOWN, new Point(start.x, start.y - 5));
        Point third = onScreen(screen, second, (int) (second.getWidth() / 3));
        // The move target is a third of the way along the piece and 24 pixels higher, matching the
        // finger held above the line while dragging a handle.
        third.y -= 24;
        long now = SystemClock.uptimeMillis();
        screen.activity.highlightView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, third.x, third.y, 0));
        ReadingScreen.idle();
        Bitmap view = Bitmap.createBitmap(screen.activity.bookView.getWidth(), screen.activity.bookView.getHeight(), Bitmap.Config.ARGB_8888);
        // the first frame of a drag makes the magnifier, the next move places it
        screen.activity.highlightView.draw(new Canvas(view));
        screen.activity.highlightView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, third.x + 1, third.y, 0));
        ReadingScreen.idle();
        view.eraseColor(0);
        screen.activity.highlightView.draw(new Canvas(view));
        // Counts the pixels of exactly the opaque colour 0xfffafaf0; more than 100 of them after
        // the second move shows the magnifier body was drawn.
        int body = 0;
        for (int y = 0; y < view.getHeight(); y++)
            for (int x = 0; x < view.getWidth(); x++)
                if (view.getPixel(x, y) == 0xfffafaf0)
                    body++;
        assertTrue("magnifier drawn", body > 100);
        touch(screen.activity.highlightView, MotionEvent.ACTION_UP, third);
        idle(100);
        String selected = screen.activity.selection.text;
        // Moving the start handle a third of the way in leaves a selection that is a strict suffix
        // of the piece's text.
        assertTrue(selected, selected.length() < second.getText().length() && second.getText().endsWith(selected));

        selectionMenu(screen.activity.getString(R.string.high_line_light));
        assertNull(screen.activity.highlightView);
        long bookId = screen.activity.book.getBookInfo().id;
        // The highlight button stores the selection as a Bookmark row whose summary is the
        // selected text, and it closes the highlight view.
        Bookmark mark = (Bookmark) BookDatabase.getInstance().queryHighlightsByBook(bookId).get(0);
        assertEquals(selected, mark.summary);
        // the page shows it: pixels inside its region changed
        Bookmark drawn = (Bookmark) screen.activity.book.pageLayout.getPrevPosition().highlights.get(0);
        // The region's bounds come from the highlight attached to the current page cursor;
        // intersect clips them to the snapshot in place and returns false if they do not overlap
        // at all.
        Rect area = drawn.highlightRegion.getBounds();
        Bitmap after = page(screen);
        assertTrue(area.intersect(0, 0, after.getWidth(), after.getHeight()));
        int changed = 0;
        for (int y = area.top; y < area.bottom; y++)
            for (int x = area.left; x < area.right; x++)
                if (after.getPixel(x, y) != before.getPixel(x, y))
                    changed++;
        // More than half of the region's pixels must differ from the snapshot taken before; a 200
        // by 40 region needs over 4000 changed pixels.
        assertTrue(changed > area.width() * area.height() / 2);

        ListView list = list(chapterList(screen, screen.activity.getString(R.string.read_bz)));
        assertEquals(selected, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_content_id)).getText().toString());
        screen.activity.activePopup.slideOut();
        idle(1000);

        // a tap on it shows its menu, where the highlight button deletes it
        long now2 = SystemClock.uptimeMillis();
        // Down and up 20 ms apart at the highlight's centre make a short tap; it reopens the
        // highlight view without handles, showing the menu for the existing highlight rather than
        // a new selection.
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now2, now2, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now2, now2 + 20, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
        idle(100);
        assertNotNull(screen.activity.highlightView);
        assertFalse(screen.activity.highlightView.handlesVisible);
        selectionMenu(screen.activity.getString(R.string.high_line_delete));
        assertEquals(0, BookDatabase.getInstance().queryHighlightsByBook(bookId).size());
    }

    @Test
    public void aNoteIsAddedToASelectionListedEditedAndDeleted() throws Exception {
        ReadingScreen screen = open(1, 40);
        OverflowHandler first = piece(screen, 1);
        longPress(screen, onScreen(screen, first, 5));
        // The note button opens a dialog; the text typed there is saved as the highlight's remark
        // next to the selected text as its summary.
        selectionMenu(screen.activity.getString(R.string.high_line_note));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.read_note_text)).setText("河面");
        note.findViewById(R.id.save_but).performClick();
        idle(100);
        long bookId = screen.activity.book.getBookInfo().id;
        Bookmark mark = (Bookmark) BookDatabase.getInstance().queryHighlightsByBook(bookId).get(0);
        assertEquals("河面", mark.remark);
        assertEquals(first.getText(), mark.summary);

        ListView list = list(chapterList(screen, screen.activity.getString(R.string.read_bz)));
        assertEquals("河面", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.read_note)).getText().toString());
        longPressRow(list, 0);
        // Editing from the row menu reopens the note dialog filled with the stored remark; saving
        // again updates both the database row and the list row's note view.
        dialogItem("编辑笔记");
        note = ShadowDialog.getLatestDialog();
        EditText text = (EditText) note.findViewById(R.id.read_note_text);
        assertEquals("河面", text.getText().toString());
        text.setText("远处有人唱歌");
        note.findViewById(R.id.save_but).performClick();
        idle(100);
        assertEquals("远处有人唱歌", ((Bookmark) BookDatabase.getInstance().queryHighlightsByBook(bookId).get(0)).remark);
        assertEquals("远处有人唱歌", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.read_note)).getText().toString());

        longPressRow(list, 0);
        dialogItem("删除");
        assertEquals(0, list.getCount());
        assertEquals(0, BookDatabase.getInstance().queryHighlightsByBook(bookId).size());
    }

    @Test
    public void copyPutsTheSelectedTextOnTheClipboard() throws Exception {
        ReadingScreen screen = open(1, 40);
        OverflowHandler first = piece(screen, 2);
        longPress(screen, onScreen(screen, first, 5));
        // Copy puts the whole selected piece on the system clipboard as the first item of the
        // primary clip and closes the selection.
        selectionMenu(screen.activity.getString(R.string.high_line_copy));
        ClipboardManager clipboard = (ClipboardManager) screen.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(screen.activity.highlightView);
    }

    @Test
    public void theErrorButtonPostsTheSelectedTextWithTheBooksNameAndPlaceAsFeedback() throws Exception {
        // The stub server is started first; the test later reads the request body it recorded from
        // a file under its data folder.
        com.torbedor.iReader.StubServer.start();
        // a book of the shelf, imported with its name
        File file = ReadingScreen.write(folder.getRoot(), "河面.txt", ReadingScreen.txt(1, 40));
        // The book is imported into the shelf database under the name taken from its file, so the
        // feedback message can carry that name.
        com.torbedor.iReader.read.Book.BookInfo info = new com.torbedor.iReader.read.Book.BookInfo(file.getPath());
        info.load();
        BookDatabase.getInstance().insertBook(info);
        ReadingScreen screen = new ReadingScreen(file);
        OverflowHandler first = piece(screen, 2);
        longPress(screen, onScreen(screen, first, 5));
        // The place key is read from the selection's range before the error button clears the
        // selection.
        String place = screen.activity.selection.getRange().getElement(true).toKey();
        selectionMenu(screen.activity.getString(R.string.high_line_error));
        assertNull(screen.activity.highlightView);
        // Polls until the success toast for feedback shows, which marks the post as done.
        com.torbedor.iReader.StubServer.await(() -> screen.activity.getString(R.string.feedback_ok).equals(ShadowToast.getTextOfLatestToast()));
        String posted = new String(java.nio.file.Files.readAllBytes(new File(com.torbedor.iReader.StubServer.data,
                "posted/app/u/p/api.php/Act=feedback/1").toPath()), "UTF-8");
        // The posted form has a message field made of the book name without its extension, the
        // place key and the selected text, separated by single spaces.
        assertTrue(posted, posted.contains("message=河面 " + place + " " + first.getText()));
    }

    @Test
    public void shareSendsTheSelectedTextToTheChooserAndAWeiboTargetDropsTheSelection() throws Exception {
        // an app that takes shared text is installed
        android.content.ComponentName notes = new android.content.ComponentName("com.example.notes", "com.example.notes.Send");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // One activity is registered with a filter for ACTION_SEND of plain text, so the share
        // chooser has exactly this one target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, filter);
        ReadingScreen screen = open(1, 40);
        OverflowHandler first = piece(screen, 2);
        longPress(screen, onScreen(screen, first, 5));
        selectionMenu(screen.activity.getString(R.string.high_line_share));
        // no SMS app: sina, tencent, other
        Dialog menu = ShadowDialog.getLatestDialog();
        android.view.ViewGroup items = (android.view.ViewGroup) menu.findViewById(R.id.setting_compound_layout);
        // With no SMS app installed the share dialog offers three entries; the third is the
        // general share.
        assertEquals(3, items.getChildCount());
        items.getChildAt(2).performClick();
        // The started activity is the chooser, and EXTRA_INTENT holds the inner send intent, aimed
        // at the one registered package and carrying the selected text; after this choice the
        // selection stays open.
        android.content.Intent send = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("com.example.notes", send.getPackage());
        assertEquals(first.getText(), send.getStringExtra(android.content.Intent.EXTRA_TEXT));
        assertNotNull(screen.activity.highlightView);

        selectionMenu(screen.activity.getString(R.string.high_line_share));
        items = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.setting_compound_layout);
        // The first entry opens a share dialog pre-filled with the selected text, and this choice
        // does drop the selection.
        items.getChildAt(0).performClick();
        idle(100);
        com.torbedor.iReader.share.ShareDialog weibo = (com.torbedor.iReader.share.ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(weibo.isShowing());
        assertEquals(first.getText(), ((EditText) weibo.findViewById(R.id.etShareText)).getText().toString());
        assertNull(screen.activity.highlightView);
    }

    @Test
    public void autoScrollAtTheSetSpeedMovesThroughTheBookAndStopsAtItsEnd() throws Exception {
        // a page a second
        SettingManager.getInstance().getReadConfig().setAutoScrollSpeed(1);
        // A short book of one chapter and 12 paragraphs, so scrolling at one page a second reaches
        // the end in a few pages.
        ReadingScreen screen = open(1, 12);
        String first = screen.pageText();
        ReadingScreenTest.menu(screen, R.string.dialog_menu_read_autoscroll);
        View start = ReadingScreenTest.findText(screen.activity.activePopup, "开始滚屏");
        // Climbs from the start label to its clickable ancestor, as dialogItem does.
        while (!start.isClickable())
            start = (View) start.getParent();
        start.performClick();
        assertNotNull(screen.activity.autoScroll);
        long began = System.currentTimeMillis();
        // Sleeps 10 ms of real time and idles the main looper between checks, for at most 1000
        // rounds, until the activity drops its auto-scroll object at the end of the book.
        for (int i = 0; i < 1000 && screen.activity.autoScroll != null; i++) {
            Thread.sleep(10);
            ReadingScreen.idle();
        }
        long took = System.currentTimeMillis() - began;
        assertNull(screen.activity.autoScroll);
        assertEquals(screen.activity.getString(R.string.read_last_page), ShadowToast.getTextOfLatestToast());
        String last = screen.pageText();
        // the last page: the text of the one chapter goes no further
        assertFalse(screen.activity.book.pageLayout.getPrevPosition().canMove(screen.activity.book.pageLayout));
        assertFalse(last.equals(first));
        assertTrue("took " + took, took > 1000);
    }

    @Test
    public void holdingTheSpeedButtonStepsTheSpeedOnce() throws Exception {
        SettingManager.getInstance().getReadConfig().setAutoScrollSpeed(10);
        ReadingScreen screen = open(1, 12);
        ReadingScreenTest.menu(screen, R.string.dialog_menu_read_autoscroll);
        View plus = ReadingScreenTest.findText(screen.activity.activePopup, "+");
        // The plus button is held pressed through a long click and a second of idling, then
        // released and clicked; the speed must go from 10 to 11, one step for the whole gesture.
        plus.setPressed(true);
        plus.performLongClick();
        idle(1000);
        plus.setPressed(false);
        plus.performClick();
        ReadingScreen.idle();
        assertEquals(11, SettingManager.getInstance().getReadConfig().autoScrollSpeed);
    }

    static void search(PopSearch2 pop, String text) throws Exception {
        ((EditText) pop.findViewById(R.id.search_edit_id)).setText(text);
        pop.findViewById(R.id.search_btn_id).performClick();
        ListView list = (ListView) pop.findViewById(R.id.search_list_id);
        // Waits in 10 ms real-time rounds, at most 300, until the result list has rows; if none
        // come the caller's count assertion fails.
        for (int i = 0; i < 300 && list.getCount() == 0; i++) {
            Thread.sleep(10);
            ReadingScreen.idle();
        }
    }

    @Test
    public void searchListsTheHitsOfAWordAndOpensThePageOfOneAndRefusesAnEmptyWord() throws Exception {
        ReadingScreen screen = open(3, 40);
        ReadingScreenTest.tap(screen, screen.activity.bookView.getWidth() / 2f);
        screen.activity.menuPopup.findViewById(R.id.menu_head_item_search).performClick();
        idle(1000);
        PopSearch2 pop = (PopSearch2) screen.activity.activePopup;
        ListView list = (ListView) pop.findViewById(R.id.search_list_id);
        EditText word = (EditText) pop.findViewById(R.id.search_edit_id);

        // A word of only spaces is refused with a toast and leaves the list empty.
        word.setText("  ");
        pop.findViewById(R.id.search_btn_id).performClick();
        assertEquals(screen.activity.getString(R.string.search_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());

        // a word of every paragraph is found in every chapter, also those not read yet
        search(pop, "月光照在河面上");
        // The phrase occurs in every paragraph, so 3 chapters of 40 paragraphs give 120 hits,
        // including chapters never opened.
        assertEquals(120, list.getCount());

        search(pop, "3章的第27段");
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        String hit = ((TextView) row.findViewById(R.id.search_content_id)).getText().toString();
        assertTrue(hit, hit.contains("3章的第27段"));
        // By the time the hits are listed, the last dialog shown is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clicking the only hit opens the page that holds that paragraph.
        list.performItemClick(row, 0, 0);
        idle(100);
        assertTrue(screen.pageText(), screen.pageText().contains("这是第3章的第27段"));
    }

    /** An EPUB of one chapter, that page, and a file beside it in the zip. */
    static byte[] epub(String page, String name, byte[] file) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // A minimal EPUB: the mimetype entry comes first, container.xml points at content.opf, and
        // the package lists one XHTML item in its manifest and spine, whose body is the given
        // markup.
        String[][] entries = {
            {"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>"},
            {"content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><manifest>"
                + "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>"},
            {"one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>One</title></head><body>"
                + page + "</body></html>"},
        };
        for (String[] entry : entries) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
        }
        // The extra file is stored at the given path inside the zip, so markup can refer to it by
        // that relative path.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(file);
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void tappingAFootnoteReferenceShowsTheNoteInTheBubble() throws Exception {
        // A noteref link in the first paragraph points at an aside marked as a footnote; an empty
        // stylesheet is the extra file.
        byte[] bytes = epub("<p>The ship sailed<a epub:type=\"noteref\" href=\"#n1\">[1]</a> at dawn.</p><p>Then it rained.</p>"
                + "<aside epub:type=\"footnote\" id=\"n1\"><p>A ship of <b>oak</b>.</p></aside>", "style.css", new byte[0]);
        ReadingScreen screen = new ReadingScreen(ReadingScreen.write(folder.getRoot(), "notes.epub", bytes));
        // the note is no text of the page; its reference is a piece of the first line
        assertEquals("The ship sailed[1] at dawn.\nThen it rained.\n", screen.pageText());
        // Element 1 of the first laid-out line is the reference's own piece, set apart from the
        // text before it.
        OverflowHandler ref = ((TextLine) screen.activity.renderer.lineContainer.lines.get(0)).elements.get(1);
        assertEquals("[1]", ref.getText());

        // a tap on the text beside it turns no page and shows no bubble; one on it shows the note
        Point at = onScreen(screen, ((TextLine) screen.activity.renderer.lineContainer.lines.get(1)).elements.get(0), 5);
        // A tap on the second line opens no popup window at all, which the null from the latest
        // popup window confirms.
        tapAt(screen, at);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        at = onScreen(screen, ref, 2);
        // A tap 2 pixels into the reference piece opens the bubble with the note's text flattened
        // from its bold markup, and the page text stays the same.
        tapAt(screen, at);
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        assertNotNull(ReadingScreenTest.findText(bubble.getContentView(), "A ship of oak."));
        assertEquals("The ship sailed[1] at dawn.\nThen it rained.\n", screen.pageText());
    }

    @Test
    public void anEpubPictureIsShownOnItsOwnLineScaledToTheTextBoxBetweenTheTextAroundIt() throws Exception {
        // A 1000 by 200 solid red PNG goes into the EPUB beside the markup that places it between
        // two paragraphs.
        Bitmap red = Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        ReadingScreen screen = new ReadingScreen(ReadingScreen.write(folder.getRoot(), "picture.epub",
                epub("<p>Before the picture.</p><img src=\"images/red.png\"/><p>After the picture.</p>", "images/red.png", png.toByteArray())));
        // In the page text the picture is one object-replacement character on a line of its own.
        assertEquals("Before the picture.\n\uFFFC\nAfter the picture.\n", screen.pageText());
        Bitmap shot = page(screen);
        OverflowHandler before = piece(screen, 0), picture = piece(screen, 1), after = piece(screen, 2);
        // The picture piece is scaled to exactly the renderer's text width, and the three pieces
        // lie top to bottom without overlap.
        assertEquals(screen.activity.renderer.getTextWidth(), (int) picture.getWidth());
        assertTrue(before.top + before.getHeight() <= picture.top && picture.top + picture.getHeight() <= after.top);
        int drawn = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if (shot.getPixel(x, y) == Color.RED)
                    drawn++;
        // Over 90 percent of the picture's area must be drawn pure red; a 680 by 136 box needs
        // more than 83232 red pixels.
        assertTrue(drawn + " drawn", drawn > picture.getWidth() * picture.getHeight() * 0.9f);
    }

    /**
     * Down and up 20 ms apart at one point, then a 100 ms idle, make a plain tap on the page.
     */
    static void tapAt(ReadingScreen screen, Point at) {
        long now = SystemClock.uptimeMillis();
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle(100);
    }
}
