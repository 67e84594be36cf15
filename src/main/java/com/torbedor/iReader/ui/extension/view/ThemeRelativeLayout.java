/*
 * The id given to setBackgroundResourceId is stored. Both that method and setTheme go through
 * applyBackground, which prefers the drawable from AppContext.skinBase and falls back to the app's
 * resource.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.AppContext;

/**
 * A RelativeLayout whose background follows the skin: the skin's drawable for the resource id,
 * else the app's own; setTheme applies it again after a skin change.
 */
public class ThemeRelativeLayout extends RelativeLayout {
    /**
     * Stays 0 until an id is set; while it is 0, applyBackground leaves the current background
     * alone.
     */
    private int backgroundResId;

    public ThemeRelativeLayout(Context context) {
        super(context);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBackgroundResourceId(int resId) {
        this.backgroundResId = resId;
        applyBackground();
    }

    public void setTheme() {
        applyBackground();
    }

    private void applyBackground() {
        // So setTheme on a layout that never had an id keeps whatever background XML or code gave
        // it.
        if (backgroundResId == 0) {
            return;
        }
        Drawable d = AppContext.skinBase == null ? null : AppContext.skinBase.getDrawable(backgroundResId);
        if (d != null) {
            setBackgroundDrawable(d);
        } else {
            setBackgroundResource(backgroundResId);
        }
    }
}
