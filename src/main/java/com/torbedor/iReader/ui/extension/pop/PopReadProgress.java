/*
 * Pop-up for jumping within a book, with a seek bar over 0 to 10000 and a row of jump buttons.
 * configure must be called before setActivity, because setActivity copies the range, step, start
 * value and clickability into the seek bar; without it the maximum is 0 and the start value is -1.
 * The listener setters and setProgressValue go straight to views looked up in setActivity, so they
 * also need it to have run first.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * 阅读进度
 * 
 */
public class PopReadProgress extends BasePop {
    protected int maxValue;
    protected int minValue;
    protected int stepValue = 1;
    /**
     * Stays -1 until configure supplies a start value.
     */
    protected int initialValue = -1;

    private GroupButtonUnSelected jumpButtons;
    private GroupSeekBarLayout seekBarLayout;
    private CompoundChangeListener compoundListener;
    private boolean seekBarClickable = true;
   
    public PopReadProgress(Context context) {
        super(context);
    }

    public PopReadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopReadProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setProgressValue(int value) {
        // Needs setActivity first, since seekBarLayout is looked up there.
        seekBarLayout.setValue(value);
    }

    public final void configure(int value, boolean clickable) {
        // The range is fixed at 0 to 10000 in steps of 1, whatever value is passed.
        maxValue = 10000;
        initialValue = value;
        stepValue = 1;
        minValue = 0;

        seekBarClickable = clickable;
    }

    @Override
    public final void setActivity(Activity activity) {
        super.setActivity(activity);
        jumpButtons = (GroupButtonUnSelected) findViewById(R.id.read_jump_btn);
        jumpButtons.setFontColor(R.color.menu__color__content);
        seekBarLayout = (GroupSeekBarLayout) findViewById(R.id.read_jump_group_id);
        jumpButtons.show(R.array.read_jump);
        seekBarLayout.setShowPercent(true);
        seekBarLayout.setDefaultValue(maxValue, minValue, stepValue);
        seekBarLayout.setValue(initialValue);
        seekBarLayout.setSeekBarClickable(seekBarClickable);
        
        container = (ViewGroup) findViewById(R.id.pop_base);
        seekBarLayout.setBarOnKeyListener();
        // Focus starts on the seek bar, and the jump buttons are made non-focusable so D-pad focus
        // does not land on them.
        seekBarLayout.requestFocus();
        jumpButtons.setFocusable(false);
    }

    public final void setSeekChangeListener(GroupSeekBarLayout.ListenerGroupSeekBar listener) {
        seekBarLayout.setSeekChangeListener(listener);
    }

    public final void setJumpButtonListener(CompoundChangeListener listener) {
        jumpButtons.setCompoundChangeListener(listener);
    }

    public final void setCompoundListener(CompoundChangeListener listener) {
        // Only stored for onKeyDown; it is not attached to any view.
        compoundListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String log = "=======PopBright=======" + "keyCode=" + keyCode;

        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            if (compoundListener != null) {
                compoundListener.onCompoundChanged(null, null, 0, null);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
