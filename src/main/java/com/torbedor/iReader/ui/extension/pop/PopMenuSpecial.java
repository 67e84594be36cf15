/*
 * Adds a header bar with back, add-mark and search buttons above PopMenu's item grid, pinning the
 * header to the top. setActivity wires the header first and then lets PopMenu build the grid, so
 * the buttons get whatever listener setItemClickListener stored before that call. slideIn and
 * slideOut animate the header and the grid from opposite edges, and isTouchInside treats both
 * areas as inside the pop-up. onKeyDown extends PopMenu's D-pad handling so focus can pass between
 * the header and the first grid row.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BasePop;

/**
 * 菜单 (基础里面的特别扩展)
 * 
 */
public class PopMenuSpecial extends PopMenu {

    private LinearLayout headLayout;
    private ImageView backButton;
    private ImageView addMarkButton;
    private ImageView searchButton;
    private Animation inAnimation;
    /**
     * Listener for the three header buttons only; it is a separate field from PopMenu's private
     * one, so grid items keep PopMenu's listener.
     */
    private OnClickListener itemClickListener;

    public PopMenuSpecial(Context context) {
        super(context);
    }

    public PopMenuSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopMenuSpecial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setActivity(Activity activity) {
        // The header comes from this view's own layout and is painted with the background PopMenu
        // read from its attributes.
        headLayout = (LinearLayout) findViewById(R.id.default_menu_head);
        headLayout.setBackgroundDrawable(background);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the parent's top, the edge its slide-in-top animation starts from.
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headLayout.setLayoutParams(layoutParam);

        backButton = (ImageView) findViewById(R.id.read_back);
        addMarkButton = (ImageView) findViewById(R.id.add_mark_id);
        searchButton = (ImageView) findViewById(R.id.menu_head_item_search);

        // The listener is read at this point; a later setItemClickListener call does not reach the
        // buttons.
        searchButton.setOnClickListener(itemClickListener);
        addMarkButton.setOnClickListener(itemClickListener);
        backButton.setOnClickListener(itemClickListener);
        // Runs last, once the header is ready, and builds the item grid.
        super.setActivity(activity);
    }

    public final void setItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected final boolean isTouchInside(int x, int y) {
        Rect rect = new Rect();
        rect.bottom = headLayout.getMeasuredHeight();
        rect.top = headLayout.getTop();
        rect.left = 0;
        rect.right = headLayout.getMeasuredWidth();
        if (rect.contains(x, y)) {
            return true;
        }

        rect.bottom = container.getTop() + container.getMeasuredHeight();
        rect.top = container.getTop();
        rect.right = container.getMeasuredWidth();
        return rect.contains(x, y);
    }

    @Override
    public final synchronized void slideIn() {
        // Does not call super.slideIn. The pop-up is added to the activity only when the window
        // holds no view with this id yet, so a second call while it is shown does nothing.
        if (activity.getWindow().findViewById(getId()) == null) {
            added = true;

            // The cast reads BasePop's background field rather than the one PopMenu declares,
            // because a field is chosen by the static type.
            if (((BasePop) this).background != null) {
                container.setBackgroundDrawable(((BasePop) this).background);
            }
            activity.addContentView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The header slides in from the top and the grid from the bottom; currentAnimation
            // holds the grid's animation.
            if (animated) {
            	inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
                currentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
                headLayout.setAnimation(inAnimation);
                container.setAnimation(currentAnimation);
            }
            int rowSize = container.getChildCount();
            for (int i = 0; i < rowSize; i++) {
                ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                // 第一个
                if (viewGroup.getChildCount() > 0) {
                    viewGroup = (ViewGroup) viewGroup.getChildAt(0);
                    viewGroup.requestFocus();
                    break;
                }
            }
        }
    }

    @Override
    public final synchronized void slideOut() {
        super.slideOut();
        // After the base slide-out, the header gets its own slide-out-top animation, started at
        // once.
        currentAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        headLayout.startAnimation(currentAnimation);
    }

    @Override
    protected final void bindItems() {
        super.bindItems();
    }

    @Override
    protected final void bindSelection() {
        super.bindSelection();
    }

    public final void hideSearch() {
        View view = findViewById(R.id.menu_head_item_search);
        // The search button may be absent from the layout; GONE also frees its space in the
        // header.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String log = "PopMenu keydown keycode " + keyCode;
        int rowSize = container.getChildCount();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (addMarkButton.isFocused() || searchButton.isFocused() || backButton.isFocused()) {
                    for (int i = 0; i < rowSize; i++) {
                        ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                        if (viewGroup.getChildCount() > 0) {
                            viewGroup = (ViewGroup) viewGroup.getChildAt(0);
                            viewGroup.requestFocus();
                            return true;
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (rowSize > 0) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(0);
                    int viewGroupChildCount = viewGroup.getChildCount();
                    for (int j = 0; j < viewGroupChildCount; j++) {
                        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(j);
                        String focusLog = "viewGroup2.isFocusable() " + viewGroup2.isFocusable();
                        if (viewGroup2.isFocused()) {
                            // The key is not consumed here; after focus moves it still reaches
                            // PopMenu.onKeyDown, which then finds no focused grid item and passes
                            // it on to its base class.
                            addMarkButton.requestFocus();
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                for (int i = 0; i < rowSize; i++) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                    if (viewGroup.getChildCount() > 0) {
                        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
                        String focusLog = "viewGroup2.isFocusable() " + viewGroup2.isFocusable();
                        if (viewGroup2.isFocused()) {
                            return true;
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                for (int i = 0; i < rowSize; i++) {
                    ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
                    int viewGroupChildCount = viewGroup.getChildCount();
                    if (viewGroupChildCount > 0) {
                        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(viewGroupChildCount - 1);
                        String focusLog = "viewGroup2.isFocusable() " + viewGroup2.isFocusable() + " " + viewGroupChildCount;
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
}
