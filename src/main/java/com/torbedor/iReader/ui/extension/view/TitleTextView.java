/*
 * The colour id defaults to the title colour. setColor stores a new id and applies it at once
 * through setTheme, which reads the colour from AppContext.skinBase.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

/**
 * A title whose text colour is the skin's colour (the title colour unless setColor names
 * another); setTheme applies it again after a skin change.
 */
public class TitleTextView extends TextView {
    private int colorResId = R.color.general__color__title;

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int colorResId) {
        this.colorResId = colorResId;
        setTheme();
    }

    public void setTheme() {
        // Without a skin the text keeps its current colour, but the id is still kept for the next
        // setTheme.
        if (AppContext.skinBase != null) {
            setTextColor(AppContext.skinBase.getColor(colorResId));
        }
    }
}
