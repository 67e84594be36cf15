/*
 * Both setters look the id up in AppContext.skinBase first. They fall back to the app's own
 * resource when there is no skin or the skin has no drawable for the id. The id is not kept, so
 * after a skin change the setter must be called again.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.torbedor.iReader.app.AppContext;

/**
 * An ImageButton whose image and background are the skin's drawables for the resource ids, else
 * the app's own.
 */
public class ImageButton_TH extends ImageButton {
    public ImageButton_TH(Context context) {
        super(context);
    }

    public void setSrcImageId(int resId) {
        Drawable d = AppContext.skinBase == null ? null : AppContext.skinBase.getDrawable(resId);
        if (d != null) {
            setImageDrawable(d);
        } else {
            setImageResource(resId);
        }
    }

    public void setBackgroundId(int resId) {
        Drawable d = AppContext.skinBase == null ? null : AppContext.skinBase.getDrawable(resId);
        if (d != null) {
            setBackgroundDrawable(d);
        } else {
            setBackgroundResource(resId);
        }
    }
}
