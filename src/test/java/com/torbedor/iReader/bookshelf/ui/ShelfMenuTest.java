/*
 * Exercises the bookshelf's options menu, its sort, feedback, about and share dialogs, and the
 * sliding side menu under Robolectric. menu opens the popup through onMenuOpened and clicks the
 * view whose MenuItem tag carries the wanted id. find and withTag walk a view tree depth-first to
 * reach widgets by class or by tag. started pops the next started activity so each assertion sees
 * only what the last click launched. The feedback and side-menu tests start StubServer and block
 * in StubServer.await until the effect shows.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin;
import com.torbedor.iReader.bookshelf.SideLeft.SlideItem;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.local.ui.ActivityLocalBook;
import com.torbedor.iReader.market.MarketActivity;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.setting.ui.ActivitySettingDefault;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.util.DisplayUtil;
import com.vellelor.iReader.keyboard.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shelf's options menu and its dialogs (sort, feedback, about), and the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfMenuTest extends ShelfTestBase {
    /**
     * Runs mountStorage and returningUser from ShelfTestBase before every test, so each test
     * starts the shelf from the same state.
     */
    @Before
    public void setUp() {
        mountStorage();
        returningUser();
    }

    /**
     * Collects matches in pre-order, root first, so list order follows the view tree; the sort and
     * share tests index into it on that basis.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Returns the first view in pre-order whose tag is a tagType and passes which. The predicate
     * is tested only after isInstance, so the casts in callers' lambdas never see another tag
     * type. It returns null if nothing matches.
     */
    public static View withTag(View root, Class<?> tagType, java.util.function.Predicate<Object> which) {
        if (root.getTag() != null && tagType.isInstance(root.getTag()) && which.test(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withTag(((ViewGroup) root).getChildAt(i), tagType, which);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The MENU key, then the item with that id. */
    static void menu(android.app.Activity shelf, int id) {
        // Passes a null Menu and waits 100 ms for the popup to attach. It then clicks the matching
        // item and waits 500 ms for the click to take effect; a missing id throws
        // NullPointerException.
        shelf.onMenuOpened(0, null);
        idle(100);
        withTag(shelf.getWindow().getDecorView(), MenuItem.class, t -> ((MenuItem) t).id == id).performClick();
        idle(500);
    }

    static String started(ActivityBookShelf shelf) {
        Intent i = shadowOf(shelf).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theOptionsMenuOpensImportSettingsAboutManagementAndShare() {
        ActivityBookShelf shelf = startShelf();
        menu(shelf, 1);
        assertEquals(ActivityLocalBook.class.getName(), started(shelf));
        menu(shelf, 4);
        assertEquals(ActivitySettingDefault.class.getName(), started(shelf));

        menu(shelf, 6);
        assertEquals(getString(R.string.no_serialize_book), ShadowToast.getTextOfLatestToast());

        menu(shelf, 8);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.about_us)).getText().toString().contains("6.3.0"));
        // its button checks for an update now
        ShelfStartTest.clickButton(about, 0);
        assertEquals(getString(R.string.request_software_update),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text_show_id)).getText().toString());

        menu(shelf, 9);
        assertEquals(ShelfMode.Edit, shelf.editMode);
        assertTrue(shelf.editPop.isAttached());
        // back leaves the edit mode
        shelf.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        frames(shelf, 1000);
        assertEquals(ShelfMode.Pub, shelf.editMode);

        menu(shelf, 7);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog && share.isShowing());
        assertTrue(find(share.getWindow().getDecorView(), CompoundButton_EX.class).size() >= 3);
    }

    static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void sortingByNameOrByRecentReordersTheShelf() throws Exception {
        String b = addBook("Banana.txt", 1, "x");
        String a = addBook("Apple.txt", 1, "x");
        ActivityBookShelf shelf = startShelf();
        menu(shelf, 2);
        List<CompoundButton_EX> choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CompoundButton_EX.class);
        choices.get(0).performClick();
        idle(100);
        List<String> paths = ShelfStartTest.pathsShown(shelf);
        assertTrue(paths.toString(), paths.indexOf(a) < paths.indexOf(b));
        assertEquals(1, com.torbedor.iReader.read.settings.SettingManager.getInstance().getThemeConfig().sortOrder);

        menu(shelf, 2);
        choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CompoundButton_EX.class);
        choices.get(1).performClick();
        idle(100);
        assertEquals(0, com.torbedor.iReader.read.settings.SettingManager.getInstance().getThemeConfig().sortOrder);
    }

    @Test
    public void feedbackIsPostedAndAnEmptyOneRefused() throws Exception {
        StubServer.start();
        ActivityBookShelf shelf = startShelf();
        menu(shelf, 3);
        Dialog feedback = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof com.torbedor.iReader.ui.extension.alert.FeedbackDialog) {
                feedback = d;
            }
        }
        View submit = find(feedback.findViewById(R.id.buttom_unselected), CompoundButton_EX.class).get(0);
        submit.performClick();
        idle(100);
        assertEquals(getString(R.string.feedback_no_message), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(R.id.messagebox)).setText("Please add more fonts");
        submit.performClick();
        StubServer.await(() -> getString(R.string.feedback_ok).equals(ShadowToast.getTextOfLatestToast()));
        File posted = new File(StubServer.data, "posted/app/u/p/api.php/Act=feedback/1");
        assertTrue(new String(Files.readAllBytes(posted.toPath()), "UTF-8").contains("message=Please add more fonts"));
    }

    @Test
    public void theSideMenuSlidesOpenAndItsItemsOpenTheStoreTheMarketAndThePlugins() throws Exception {
        StubServer.start();
        ActivityBookShelf shelf = startShelf();
        // The first shelf only serves to let the side-menu request finish, shown by SIDE_REQ_DATE
        // reaching DisplayUtil.today(); the rest of the test works on a fresh shelf.
        StubServer.await(() -> PreferenceStore.getInstance().getInt("SIDE_REQ_DATE", 0) == DisplayUtil.today());
        shelf.finish();
        shelf = startShelf();
        // Touching headLeftView and running 1000 ms of frames slides bookShelfView open.
        touch(shelf, shelf.headLeftView);
        frames(shelf, 1000);
        assertTrue(shelf.bookShelfView.isOpen());

        // Side items are found by their SlideItem title. The store is started for a result with a
        // url extra, while Apps and Plug-ins start MarketActivity and ActivityPlugin.
        View store = withTag(shelf.slideMenu, SlideItem.class, t -> "Book store".equals(((SlideItem) t).title));
        store.performClick();
        Intent online = shadowOf(shelf).getNextStartedActivityForResult().intent;
        assertEquals(ActivityOnline.class.getName(), online.getComponent().getClassName());
        assertEquals("http://ah2.bookstore.example/store/recommend.html", online.getStringExtra("url"));
        assertNotNull(withTag(shelf.slideMenu, SlideItem.class, t -> "Apps".equals(((SlideItem) t).title)));
        withTag(shelf.slideMenu, SlideItem.class, t -> "Apps".equals(((SlideItem) t).title)).performClick();
        assertEquals(MarketActivity.class.getName(), started(shelf));
        withTag(shelf.slideMenu, SlideItem.class, t -> "Plug-ins".equals(((SlideItem) t).title)).performClick();
        assertEquals(ActivityPlugin.class.getName(), started(shelf));

        // back closes the menu
        shelf.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        frames(shelf, 1000);
        assertTrue(!shelf.bookShelfView.isOpen());
    }
}
