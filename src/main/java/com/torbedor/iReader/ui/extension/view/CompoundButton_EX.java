/*
 * Extends Android's CompoundButton with a background taken from the skin when one is loaded, an
 * icon placed by gravity, switch-style aliases for the checked state, and the menu's text colours.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

/**
 * A two-state text button (checked or not; a click toggles it) with a skin-aware background and
 * an optional icon on one side. As the knob of a setting row it is a switch.
 */
public class CompoundButton_EX extends CompoundButton {

    /** Told when a switch row is switched: the new state and the row. */
    public interface OnSwitchListener {
        /**
         * on is the state after the switch.
         */
        void onSwitchedListener(boolean on, View view);
    }

    public CompoundButton_EX(Context context) {
        super(context);
    }

    /**
     * The text is set after the view is built, as a plain label.
     */
    public CompoundButton_EX(Context context, String text) {
        super(context);
        setText(text);
    }

    public CompoundButton_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundButton_EX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The skin's drawable for the resource id, else the app's own. */
    public void setBackgroundResourceId(int resId) {
        // With no skin loaded, or when the skin returns no drawable for the id, d stays null and
        // the app's own resource is used.
        Drawable d = AppContext.skinBase == null ? null : AppContext.skinBase.getDrawable(resId);
        if (d != null) {
            setBackgroundDrawable(d);
        } else {
            setBackgroundResource(resId);
        }
    }

    /** Puts the icon on the side the gravity names (LEFT, TOP, RIGHT or BOTTOM). */
    public void setGravityDrawable(int gravity, int resId) {
        Drawable d = getResources().getDrawable(resId);
        // Each call replaces all four compound drawables, so only the newest icon shows. Any
        // gravity other than LEFT, TOP or RIGHT, START and END included, puts the icon at the
        // bottom.
        switch (gravity) {
        case Gravity.LEFT:
            // The icon is drawn at its intrinsic size.
            setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            break;
        case Gravity.TOP:
            setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            break;
        case Gravity.RIGHT:
            setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            break;
        default:
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
            break;
        }
    }

    public boolean isSwitchOn() {
        // Alias of isChecked, for code that uses the button as a switch.
        return isChecked();
    }

    public void switchState() {
        // Flips the checked state the same way a click does.
        toggle();
    }

    /** The menu text colours (normal, pressed, disabled). */
    public void setColorStateList() {
        // The colour list changes the text colour by state, for example pressed or disabled,
        // without extra code.
        setTextColor(getResources().getColorStateList(R.color.menu__color__content));
    }
}
