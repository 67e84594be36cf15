/*
 * Shared click handler for the children of a BaseGroupButton.
 */
package com.torbedor.iReader.ui.base;

import android.view.View;

/**
 * A click on a button of a group: the button becomes the selected one, and the group's listener
 * gets the group, the button's label, its index and its value.
 */
final class ButtonClickListener implements View.OnClickListener {
	final BaseGroupButton group;

	ButtonClickListener(BaseGroupButton group) {
		this.group = group;
	}

	@Override
	public final void onClick(View v) {
		int index = this.group.selectChild(v);
		// A negative index from selectChild ends the click here, leaving selectedIndex unchanged
		// and the listener uncalled.
		if (index < 0) {
			return;
		}
		// Set before the listener is called, so the listener already sees the new selectedIndex.
		this.group.selectedIndex = index;
		if (this.group.compoundChangeListener != null) {
			this.group.compoundChangeListener.onCompoundChanged(this.group, this.group.getNameValue(index), index, this.group.getValue());
		}
	}
}
