/*
 * Overriding setImageResource routes every image set by id through the skin lookup and remembers
 * the id. setTheme replays that id to pick up the new skin's drawable.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.app.AppContext;

/**
 * An ImageView whose image is the skin's drawable for the resource id, else the app's own;
 * setTheme applies it again after a skin change.
 */
public class ImageView_TH extends ImageView {
    /**
     * The last id given to setImageResource. It stays 0 until one is set, and setTheme takes 0 as
     * nothing to reapply.
     */
    private int imageResId;

    public ImageView_TH(Context context) {
        super(context);
    }

    public ImageView_TH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        this.imageResId = resId;
        Drawable d = AppContext.skinBase == null ? null : AppContext.skinBase.getDrawable(resId);
        if (d != null) {
            setImageDrawable(d);
        } else {
            super.setImageResource(resId);
        }
    }

    public void setTheme() {
        if (imageResId != 0) {
            setImageResource(imageResId);
        }
    }
}
