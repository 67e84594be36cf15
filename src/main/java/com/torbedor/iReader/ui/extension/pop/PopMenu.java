/*
 * Builds a grid-shaped pop-up menu from the items of dataAdapter and moves D-pad focus across it.
 * initAttributes reads the column count and a background drawable from styled attributes.
 * setActivity then splits the items into rows of columnCount views inside a vertical container, so
 * item i sits in row i / columnCount, column i % columnCount. bindItems, bindSelection and the key
 * handling rebuild that position from row and column with the same formula, so they depend on
 * setActivity having run first and on only the last row being short. onKeyDown moves focus row by
 * row and stops at the grid's edges.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.base.BasePopData;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.util.DisplayUtil;

public class PopMenu extends BasePopData {

    /**
     * Drawable from attribute index 2, possibly swapped for a skin drawable in initAttributes;
     * PopMenuSpecial paints its header with it.
     */
    protected Drawable background;
    /**
     * Items per row, from attribute index 0; while it is 0 or below, setActivity builds no grid.
     */
    private int columnCount;
    /**
     * 默认选中的position
     */
    private int selectedIndex;
    /**
     * One listener instance is shared by every item view; setActivity gives each item view its
     * position as id and its adapter item as tag.
     */
    private OnClickListener itemClickListener = new MenuClickListener(this);


    public PopMenu(Context context) {
        super(context, null);
    }

    public PopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // The grid is built only for a positive column count, which also keeps the divisions and
        // modulo below from dividing by zero.
        if (columnCount > 0) {
            int totalCount = dataAdapter.getCount();
            // container is replaced by a new vertical LinearLayout, weighted and aligned to the
            // bottom; each row built below is one horizontal LinearLayout inside it.
            container = new LinearLayout(getContext());
            ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cParams.gravity = Gravity.BOTTOM;
            cParams.weight = 1;
            container.setLayoutParams(cParams);


            // The same params object is given to every row and every item, so each of them gets
            // weight 1 and centre gravity.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.weight = 1;
            lParams.gravity = Gravity.CENTER;

            int rowCount;
            // Ceiling division: 7 items in 3 columns gives 7 / 3 + 1 = 3 rows holding 3, 3 and 1
            // items, while 6 items gives exactly 2 rows.
            if (totalCount % columnCount == 0) {
                rowCount = totalCount / columnCount;
            } else {
                rowCount = totalCount / columnCount + 1;
            }
            int padding = DisplayUtil.dipToPixel(getContext(),
                    5);

            for (int i = 0; i < rowCount; i++) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setLayoutParams(lParams);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // Every row gets the 5 dp gap on top, and only the last row also gets it at the
                // bottom, so the gap between rows is not doubled.
                layout.setPadding(0, padding, 0, i == rowCount - 1 ? padding : 0);

                // j covers this row's slice from columnCount * i up to columnCount * (i + 1), cut
                // short at totalCount; for the last row of the 7-item example that is only j = 6.
                for (int j = columnCount * i; j < (i + 1) * columnCount && j < totalCount; j++) {
                    int position = j;
                    // getView is called with null here to create the view; bindItems later passes
                    // the existing view back so it is rebound in place.
                    View view = dataAdapter.getView(null, position);
                    view.setTag(dataAdapter.getItem(position));
                    view.setId(position);
                    view.setOnClickListener(itemClickListener);
                    view.setLayoutParams(lParams);
                    view.setFocusable(true);
                    // Selector background so the focused item is visibly marked during D-pad
                    // navigation.
                    view.setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
                    layout.addView(view);
                    String log = "line :" + i + " i:" + position + " mName:"
                            + ((MenuItem) dataAdapter.getItem(position)).title;
                }
                layout.setFocusable(true);
                container.addView(layout, i);
            }
            addView(container, layoutParams);
        }
    }

    @Override
    protected final void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.threeAttrIdsC);
        if (array.hasValue(0)) {
            columnCount = array.getInt(0, -1);
        }
        if (array.hasValue(2)) {
            background = array.getDrawable(2);
            if (array.hasValue(2)) {
                int id = array.getResourceId(2, 0);
                if (id != 0 && AppContext.skinBase != null
                        && !AppContext.skinBase.isDefaultTheme(SettingManager.getInstance().getThemeConfig().skinName)) {
                    Drawable drawable = AppContext.skinBase.getDrawable(id);
                    if (drawable != null) {
                        background = drawable;
                    } else {
                        background = array.getDrawable(2);
                    }
                } else {
                    background = array.getDrawable(2);
                }
            }

        }
        // A TypedArray must be recycled after use, so no attribute may be read from array after
        // this line.
        array.recycle();
    }

    @Override
    public synchronized void slideIn() {
        super.slideIn();
        int rowSize = container.getChildCount();
        for (int i = 0; i < rowSize; i++) {
            ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
            int viewGroupChildCount = viewGroup.getChildCount();
            if (viewGroupChildCount > 0) {
                ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                viewGroup2.requestFocus();
                break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void bindItems() {
        int rowSize = container.getChildCount();
        for (int i = 0; i < rowSize; i++) {
            ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
            int viewGroupChildCount = viewGroup.getChildCount();
            for (int j = 0; j < viewGroupChildCount; j++) {
                int position = columnCount * i + j;
                ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(j);
                dataAdapter.getView(viewGroup2, position);
            }
        }
    }

    @Override
    protected void bindSelection() {
        // Only the view at selectedIndex is rebound. The break leaves the inner loop only, and no
        // later row can match. selectedIndex is set by setSelection (0 until then).
        int rowSize = container.getChildCount();
        for (int i = 0; i < rowSize; i++) {
            ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
            int viewGroupChildCount = viewGroup.getChildCount();
            for (int j = 0; j < viewGroupChildCount; j++) {
                int position = columnCount * i + j;
                if (selectedIndex == position) {
                    ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(j);
                    dataAdapter.getView(viewGroup2, position);
                    break;
                }
            }
        }
    }

    /**
     * Moves focus between rows and consumes keys that would carry focus out of the grid; any key
     * not consumed here goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String log = "PopMenu keydown keycode " + keyCode;
        int rowSize = container.getChildCount();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (rowSize > 0) {
                    for (int i = 0; i < rowSize; i++) {
                        ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                        int viewGroupChildCount = viewGroup.getChildCount();
                        for (int j = 0; j < viewGroupChildCount; j++) {
                            ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(j);
                            String focusLog = "viewGroup2.isFocusable() " + viewGroup2.isFocused();

                            if (viewGroup2.isFocused()) {
                                // On the top row an up key is consumed, so focus stays in the
                                // grid.
                                if (i == 0) return true;

                                // Every row above the last one is full, so column j always exists
                                // in the row above.
                                ViewGroup viewGroup3 = (ViewGroup) container.getChildAt(i - 1);
                                ((ViewGroup) viewGroup3.getChildAt(j)).requestFocus();
                                return true;
                            }
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                for (int i = 0; i < rowSize; i++) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                    int viewGroupChildCount = viewGroup.getChildCount();
                    for (int j = 0; j < viewGroupChildCount; j++) {
                        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(j);
                        String focusLog = "viewGroup2.isFocusable() " + viewGroup2.isFocused();
                        if (viewGroup2.isFocused()) {
                            // On the last row a down key is consumed.
                            if (i == rowSize - 1) return true;

                            // The row below may be the short last row, so the column is clamped:
                            // from column 2 into a one-item row, min(2, 0) picks column 0.
                            ViewGroup viewGroup3 = (ViewGroup) container.getChildAt(i + 1);
                            ((ViewGroup) viewGroup3.getChildAt(Math.min(j, viewGroup3.getChildCount() - 1))).requestFocus();
                            return true;
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left is consumed only when the first item of some row has focus; otherwise the
                // key falls through to super, so focus can still move within a row.
                for (int i = 0; i < rowSize; i++) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                    int viewGroupChildCount = viewGroup.getChildCount();
                    if (viewGroupChildCount > 0) {
                        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                        String focusLog = "viewGroup2.isFocusable() " + viewGroup2.isFocusable();
                        if (viewGroup2.isFocused()) {
                            return true;
                        }
                    }

                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right is consumed when the last existing item of a row has focus, which in the
                // short last row may be its only item.
                for (int i = 0; i < rowSize; i++) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                    int viewGroupChildCount = viewGroup.getChildCount();
                    if (viewGroupChildCount > 0) {
                        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(viewGroupChildCount - 1);
                        String focusLog = "viewGroup2.isFocusable() " + viewGroup2.isFocusable()
                                + " " + viewGroupChildCount;
                        if (viewGroup2.isFocused()) {
                            return true;
                        }
                    }

                }
            }
            return super.onKeyDown(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }

    /** Marks the item at that position as the chosen one. */
    public void setSelection(int index) {
        selectedIndex = index;
    }
}
