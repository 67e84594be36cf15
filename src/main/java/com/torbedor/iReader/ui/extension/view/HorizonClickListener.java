/*
 * Turns a click on one of the row's buttons into a CompoundChangeListener call on the group's
 * listener.
 */
package com.torbedor.iReader.ui.extension.view;

import android.view.View;

/**
 * A click on a button of the scrolling row: the row's listener gets the row, the button's label,
 * its index and the value put for it.
 */
final class HorizonClickListener implements View.OnClickListener {
    final GroupHorizonScroll group;

    HorizonClickListener(GroupHorizonScroll group) {
        this.group = group;
    }

    @Override
    public final void onClick(View v) {
        // Nothing is reported without a listener or for a negative index. The value comes from
        // itemMap, keyed by the button's view id.
        int index = this.group.indexOfView(v);
        if (this.group.listener != null && index >= 0) {
            this.group.listener.onCompoundChanged(this.group, ((CompoundButton_EX) v).getText(), index, this.group.itemMap.get(Integer.valueOf(v.getId())));
        }
    }
}
