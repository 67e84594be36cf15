/*
 * Frame of the left slide bar. init reads the width attribute, attaches the gesture and touch
 * helpers and loads a background tile, which dispatchDraw repeats behind the children. bindData
 * must be called before setFocusEnabled or any focus change, since it looks up the SlideScrollView
 * that both use; it also sets the header background from SideBarManager. The data map and the
 * listener go straight to the scroll view, which builds the item rows.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.config.SideBarManager;

import java.util.LinkedHashMap;

/**
 * 左侧滑动栏 view
 */
public class SlideMenu_EX extends FrameLayout {

    /**
     * Loaded once in init; its width and height set the tiling step in dispatchDraw.
     */
    private Bitmap backgroundTile;
    SlideGestureHandler gestureHelper;
    /**
     * 侧边栏可以容纳的最大宽度
     */
    private int menuWidth;

    /**
     * Looked up on the first bindData call and null until then.
     */
    private SlideScrollView contentView;

    private int tileWidth, tileHeight;

    public SlideMenu_EX(Context context, AttributeSet attribute) {
        super(context, attribute);
        init(context, attribute);
    }

    public SlideMenu_EX(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attribute) {
        TypedArray a = context.obtainStyledAttributes(attribute, AttrIds.sixAttrIds);
        // When attribute index 5 is absent, menuWidth stays 0 and setMenuWidthPercent then yields
        // a width of 0.
        if (a.hasValue(5)) {
            menuWidth = a.getInt(5, 1);
        }

        if (a.hasValue(2)) {
            @SuppressWarnings("unused")
            int content = a.getResourceId(2, 0);
        }
        a.recycle();
        
        gestureHelper = new SlideGestureHandler(this, new GestureDetector.SimpleOnGestureListener());
        setOnTouchListener(new SlideTouchListener(this));

        backgroundTile = BitmapCache.getInstance().getBitmap("/res/raw/sidebar_base.png", null);
        // The tile size is read once here, so backgroundTile must be non-null.
        tileHeight = backgroundTile.getHeight();
        tileWidth = backgroundTile.getWidth();

        setDrawingCacheEnabled(true);
    }

    /**
     * 设置侧边栏宽度
     */
    public final void setMenuWidthPercent(int percent) {
        // Integer math with the product taken first: a menuWidth of 400 at 75 percent gives 400 *
        // 75 / 100 = 300 pixels wide.
        super.setLayoutParams(new LayoutParams(menuWidth * percent / 100, LayoutParams.FILL_PARENT));
    }

    @SuppressWarnings("rawtypes")
    public final void bindData(LinkedHashMap data, SlideActionListener al) {
        View content = findViewById(R.id.slideLeft_head);
        content.setBackgroundDrawable(SideBarManager.getInstance().loadDrawable(SideBarManager.getInstance().getSideBarName()));
        
        // A rebind clears the old rows before setData adds a new container; the first bind looks
        // the view up instead.
        if (contentView != null)
            contentView.removeAllViews();
        else
            contentView = (SlideScrollView) findViewById(R.id.slideLeft_content);
        contentView.setData(data, al);
    }

    public final void setFocusEnabled(boolean enable) {
        contentView.setKeyEnabled(enable);
    }

    /**
     * 绘制侧边栏的背景
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        canvas.clipRect(rect);
        // Tiles start at the canvas origin and step by the tile size while below rect.bottom and
        // rect.right; with a 64-pixel tile and a bottom of 200, rows are drawn at 0, 64, 128 and
        // 192, and the clip cuts off the overhang.
        for (int i = 0; i < rect.bottom; i += tileHeight)
            for (int j = 0; j < rect.right; j += tileWidth)
                canvas.drawBitmap(backgroundTile, j, i, null);

        // Children are drawn after the tiles so they appear on top of them.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Moves focus to the first row of the content; contentView must already be set by
        // bindData.
        if (gainFocus && contentView.getChildCount() > 0) {
            contentView.getChildAt(0).requestFocus();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }
}
