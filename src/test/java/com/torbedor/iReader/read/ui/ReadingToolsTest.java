package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.pop.PopChapList;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The reading tools on a book the test writes, with real text measures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshSettings() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        SettingManager.getInstance().init();
    }

    ReadingScreen open(int chapters, int paragraphs) throws Exception {
        return new ReadingScreen(ReadingScreen.write(folder.getRoot(), "book.txt", ReadingScreen.txt(chapters, paragraphs)));
    }

    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The chapter pop-up from the menu, on the tab of that title (null: the chapters). */
    static PopChapList chapterList(ReadingScreen screen, String tab) {
        ReadingScreenTest.menu(screen, R.string.dialog_menu_read_mark);
        PopChapList pop = (PopChapList) screen.activity.popup;
        if (tab != null) {
            View button = ReadingScreenTest.findText(pop.findViewById(R.id.aliquot_ex), tab);
            button.performClick();
            idle(100);
        }
        return pop;
    }

    static ListView list(PopChapList pop) {
        ListView list = (ListView) pop.findViewById(R.id.list_id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    static void tapRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(400);
    }

    static void longPressRow(ListView list, int row) {
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
        idle(100);
    }

    /** Clicks the item of that text in the dialog shown last. */
    static void dialogItem(String text) {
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
        ReadingScreenTest.tap(screen, width - 5);
        String marked = screen.pageText();
        ReadingScreenTest.tap(screen, width / 2f);
        screen.activity.menuPopup.findViewById(R.id.add_mark_id).performClick();
        assertEquals(screen.activity.getString(R.string.read_add_mark_ok), ShadowToast.getTextOfLatestToast());
        ReadingScreenTest.tap(screen, 5);

        long bookId = screen.activity.book.getBookInfo().id;
        BookRecord mark = (BookRecord) BookDatabase.getInstance().queryMarks(bookId).get(0);
        ListView list = list(chapterList(screen, screen.activity.getString(R.string.read_mark)));
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(mark.summary, ((TextView) row.findViewById(R.id.item_content_id)).getText().toString());
        assertTrue(marked.replace("\n", "").startsWith(mark.summary));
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
        screen.activity.popup.slideOut();
        idle(1000);
        screen.activity.book.isOpened();
        ReadingScreenTest.tap(screen, width - 5);
        screen.activity.book.isOpened();
        BookRecord other = new BookRecord();
        other.bookId = bookId + 1;
        other.position = "0,0,0";
        BookDatabase.getInstance().insertMark(other);
        list = list(chapterList(screen, screen.activity.getString(R.string.read_mark)));
        assertEquals(2, list.getCount());
        longPressRow(list, 1);
        dialogItem("全部删除");
        assertEquals(0, list.getCount());
        assertEquals(new ArrayList(), BookDatabase.getInstance().queryMarks(bookId));
        assertEquals(0, BookDatabase.getInstance().queryMarks(bookId + 1).size());
    }
}
