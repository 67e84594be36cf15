/*
 * setBackgroundID tries the skin's drawable first and falls back to the app resource when there is
 * no skin or the skin lacks the id. The id is not stored, so nothing reapplies it after a skin
 * change.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.AppContext;

/**
 * A LinearLayout whose background is the skin's drawable for the resource id, else the app's own.
 */
public class ThemeLinearLayout extends LinearLayout {
    public ThemeLinearLayout(Context context) {
        super(context);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundID(int resId) {
        Drawable d = AppContext.skinBase == null ? null : AppContext.skinBase.getDrawable(resId);
        if (d != null) {
            setBackgroundDrawable(d);
        } else {
            setBackgroundResource(resId);
        }
    }
}
