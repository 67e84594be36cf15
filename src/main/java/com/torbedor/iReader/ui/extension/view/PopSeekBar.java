/*
 * A plain SeekBar under its own name. Both constructors pass straight through, so its behaviour
 * and XML attributes are SeekBar's.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The slider of a pop-up's seek row.
 */
public class PopSeekBar extends SeekBar {
    public PopSeekBar(Context context) {
        super(context);
    }

    public PopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
