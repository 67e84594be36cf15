/*
 * The constructors taking an AttributeSet give the button the menu text colour, size 15 and
 * centred text. They also store a button size of 50x40 dip, or 65x55 dip when the screen is wider
 * than 480 or taller than 800, converted to pixels. The single-argument constructor skips this, so
 * getBtnHei and getBtnWid return 0 there.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.util.DisplayUtil;

public class Button extends android.widget.Button
{
    private int btnHeight, btnWidth;

    public Button(Context context)
    {
        super(context);
    }

    public Button(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupStyle(context);
    }

    public Button(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupStyle(context);
    }

    private void setupStyle(Context context)
    {
        Resources res = context.getResources();
        setTextColor(res.getColorStateList(R.color.menu__color__content));
        setTextSize(15);
        setGravity(Gravity.CENTER);
        int width = 50;
        int height = 40;
        // larger buttons on big screens
        if (Device.getScreenWidth() > 480 || Device.getScreenHeight() > 800)
        {
            width = 65;
            height = 55;
        }
        // Converts the dip sizes to pixels for the current display density.
        btnWidth = DisplayUtil.dipToPixel(getContext(), width);
        btnHeight = DisplayUtil.dipToPixel(getContext(), height);
        measure(btnWidth, btnHeight);
    }

    public int getBtnHei()
    {
        return btnHeight;
    }

    public int getBtnWid()
    {
        return btnWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }
}
