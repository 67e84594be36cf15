/*
 * Runs the local book browser ActivityLocalBook end to end under Robolectric. Each test writes
 * zero-filled files under the mounted external storage, opens the activity, and waits with idle
 * while background work and main-looper messages run. Helpers turn the adapter's BookItem2 items
 * into plain names with bracketed section labels, find rows by those names, tick a row's checkbox,
 * press the first dialog button and fire long presses. The tests check listing and navigation,
 * scanning, adding to and removing from the shelf, rename and delete with the cache and cover
 * files, the default folder, sorting, the letter index, files appearing and vanishing, and the
 * pinned section label.
 */
package com.torbedor.iReader.local.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.alert.InputDialog;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The local book browser as the shelf's "local import" opens it. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookTest {
    /**
     * The folder the browser is expected to open on first start; setUp creates it again for every
     * test.
     */
    private File dir;

    @Before
    public void storage() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The first test expects the path bar to show exactly this folder plus "/" on opening, so
        // this path and the browser's start folder must agree.
        dir = new File(Environment.getExternalStorageDirectory(), "iReader/local");
        dir.mkdirs();
    }

    /**
     * Writes size zero bytes, creating missing parent folders first, and returns the file so a
     * test can keep a handle on it; LocalImageTest uses it too.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Lets the browser's threads and the main looper run until the list is filled. */
    static void settle(ActivityLocalBase activity) {
        // Polls up to 200 times, 10 ms apart, so about two seconds at most; each pass drains the
        // main looper and returns once the adapter holds items and the file-list check passes, and
        // an interrupt ends the wait early.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.adapter.getCount() > 0 && (activity.fileListTask == null || !isRunning(activity)))
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * True only while the main looper has nothing queued and the adapter is still empty.
     */
    private static boolean isRunning(ActivityLocalBase activity) {
        return shadowOf(Looper.getMainLooper()).isIdle() && activity.adapter.getCount() == 0;
    }

    /** Waits for the background task to finish and its messages to be handled. */
    static void idle() {
        // Thirty rounds of a 10 ms sleep followed by a main-looper drain, about 300 ms in all;
        // sleeping before each drain gives background threads time to post their results.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Item type -1 marks a section label row, printed in brackets, for example "[A]"; any other
     * item prints its bare name, such as "alpha" for alpha.txt.
     */
    static List<String> names(ActivityLocalBase activity) {
        List<String> names = new ArrayList<String>();
        for (Object o : activity.adapter.getItems()) {
            // Book files are listed without their extension, which is why the assertions say
            // "alpha" and not "alpha.txt".
            names.add(((BookItem2) o).type == -1 ? "[" + ((BookItem2) o).name + "]" : ((BookItem2) o).name);
        }
        return names;
    }

    /**
     * Looks rows up by the printed form, so label rows need their brackets; returns -1 when the
     * name is not listed.
     */
    static int position(ActivityLocalBase activity, String name) {
        return names(activity).indexOf(name);
    }

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards lets the
     * first folder listing reach the adapter.
     */
    private ActivityLocalBook open() {
        ActivityController<ActivityLocalBook> controller = Robolectric.buildActivity(ActivityLocalBook.class,
                new Intent(Intent.ACTION_VIEW)).setup();
        ActivityLocalBook activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Finds a bar child by the type of its ModuleEvent tag, not by its position; returns null when
     * none matches. The tests use type 4 for add to shelf, 3 for select all and 1 for remove from
     * shelf.
     */
    private static View button(AliquotLinearLayout_EX bar, int type) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            Object tag = bar.getChildAt(i).getTag();
            // Children without a ModuleEvent tag are skipped.
            if (tag instanceof ModuleEvent && ((ModuleEvent) tag).type == type)
                return bar.getChildAt(i);
        }
        return null;
    }

    private static void tick(ActivityLocalBase activity, String name) {
        ListView list = activity.listView;
        // Builds a fresh row view for the item and clicks its checkbox, so the result does not
        // depend on which rows are on screen; the drain afterwards lets the bar counts refresh.
        View row = list.getAdapter().getView(position(activity, name), null, list);
        ((CheckBox) row.findViewById(R.id.selectBox)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        // The tests use the first child of the dialog's button group as the confirm button; idle
        // then lets the action's background work finish.
        AlertDialog2 dialog = (AlertDialog2) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.alert_group_btn_id)).getChildAt(0)).getChildAt(0).performClick();
        idle();
    }

    private void longPress(ActivityLocalBook activity, String name) {
        int pos = position(activity, name);
        // Calls the long-click listener directly, with a null view and the position as the id,
        // then opens the context menu. For a file the next dialog is a ButtonGroupDialog of
        // actions; for a folder it is an AlertDialog2 to confirm.
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, pos, pos);
        activity.openContextMenu(activity.listView);
        idle();
    }

    @Test
    public void browsesFoldersShowingBookFilesWithIconSizeAndType() throws IOException {
        // 1536 bytes is 1.5 KB and should show as "1.50KB"; the 2×1024×1024-byte file should show
        // as "2.00MB", always with two decimals.
        write(new File(dir, "alpha.txt"), 1536);
        write(new File(dir, "Beta.umd"), 2 * 1024 * 1024);
        // A .jpg is not a book file, so it must be left out of the list.
        write(new File(dir, "photo.jpg"), 10);
        // Writing into novels/ creates that folder; with one entry inside, its size column should
        // read "1 项".
        write(new File(dir, "novels/gamma.epub"), 100);

        ActivityLocalBook activity = open();

        assertEquals(dir.getPath() + "/", activity.pathView.getText().toString());
        // Folders come first under their own label, then letter sections with case ignored: alpha
        // under A, Beta under B. covers is listed although the test never creates it.
        assertEquals("[文件夹], covers, novels, [A], alpha, [B], Beta", String.join(", ", names(activity)));
        ListView list = activity.listView;
        View row = list.getAdapter().getView(position(activity, "alpha"), null, list);
        assertEquals("alpha", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("1.50KB", ((TextView) row.findViewById(R.id.item_size)).getText().toString());
        assertEquals("txt", ((TextView) row.findViewById(R.id.item_type)).getText().toString());
        View umd = list.getAdapter().getView(position(activity, "Beta"), null, list);
        assertEquals("2.00MB", ((TextView) umd.findViewById(R.id.item_size)).getText().toString());
        // The icon is checked by the resource id its drawable was built from, so a .umd file must
        // get file_type_umd.
        assertEquals(R.drawable.file_type_umd, shadowOf(((android.widget.ImageView) umd.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        View folder = list.getAdapter().getView(position(activity, "novels"), null, list);
        assertEquals("1 项", ((TextView) folder.findViewById(R.id.item_size)).getText().toString());

        // a tap on the folder opens it, the back text goes up again
        int pos = position(activity, "novels");
        // Item clicks in these tests pass the position as the id as well.
        list.performItemClick(folder, pos, pos);
        idle();
        assertEquals(new File(dir, "novels").getPath() + "/", activity.pathView.getText().toString());
        assertEquals("[G], gamma", String.join(", ", names(activity)));
        activity.backView.performClick();
        idle();
        assertEquals(dir.getPath() + "/", activity.pathView.getText().toString());

        // the path bar lists the folders above; choosing one opens it
        activity.pathView.performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView tree = (ListView) popup.getContentView().findViewById(R.id.path_tree_list);
        // The path popup ends with the current folder's own name; the entry before it, chosen
        // next, is its parent, as the path check below confirms.
        assertEquals("local", ((TextView) tree.getAdapter().getView(tree.getAdapter().getCount() - 1, null, tree)).getText().toString());
        tree.performItemClick(null, tree.getAdapter().getCount() - 2, 0);
        idle();
        assertEquals(dir.getParent() + "/", activity.pathView.getText().toString());
        assertTrue(names(activity).contains("local"));

        // leaving keeps the folder for next time
        activity.finish();
        // Finishing the activity saves the folder shown last, with its trailing "/", under
        // "LastlocalBookPath".
        assertEquals(dir.getParent() + "/", PreferenceStore.getInstance().getString("LastlocalBookPath", ""));
    }

    @Test
    public void scansTheStorageForEveryBookFile() throws IOException {
        File sd = Environment.getExternalStorageDirectory();
        // Eleven files in one folder plus one three levels down: the scan must go to every depth
        // and keep every file, b0 through b10.
        for (int i = 0; i < 11; i++)
            write(new File(sd, "Books/many/b" + i + ".txt"), 5);
        write(new File(sd, "a/b/c/deep.umd"), 5);
        write(new File(sd, "a/b/picture.png"), 5);
        ActivityLocalBook activity = open();

        // rightButton opens the scan popup; its entry 0 is the all-formats choice.
        activity.rightButton.performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.file_scan_list);
        assertEquals("全部格式", ((TextView) choices.getAdapter().getView(0, null, choices).findViewById(R.id.path_item_text)).getText().toString());
        choices.performItemClick(null, 0, 0);
        idle();

        // After the scan the adapter holds books found across the whole storage, while picture.png
        // is left out.
        List<String> found = names(activity);
        assertTrue(found.contains("deep"));
        for (int i = 0; i < 11; i++)
            assertTrue(found.contains("b" + i));
        assertFalse(found.contains("picture"));
    }

    @Test
    public void ticksSelectsAllAddsTheTickedFilesToTheShelfAndRemovesThem() throws IOException {
        // A pdf counts as a book here, so Dune.pdf can be ticked and added alongside the txt
        // files.
        File a = write(new File(dir, "a.txt"), 10);
        write(new File(dir, "b.txt"), 10);
        write(new File(dir, "c.txt"), 10);
        File pdf = write(new File(dir, "Dune.pdf"), 10);
        ActivityLocalBook activity = open();
        AliquotLinearLayout_EX addBar = (AliquotLinearLayout_EX) activity.findViewById(R.id.add2bookshelf);
        AliquotLinearLayout_EX baseBar = (AliquotLinearLayout_EX) activity.findViewById(R.id.pop_base);

        tick(activity, "a");
        tick(activity, "c");
        tick(activity, "Dune");
        // The add button's text carries the ticked count, 3 after a, c and Dune; select all still
        // shows its unselected text because b.txt is unticked.
        assertEquals("加入书架(3)", ((TextView) button(addBar, 4)).getText().toString());
        assertEquals("全选", ((TextView) button(baseBar, 3)).getText().toString());

        button(addBar, 4).performClick();
        idle();
        // Shelf records are looked up by the file's full path, and the record name is the file
        // name without its extension.
        assertNotNull(BookDatabase.getInstance().getBookByPath(a.getPath()));
        assertEquals("a", BookDatabase.getInstance().getBookByPath(a.getPath()).name);
        assertEquals("Dune", BookDatabase.getInstance().getBookByPath(pdf.getPath()).name);
        // The unticked b.txt must not be added.
        assertNull(BookDatabase.getInstance().getBookByPath(new File(dir, "b.txt").getPath()));
        // The toast should report how many books were added, 3 here.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3"));

        // select all, then cancel
        button(baseBar, 3).performClick();
        // Select all ticks the four files but not the covers folder, giving "(4)"; pressing it
        // again clears every tick back to "(0)".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("加入书架(4)", ((TextView) button(addBar, 4)).getText().toString());
        assertEquals("取消全选", ((TextView) button(baseBar, 3)).getText().toString());
        button(baseBar, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("加入书架(0)", ((TextView) button(addBar, 4)).getText().toString());

        // remove the ticked file from the shelf: the record goes, the file stays
        tick(activity, "a");
        // Button type 1 removes the ticked books from the shelf, after the confirm dialog.
        button(baseBar, 1).performClick();
        confirm();
        assertNull(BookDatabase.getInstance().getBookByPath(a.getPath()));
        // Only the database record goes; the file on disk must remain.
        assertTrue(a.exists());
    }

    @Test
    public void aLongPressedFileIsAddedDeletedOrRenamed() throws IOException {
        File book = write(new File(dir, "story.txt"), 10);
        File other = write(new File(dir, "other.txt"), 10);
        // The cache and cover files sit at paths AppPaths derives from the book's path, so a
        // rename must move them and a delete must remove them.
        File cache = write(new File(AppPaths.getCachePath(book.getPath()) + ".cache"), 3);
        File cover = write(new File(AppPaths.getCoverPath(book.getPath())), 3);
        ActivityLocalBook activity = open();

        // the menu: add, delete, rename
        longPress(activity, "story");
        // The menu's children are used by index: 0 adds, 1 deletes, 2 renames.
        ButtonGroupDialog menu = (ButtonGroupDialog) ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) menu.findViewById(R.id.setting_compound_layout);
        assertEquals("加入书架", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        idle();
        assertNotNull(BookDatabase.getInstance().getBookByPath(book.getPath()));

        // rename: an empty name is refused; the file, cache, cover and record follow a new name
        longPress(activity, "story");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.setting_compound_layout)).getChildAt(2).performClick();
        idle();
        InputDialog rename = (InputDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) rename.findViewById(R.id.alert_simple_confirm_tip);
        // The rename field starts with the current name, without ".txt".
        assertEquals("story", edit.getText().toString());
        // A name of a single space counts as empty: the dialog is expected to show the "名称不能为空"
        // toast and leave the file untouched.
        edit.setText(" ");
        ((ViewGroup) ((ViewGroup) rename.findViewById(R.id.alert_group_btn_id)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(book.exists());

        // The menu is opened again because the refused rename leaves it closed.
        longPress(activity, "story");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.setting_compound_layout)).getChildAt(2).performClick();
        idle();
        rename = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.alert_simple_confirm_tip)).setText("tale");
        ((ViewGroup) ((ViewGroup) rename.findViewById(R.id.alert_group_btn_id)).getChildAt(0)).getChildAt(0).performClick();
        // The extension is kept, so entering "tale" should produce tale.txt.
        File renamed = new File(dir, "tale.txt");
        assertTrue(renamed.exists());
        assertFalse(book.exists());
        assertTrue(new File(AppPaths.getCachePath(renamed.getPath()) + ".cache").exists());
        assertTrue(new File(AppPaths.getCoverPath(renamed.getPath())).exists());
        // The shelf record moves to the new path, and the old path must have no record left.
        assertNull(BookDatabase.getInstance().getBookByPath(book.getPath()));
        assertEquals("tale", BookDatabase.getInstance().getBookByPath(renamed.getPath()).name);
        assertTrue(names(activity).contains("tale"));

        // delete: file, cache, cover and record go
        longPress(activity, "tale");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.setting_compound_layout)).getChildAt(1).performClick();
        // Delete asks for confirmation before anything is removed.
        idle();
        confirm();
        assertFalse(renamed.exists());
        assertFalse(new File(AppPaths.getCachePath(renamed.getPath()) + ".cache").exists());
        assertFalse(new File(AppPaths.getCoverPath(renamed.getPath())).exists());
        assertNull(BookDatabase.getInstance().getBookByPath(renamed.getPath()));
        assertFalse(names(activity).contains("tale"));
        // Only the long-pressed file goes; other.txt in the same folder must stay.
        assertTrue(other.exists());
    }

    @Test
    public void aLongPressedFolderBecomesTheDefaultFolderTheBrowserOpensIn() throws IOException {
        write(new File(dir, "shelf/x.txt"), 10);
        ActivityLocalBook activity = open();
        // A long press on a folder offers to make it the default folder, and confirm accepts.
        longPress(activity, "shelf");
        confirm();
        assertEquals("已设为默认文件夹", ShadowToast.getTextOfLatestToast());
        // leaving saves the folder left last; the default folder still wins
        activity.finish();
        // The last-folder key still holds the folder that was on screen, not the one chosen as
        // default.
        assertEquals(dir.getPath() + "/", PreferenceStore.getInstance().getString("LastlocalBookPath", ""));

        ActivityLocalBook next = open();
        // On the next open the default folder wins over the saved last folder.
        assertEquals(new File(dir, "shelf").getPath() + "/", next.pathView.getText().toString());
    }

    @Test
    public void sortsIndexesAndFollowsFilesAppearingAndVanishing() throws Exception {
        File big = write(new File(dir, "zebra.txt"), 3000);
        File small = write(new File(dir, "apple.txt"), 10);
        File mid = write(new File(dir, "mango.txt"), 500);
        // The modified times make apple the newest (1.2e12 ms), then mango (1.1e12), then zebra
        // the oldest (1.0e12); by size apple has 10 bytes, mango 500 and zebra 3000.
        big.setLastModified(1000000000000L);
        small.setLastModified(1200000000000L);
        mid.setLastModified(1100000000000L);
        ActivityLocalBook activity = open();
        assertEquals("[文件夹], covers, [A], apple, [M], mango, [Z], zebra", String.join(", ", names(activity)));

        // folders stay first; files by size, then newest first, then by name again
        activity.sortBooks(3);
        // sortBooks(3) sorts by size, smallest first, and drops the section labels, while folders
        // still lead.
        assertEquals("covers, apple, mango, zebra", String.join(", ", names(activity)));
        // sortBooks(2) puts the newest first, which here gives the same order as size; making
        // zebra the newest (1.3e12) and sorting again moves it straight after covers.
        activity.sortBooks(2);
        assertEquals("covers, apple, mango, zebra", String.join(", ", names(activity)));
        big.setLastModified(1300000000000L);
        activity.sortBooks(2);
        assertEquals("covers, zebra, apple, mango", String.join(", ", names(activity)));
        // The sort type chosen last is saved under "fileSortType".
        assertEquals(2, PreferenceStore.getInstance().getInt("fileSortType", 0));
        // sortBooks(1) returns to name order, and the section labels come back.
        activity.sortBooks(1);
        assertEquals("[文件夹], covers, [A], apple, [M], mango, [Z], zebra", String.join(", ", names(activity)));

        // the A-Z index jumps to the letter's label row
        activity.showPopupMenu();
        // showPopupMenu opens the letter index as popupDialog; the drain lets it lay out.
        shadowOf(Looper.getMainLooper()).idle();
        LabelIndexAdapter index = activity.popupDialog.getAdapter();
        // indexOfLabel gives the adapter position of a letter's label row, or -1 for a letter with
        // no files: "[M]" sits at position 4 in "[文件夹], covers, [A], apple, [M], …".
        assertEquals(-1, index.indexOfLabel("B"));
        assertEquals(4, index.indexOfLabel("M"));
        android.widget.GridView grid = (android.widget.GridView) activity.popupDialog.findViewById(R.id.gridview_label);
        // Grid position 13 holds "M"; clicking it jumps the list there and closes the popup,
        // leaving popupDialog null.
        assertEquals("M", index.getItem(13));
        grid.performItemClick(null, 13, 13);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.popupDialog);

        // a book file made or deleted in the open folder appears or vanishes
        write(new File(dir, "new.txt"), 10);
        // notes.doc is written alongside new.txt to show that only book types are picked up by the
        // folder watch.
        File other = write(new File(dir, "notes.doc"), 10);
        // Waits up to 100 idle rounds, about 30 seconds, for new.txt to appear.
        for (int i = 0; i < 100 && !names(activity).contains("new"); i++)
            idle();
        assertTrue(names(activity).contains("new"));
        assertFalse(names(activity).contains("notes"));
        small.delete();
        // Waits in the same way for the deleted apple.txt to drop out of the list.
        for (int i = 0; i < 100 && names(activity).contains("apple"); i++)
            idle();
        assertFalse(names(activity).contains("apple"));
        other.delete();
    }

    private static String pinnedLabel(ActivityLocalBook activity, String top) {
        // Moves the named row to the top, drains the looper, then draws the list into a 320×480
        // bitmap so it lays out and paints its pinned label before labelText is read.
        activity.listView.setSelection(position(activity, top));
        shadowOf(Looper.getMainLooper()).idle();
        activity.listView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888)));
        return activity.listView.labelText.getText().toString();
    }

    @Test
    public void thePinnedLabelNamesTheSectionAtTheTopOfTheList() throws IOException {
        // Twenty files under M make the list long enough to scroll past the A section.
        for (int i = 0; i < 20; i++)
            write(new File(dir, "m" + i + ".txt"), 10);
        write(new File(dir, "apple.txt"), 10);
        ActivityLocalBook activity = open();
        assertEquals("文件夹", pinnedLabel(activity, "[文件夹]"));
        assertEquals("A", pinnedLabel(activity, "apple"));
        assertEquals("M", pinnedLabel(activity, "[M]"));
        // Scrolling back to the top after M must bring back the folder label, so the label follows
        // scrolling in both directions.
        assertEquals("文件夹", pinnedLabel(activity, "[文件夹]"));
    }
}
