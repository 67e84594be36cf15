/*
 * Sends a long-pressed entry of the chapter pop-up to the listener's onItemSelect, with the tab's
 * adapter.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on an entry of the chapter pop-up picks it for the mark or note menu.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PopChapList pop;

    ItemLongClickListener(PopChapList pop) {
        this.pop = pop;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (pop.moduleListener != null) {
            pop.moduleListener.onItemSelect(pop.adapter, position);
        }
        // Returning true consumes the press, so ItemClickListener does not also open the entry.
        return true;
    }
}
