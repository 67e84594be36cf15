/*
 * Base for dialogs built around a GroupButtonUnSelected row, holding a selected index, a default
 * listener and a caller listener. groupButtons is not assigned in this class, so it must be set
 * before setupButtons or checkButtonFocus is called.
 */
package com.torbedor.iReader.ui.base;

import android.content.Context;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public abstract class BaseGroupDialog extends BaseDialog {
	public GroupButtonUnSelected groupButtons;
	protected int selectedIndex;
	/**
	 * Field initializers run after BaseDialog's constructor, so defaultListener is still null
	 * while initViews runs.
	 */
	protected CompoundChangeListener defaultListener = new DefaultCompoundListener(this);
	protected CompoundChangeListener compoundListener;

	public BaseGroupDialog(Context context) {
		super(context);
	}

	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public final void setupButtons(int countOfButtons, Object[] names) {
		this.groupButtons.setFontColor(R.color.alert_font_color);
		// Uses the left selector for the first and third backgrounds and the right selector for
		// the second.
		this.groupButtons.setBackgroundID(R.drawable.common_buttons_l_selector, R.drawable.common_buttons_r_selector, R.drawable.common_buttons_l_selector);
		this.groupButtons.show(countOfButtons);
		this.groupButtons.setItemValue(names);
	}

	public final void setCompoundListener(CompoundChangeListener listener) {
		// Only stored here; unlike AlertBoxDialog, it is not passed to the button group.
		this.compoundListener = listener;
	}

	public final void checkButtonFocus() {
		this.groupButtons.isButtonFocused();
	}
}
