/*
 * Drives the PDF reader's bookmark flow from start to finish on the shared three-page book. A mark
 * is added on the second page through the menu, and a second add on the same page is refused. The
 * marks list is then opened from the menu's contents screen, its row is checked, and the mark is
 * chosen to jump back and later deleted. While the list screen runs, the reader is paused and
 * stopped and is brought back through backToReader, so the list screen's result intent must be
 * read before that screen is destroyed.
 */
package com.torbedor.iReader.PDF.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.read.settings.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 6: bookmarks added from the menu, listed with date, page and percent, jumped to and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfBookmarkTest extends PdfReaderCase {

    /** Opens the menu and presses its add-bookmark button. */
    static void addMark(ActivityPDF activity) {
        // A tap in the middle of the gallery opens the menu, and only then is the add button
        // looked up on menuPopup; frames(800) lets the toast and popup work run on the looper.
        PagesGallery gallery = activity.gallery;
        tap(gallery, gallery.getWidth() / 2, gallery.getHeight() / 2);
        activity.menuPopup.findViewById(R.id.add_mark_id).performClick();
        frames(800);
    }

    /** The contents screen the menu starts, on its bookmark tab. */
    ActivityController<PDFChapListActivity> openMarks(ActivityPDF activity, ShadowActivity.IntentForResult[] started) {
        // Menu item 1 starts the contents screen for a result; its intent is stored in started[0]
        // so the caller can later hand it to backToReader as the request.
        chooseFromMenu(activity, 1);
        started[0] = shadowOf(activity).getNextStartedActivityForResult();
        // Pausing and stopping the reader mimics the list screen covering it, and backToReader
        // later restarts it from this state.
        controller.pause().stop();
        ActivityController<PDFChapListActivity> list = Robolectric.buildActivity(PDFChapListActivity.class, started[0].intent).setup();
        ViewGroup tabs = (ViewGroup) list.get().findViewById(R.id.aliquot_ex);
        // Every child of the tab bar is checked and the one tagged with ModuleEvent type 2 is
        // clicked; with no match the screen stays on whatever tab it opened on.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab.getTag() instanceof ModuleEvent && ((ModuleEvent) tab.getTag()).type == 2) {
                tab.performClick();
            }
        }
        frames(100);
        return list;
    }

    @Test
    public void marksAreAddedListedJumpedToAndDeleted() throws Exception {
        SettingManager.getInstance().getReadConfig().setVolumeKey(true);
        ActivityPDF activity = open(bookPath);
        shownPage(activity, 0);
        pastFlipGuard();
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        shownPage(activity, 1);
        pastFlipGuard();
        // Truncated to whole seconds because the row's date has one-second resolution: a clock of
        // 12345 ms becomes 12000, so a mark stamped in that same second still passes the lower
        // bound.
        long before = System.currentTimeMillis() / 1000 * 1000;
        addMark(activity);
        assertEquals(AppContext.getString(R.string.toast_read_add_mark_success), ShadowToast.getTextOfLatestToast());
        // Adding on the same page again is refused with the fail toast, so the list below must
        // hold exactly one mark.
        addMark(activity);
        assertEquals(AppContext.getString(R.string.toast_read_add_mark_fail), ShadowToast.getTextOfLatestToast());
        pastFlipGuard();
        // Going back to page 0 makes the later jump to the mark show up as a change of page.
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_UP);
        shownPage(activity, 0);
        pastFlipGuard();

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ActivityController<PDFChapListActivity> list = openMarks(activity, started);
        ListView marks = (ListView) list.get().findViewById(R.id.pdf_list_id);
        assertEquals(View.VISIBLE, marks.getVisibility());
        assertEquals(1, marks.getCount());
        View row = marks.getAdapter().getView(0, null, marks);
        String date = ((TextView) row.findViewById(R.id.tvMarkDate)).getText().toString();
        // Parsed with the pattern the row is expected to use; a date in any other form throws and
        // fails the test.
        long time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).getTime();
        assertTrue(date, time >= before && time <= System.currentTimeMillis());
        // The mark was taken at page index 1 and the label counts from one, hence the 2.
        assertEquals("第2页", ((TextView) row.findViewById(R.id.tvMarkText)).getText().toString());
        // The percentage is page index over page count: 1 / 3 gives 33.33% with two decimals.
        assertEquals("33.33%", ((TextView) row.findViewById(R.id.tvMarkPercent)).getText().toString());

        // choosing the mark goes back to the reader at its page
        marks.performItemClick(row, 0, marks.getAdapter().getItemId(0));
        // Read before the list screen is destroyed, then handed to backToReader with the original
        // request.
        Intent result = shadowOf(list.get()).getResultIntent();
        assertEquals(10010, shadowOf(list.get()).getResultCode());
        list.pause().stop().destroy();
        backToReader(started[0].intent, result);
        // Page 1 drawn in green shows the reader moved to the mark's page.
        assertTrue(near(centrePixel(shownPage(activity, 1)), COLOURS[1]));

        // a long press offers to delete it; the empty list says so
        pastFlipGuard();
        // openMarks pauses and stops the reader again, and no backToReader follows, so the reader
        // stays stopped to the end.
        list = openMarks(activity, started);
        marks = (ListView) list.get().findViewById(R.id.pdf_list_id);
        row = marks.getAdapter().getView(0, null, marks);
        // The long-click listener is called directly, given the row view and its adapter id,
        // instead of going through touch events.
        marks.getOnItemLongClickListener().onItemLongClick(marks, row, 0, marks.getAdapter().getItemId(0));
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.setting_compound_layout);
        // The first entry in the dialog's compound layout deletes the mark; the list is checked at
        // once, with no frames run in between.
        items.getChildAt(0).performClick();
        assertEquals(0, marks.getCount());
        assertEquals(View.GONE, marks.getVisibility());
        assertEquals(AppContext.getString(R.string.tip_book_no_mark),
                ((TextView) list.get().findViewById(R.id.list_null_show_content_id)).getText().toString());
        // The mark must be gone from MarkManager as well, not only from the list's adapter.
        assertEquals(null, MarkManager.getInstance().findMark(activity.book.getBookName(), 1));
    }
}
