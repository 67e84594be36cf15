/*
 * Adds nothing to ImageView_TH but a separate type. Both constructors pass straight through, so
 * skin handling is that of ImageView_TH.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A skin-aware image button of a title bar.
 */
public class ImageView_EX_TH extends ImageView_TH {
    public ImageView_EX_TH(Context context) {
        super(context);
    }

    public ImageView_EX_TH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
