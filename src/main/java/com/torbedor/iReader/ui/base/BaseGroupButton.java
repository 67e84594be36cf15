/*
 * Base for a row of mutually exclusive CompoundButton_EX buttons held in container, with one
 * tracked selectedIndex. selectChild, setDefaultByIndex and setDefaultByValue check the matching
 * button and uncheck the rest; the last two also update selectedIndex. itemValues and nameValues
 * map indexes to values and labels, which getValue reads back. Left and right D-pad keys move the
 * selection one step, clamped to the ends. container is not assigned in this class and every child
 * must be a CompoundButton_EX, or the casts throw.
 */
package com.torbedor.iReader.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public abstract class BaseGroupButton extends ThemeRelativeLayout {
	protected LinearLayout container;
	public int selectedIndex;
	/**
	 * Labels per button index, read by getValue, getNameValue and invalidateChild.
	 */
	public CharSequence[] nameValues;
	protected Object[] itemValues;
	protected View.OnClickListener clickListener = new ButtonClickListener(this);
	public CompoundChangeListener compoundChangeListener;

	public BaseGroupButton(Context context) {
		super(context);
	}

	public BaseGroupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseGroupButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Compares by identity; it returns -1 and leaves every button unchecked when item is not a
	 * child. It does not change selectedIndex.
	 */
	protected int selectChild(View item) {
		int index = -1;
		for (int i = 0; i < this.container.getChildCount(); i++) {
			CompoundButton_EX button = (CompoundButton_EX) this.container.getChildAt(i);
			if (item == button) {
				button.setChecked(true);
				index = i;
			} else {
				button.setChecked(false);
			}
		}
		return index;
	}

	@Override
	public void setTheme() {
	}

	/**
	 * An index outside the children changes nothing.
	 */
	public void updateBgByIndex(int index, int res) {
		for (int i = 0; i < this.container.getChildCount(); i++) {
			CompoundButton_EX button = (CompoundButton_EX) this.container.getChildAt(i);
			if (i == index) {
				button.setBackgroundResourceId(res);
			}
		}
	}

	/**
	 * value must be non-null whenever itemValues covers at least one child, since equals is called
	 * on it; children past the end of itemValues are left unchanged.
	 */
	public void updateBgByValue(Object value, int res) {
		for (int i = 0; i < this.container.getChildCount(); i++) {
			CompoundButton_EX button = (CompoundButton_EX) this.container.getChildAt(i);
			if (this.itemValues != null && this.itemValues.length > i && value.equals(this.itemValues[i])) {
				button.setBackgroundResourceId(res);
			}
		}
	}

	public void show(int index) {
	}

	public void setItemValue(Object[] values) {
		this.itemValues = values;
	}

	public final Object getValue() {
		// Precedence is itemValues, then nameValues, then the bare index as an Integer. For
		// example, itemValues {0, 1} with selectedIndex 1 gives 1. A selectedIndex of -1 throws
		// when either array is set.
		return this.itemValues != null ? this.itemValues[this.selectedIndex] : this.nameValues == null ? Integer.valueOf(this.selectedIndex) : this.nameValues[this.selectedIndex];
	}

	public Object getCurrValue() {
		return getValue();
	}

	public CharSequence getNameValue(int index) {
		// Returns null instead of throwing for a missing array or an out-of-range index.
		return (this.nameValues == null || index < 0 || index >= this.nameValues.length) ? null : this.nameValues[index];
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void invalidateChild() {
		// Any failure, such as nameValues being shorter than the child list, is swallowed and ends
		// the loop; labels already set stay in place.
		try {
			CompoundButton_EX compoundButton;
			int len = this.container.getChildCount();
			for (int i = 0; i < len; i++) {
				compoundButton = (CompoundButton_EX) this.container.getChildAt(i);
				compoundButton.setText(this.nameValues[i]);
				compoundButton.invalidate();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		String tempStr = "basegroupbutton onkeydown=======int  ==" + getSelectedIndex() + " " + this.container.getChildCount() + " " + keyCode;
		switch (keyCode) {
		// All four DPAD directions are consumed. Up and
		// down re-select the current index, clamped into range.
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			b = true;
			// A selectedIndex of -1 becomes 0; an index past the last child is pulled back to the
			// last one.
			if (getSelectedIndex() <= 0) {
				setDefaultByIndex(0);
				setFocusByIndex(0);
				break;
			} else if (getSelectedIndex() >= this.container.getChildCount()) {
				setDefaultByIndex(this.container.getChildCount() - 1);
				setFocusByIndex(this.container.getChildCount() - 1);
				break;
			} else {
				setDefaultByIndex(getSelectedIndex());
				break;
			}
		case KeyEvent.KEYCODE_DPAD_LEFT:
			b = true;
			// Moves one step left and stays at 0 at the left end. setFocusByIndex runs after
			// setDefaultByIndex, so it receives the new index; for example, from 2 both select and
			// focus move to 1.
			if ((getSelectedIndex() - 1) >= 0) {
				setDefaultByIndex(getSelectedIndex() - 1);
				setFocusByIndex(getSelectedIndex());
				break;
			} else if ((getSelectedIndex() - 1) < 0) {
				setDefaultByIndex(0);
				setFocusByIndex(0);
				break;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			b = true;
			// From -1 the selection jumps to 0; at the last index it stays put. For example, with
			// 3 children, index 2 stays 2, while index 1 moves to 2.
			if (getSelectedIndex() < 0) {
				setDefaultByIndex(0);
				setFocusByIndex(0);
				break;
			} else if ((getSelectedIndex() + 1) < this.container.getChildCount()) {
				setDefaultByIndex(getSelectedIndex() + 1);
				setFocusByIndex(getSelectedIndex());
				break;
			} else if ((getSelectedIndex() + 1) >= this.container.getChildCount()) {
				setDefaultByIndex(getSelectedIndex());
				setFocusByIndex(getSelectedIndex());
				break;
			}
			break;
		default:
			// Only the four D-pad directions are handled here; every other key goes to the parent
			// class.
			return super.onKeyDown(keyCode, event);
		}
		return b;
	}

	public void setDefaultByIndex(int index) {
		// Starts from -1, so an index outside the children leaves all buttons unchecked and
		// selectedIndex at -1.
		this.selectedIndex = -1;
		for (int i = 0; i < this.container.getChildCount(); i++) {
			CompoundButton_EX button = (CompoundButton_EX) this.container.getChildAt(i);
			if (i == index) {
				button.setChecked(true);
				this.selectedIndex = i;
			} else {
				button.setChecked(false);
			}
		}
	}

	public void setDefaultByValue(Object value) {
		int i = 0;
		this.selectedIndex = -1;
		while (i < this.container.getChildCount()) {
			CompoundButton_EX button = (CompoundButton_EX) this.container.getChildAt(i);
			// With duplicate matching values, every match is checked and selectedIndex ends on the
			// last one; with no match it stays -1.
			if (this.itemValues == null || this.itemValues.length <= i || !value.equals(this.itemValues[i])) {
				button.setChecked(false);
			} else {
				button.setChecked(true);
				this.selectedIndex = i;
			}
			i++;
		}
	}

	public void setCompoundChangeListener(CompoundChangeListener chandeListener) {
		this.compoundChangeListener = chandeListener;
	}

	public void setFocusByIndex(int index) {
	}
}
