/*
 * Builds a horizontal, centred row of equal-width buttons from a string-array resource and keeps
 * the labels in nameValues. Colour and backgrounds are set beforehand and picked up by show, which
 * rebuilds the row on every call. setFontColor also recolours the buttons already shown, while
 * setBackgroundID only affects the next show. No button starts selected.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.base.BaseGroupButton;

/**
 * A row of text buttons (a dialog's buttons) built from a string-array; a click reports the
 * button's label, index and value to the group's CompoundChangeListener.
 */
public class GroupButtonUnSelected extends BaseGroupButton {
    /**
     * A colour resource id; 0 leaves the buttons in their default text colour.
     */
    private int fontColorRes;
    /**
     * Background resource ids for the buttons by position; 0 leaves a button with its default
     * background.
     */
    private int firstBackground;
    private int lastBackground;
    private int otherBackground;

    public GroupButtonUnSelected(Context context) {
        super(context);
        init(context);
    }

    public GroupButtonUnSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // -1 marks that no button is selected.
        this.selectedIndex = -1;
        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        this.container.setGravity(Gravity.CENTER);
        addView(this.container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The text colour (a colour resource, through the skin) of the buttons. */
    public void setFontColor(int colorRes) {
        this.fontColorRes = colorRes;
        // Recolours the buttons already built; buttons made by a later show pick the colour up
        // from fontColorRes.
        int count = this.container.getChildCount();
        for (int i = 0; i < count; i++) {
            ((CompoundButton_EX) this.container.getChildAt(i)).setTextColor(AppContext.skinBase.getColor(colorRes));
        }
    }

    /**
     * The backgrounds of the first and last button and of the others; a lone button takes the
     * third.
     */
    public void setBackgroundID(int first, int last, int other) {
        this.firstBackground = first;
        this.lastBackground = last;
        this.otherBackground = other;
    }

    /** Builds one button per entry of the string-array. */
    @Override
    public void show(int stringArrayId) {
        this.nameValues = getResources().getStringArray(stringArrayId);
        // Old buttons are dropped so that a repeated call doesn't append a second row.
        this.container.removeAllViews();
        int count = this.nameValues.length;
        for (int i = 0; i < count; i++) {
            CompoundButton_EX button = new CompoundButton_EX(getContext());
            button.setText(this.nameValues[i]);
            button.setGravity(Gravity.CENTER);
            button.setFocusable(true);
            if (this.fontColorRes != 0) {
                button.setTextColor(AppContext.skinBase.getColor(this.fontColorRes));
            }
            // Position picks the background. With three labels the buttons get first, other and
            // last; with two, first and last; a lone button gets other.
            int background = count == 1 ? this.otherBackground : i == 0 ? this.firstBackground : i == count - 1 ? this.lastBackground : this.otherBackground;
            if (background != 0) {
                button.setBackgroundResourceId(background);
            }
            button.setOnClickListener(this.clickListener);
            // Width 0 with weight 1 gives each button an equal share of the row's width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            this.container.addView(button, lp);
        }
    }

    /**
     * Whether any button of the row holds focus; false for an empty row.
     */
    public boolean isButtonFocused() {
        int count = this.container.getChildCount();
        for (int i = 0; i < count; i++) {
            if (this.container.getChildAt(i).isFocused()) {
                return true;
            }
        }
        return false;
    }
}
