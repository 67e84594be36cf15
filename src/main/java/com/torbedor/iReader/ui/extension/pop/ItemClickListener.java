/*
 * Opens a tapped chapter, mark or note entry by passing the tab's adapter, its type and the
 * position to the pop-up's listener.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an entry of the chapter pop-up opens it: the listener's onItemLongClick jumps to it
 * (or opens a CHM group).
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final PopChapList pop;

    ItemClickListener(PopChapList pop) {
        this.pop = pop;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pop.moduleListener != null) {
            // A plain tap goes to the listener's onItemLongClick, the callback that opens an
            // entry; the adapter's type tells it which tab the position belongs to.
            pop.moduleListener.onItemLongClick(pop.adapter, pop.adapter.getType(), position);
        }
    }
}
