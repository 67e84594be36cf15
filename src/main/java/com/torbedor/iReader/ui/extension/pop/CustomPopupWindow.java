/*
 * Wraps a content view in a pop-up window sized to its content that reacts to touches outside it.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A pop-up window around a view, as big as its content, closed by a touch outside it. */
public class CustomPopupWindow extends PopupWindow {
    public CustomPopupWindow(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // PopupWindow needs a background drawable on older Android versions before outside touches
        // or back close it; colour 0 is fully transparent.
        setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
    }
}
