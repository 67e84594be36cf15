/*
 * show rebuilds the strip: an inner horizontal layout (tabs) holds one equal-width TextView per
 * name, tagged with its index, with optional divider images between them. A tap goes through
 * switchView, which records currentIndex and repaints every tab via invalidateChild; only then
 * does the listener hear of it. After show no tab is chosen and all keep normalColor until
 * switchView is called.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs (child 0 holds one text view per tab, with dividers between them); the chosen
 * tab shows in its own colour and background, and a tap on a tab is reported by its index.
 */
public class LineSwitchHLinearLayout extends LinearLayout {

    /** Told of the index of the tab tapped. */
    public interface ListenerSwitchTab {
        void onSwitchTab(int index);
    }

    /**
     * The inner layout built by show. It is null before the first show, which invalidateChild
     * checks for.
     */
    private LinearLayout tabs;
    private int selectedColor;
    private int normalColor;
    private Drawable selectedBackground;
    private int unselectedColor;
    /**
     * Index of the chosen tab, -1 for none; it counts tabs only, not divider views.
     */
    private int currentIndex = -1;
    private ListenerSwitchTab listener;

    public LineSwitchHLinearLayout(Context context) {
        super(context);
    }

    public LineSwitchHLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the tabs: their text starts in normalColor; the chosen one takes selectedColor (and
     * selectedBackground when given), the others unselectedColor. dividerRes is drawn between tabs.
     */
    public void show(String[] names, int selectedColor, int normalColor, Drawable selectedBackground, int dividerRes, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.selectedBackground = selectedBackground;
        this.unselectedColor = unselectedColor;
        // Clears earlier tabs so that a second show replaces them.
        removeAllViews();
        this.tabs = new LinearLayout(getContext());
        this.tabs.setOrientation(HORIZONTAL);
        addView(this.tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < names.length; i++) {
            // Dividers come only between tabs: three names give tab, divider, tab, divider, tab,
            // five children in all.
            if (i > 0 && dividerRes != 0) {
                ImageView divider = new ImageView(getContext());
                divider.setImageResource(dividerRes);
                this.tabs.addView(divider, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            TextView tab = new TextView(getContext());
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(normalColor);
            tab.setFocusable(true);
            // The tag carries the tab's index because the dividers shift child positions. In the
            // example above the third tab is child 4 but index 2.
            tab.setTag(Integer.valueOf(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = ((Integer) v.getTag()).intValue();
                    // The tab is repainted before the listener hears of it, so the listener sees
                    // the new choice.
                    switchView(index);
                    if (listener != null) {
                        listener.onSwitchTab(index);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            this.tabs.addView(tab, lp);
        }
        this.currentIndex = -1;
    }

    /** Shows the tab of that index as the chosen one. */
    public void switchView(int index) {
        // An index that matches no tab leaves every tab in unselectedColor with no background.
        this.currentIndex = index;
        invalidateChild();
    }

    /** Draws the tabs again in the colours of the chosen and the other tabs. */
    public void invalidateChild() {
        if (this.tabs == null) {
            return;
        }
        for (int i = 0; i < this.tabs.getChildCount(); i++) {
            View child = this.tabs.getChildAt(i);
            // Only the text views carry an index tag. Dividers are skipped, because their tag is
            // null and intValue would fail on it.
            if (child instanceof TextView) {
                boolean chosen = ((Integer) child.getTag()).intValue() == this.currentIndex;
                ((TextView) child).setTextColor(chosen ? this.selectedColor : this.currentIndex < 0 ? this.normalColor : this.unselectedColor);
                // Unchosen tabs lose any background, which clears the previously chosen one.
                child.setBackgroundDrawable(chosen ? this.selectedBackground : null);
                child.invalidate();
            }
        }
    }

    public void setListenerSwitchTab(ListenerSwitchTab listener) {
        this.listener = listener;
    }
}
