/*
 * Adds a title text above the button row of GroupButtonUnSelected. A layout rule moves the row's
 * container below the title, and setTitleId fills in the title text.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A titled row of choice buttons built from a string-array; the chosen one stays checked.
 */
public class GroupButtonCompound extends GroupButtonUnSelected {
    private TextView titleView;

    public GroupButtonCompound(Context context) {
        super(context);
        addTitle(context);
    }

    public GroupButtonCompound(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTitle(context);
    }

    /**
     * Runs after the superclass constructor has built the container, which this step needs. The
     * title takes android.R.id.title so that the BELOW rule can point at it.
     */
    private void addTitle(Context context) {
        this.titleView = new TextView(context);
        this.titleView.setId(android.R.id.title);
        addView(this.titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams lp = (LayoutParams) this.container.getLayoutParams();
        lp.addRule(BELOW, android.R.id.title);
        this.container.setLayoutParams(lp);
    }

    public void setTitleId(int titleId) {
        this.titleView.setText(titleId);
    }
}
