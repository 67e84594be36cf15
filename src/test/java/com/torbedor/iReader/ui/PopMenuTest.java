/*
 * Tests the pop-up menus and the shelf edit bar on an ActivityBase. Each menu is inflated from its
 * layout, given an adapter from MenuFactory and the activity, and then slideIn attaches it to the
 * activity's window. Clicks and touches go through the real views, and the main looper is advanced
 * so the closing animations can run. The edit bar test also shows that the selected count in
 * GalleryManager decides which bar buttons are enabled.
 */
package com.torbedor.iReader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.pop.PopMenu;
import com.torbedor.iReader.ui.extension.pop.PopMenuSpecial;
import com.torbedor.iReader.ui.extension.pop.ShelfEditPop;
import com.torbedor.iReader.ui.extension.pop.gallery.GalleryManager;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopMenuTest {
    private ActivityBase activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    @Test
    public void theShelfMenuBuildsItsGridWithLabelsAndReportsTheClickedItemsId() {
        final List<MenuItem> clicked = new ArrayList<MenuItem>();
        // setAdapter and setActivity come before slideIn, which attaches the menu to that
        // activity's window, as the findViewById check shows.
        PopMenu menu = (PopMenu) LayoutInflater.from(activity).inflate(R.layout.menu, null);
        menu.setAdapter(MenuFactory.createShelfMenu(activity));
        menu.setItemClickListener(new PopMenuListener() {
            @Override
            public void onMenuItemClick(Object item) {
                clicked.add((MenuItem) item);
            }
        });
        menu.setActivity(activity);
        menu.slideIn();
        assertNotNull(activity.getWindow().findViewById(menu.getId()));

        // 8 items in rows of 4: the second row's first cell is "Settings" (id 4)
        ViewGroup grid = (ViewGroup) menu.getChildAt(0);
        // The grid's children are rows, and each row's children are cells that hold a label view.
        assertEquals(2, grid.getChildCount());
        ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
        assertEquals("设置", ((TextView) cell.findViewById(R.id.menu_item_text)).getText().toString());
        // The listener receives the MenuItem itself, here the entry with id 4.
        cell.performClick();
        assertEquals(4, clicked.get(0).id);

        // A click closes the menu: after one second of looper time the menu is no longer attached.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(menu.isAttached());
    }

    @Test
    public void aTapInTheGapBetweenTheReadingMenusRowsLeavesTheMenuOpen() {
        PopMenuSpecial menu = (PopMenuSpecial) LayoutInflater.from(activity).inflate(R.layout.menu_head, null);
        menu.setAdapter(MenuFactory.createReadMenuB(activity));
        menu.setActivity(activity);
        menu.slideIn();
        // Idling lets the slide-in and the layout finish, so the rows have real positions before
        // the tap.
        shadowOf(Looper.getMainLooper()).idle();

        // the second row's top padding, between the cells of the two rows
        ViewGroup grid = (ViewGroup) menu.getChildAt(1);
        // Row tops are relative to the grid, so the grid's own top is added; the extra pixel puts
        // the tap just inside the second row, at the menu's horizontal middle.
        int y = grid.getTop() + grid.getChildAt(1).getTop() + 1;
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Only a down event is sent, and a second later the menu is still attached, so a tap at
        // that spot does not close it.
        assertNotNull(activity.getWindow().findViewById(menu.getId()));
    }

    @Test
    public void theEditBarShowsItsLabelsReportsClicksAndFollowsTheSelectionCount() {
        final List<Integer> types = new ArrayList<Integer>();
        ShelfEditPop pop = new ShelfEditPop(activity);
        pop.setActivity(activity);
        pop.slideIn();
        // The listener is set after slideIn, and clicks still reach it.
        pop.setModuleListener(new ModuleListener() {
            @Override
            public void onModuleClick(ModuleEvent event) {
                types.add(event.type);
            }
        });
        // hideAfterAnimation returns the bar, whose first two children are the buttons checked
        // here.
        AliquotLinearLayout_EX bar = pop.hideAfterAnimation();
        CompoundButton_EX selectAll = (CompoundButton_EX) bar.getChildAt(0);
        CompoundButton_EX move = (CompoundButton_EX) bar.getChildAt(1);
        assertEquals("全选", selectAll.getText().toString());
        // The second button's label ends with the selected count, which is 0 at first.
        assertEquals("删除(0)", move.getText().toString());

        move.performClick();
        // Clicking the second button reports a ModuleEvent of type 1.
        assertEquals(Integer.valueOf(1), types.get(0));

        // A count of 0 disables the second button while the first stays enabled, and a count of 2
        // enables it again.
        GalleryManager.getInstance().setSelectedCount(0);
        assertFalse(move.isEnabled());
        assertTrue(selectAll.isEnabled());
        GalleryManager.getInstance().setSelectedCount(2);
        assertTrue(move.isEnabled());

        // updateButtons(2, 2) writes 2 into the second label and switches the first label to its
        // other text.
        pop.updateButtons(2, 2);
        assertEquals("删除(2)", move.getText().toString());
        assertEquals("取消全选", selectAll.getText().toString());
        pop.slideOut();
    }
}
