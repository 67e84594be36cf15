/*
 * Turns a click in the sort popup into a sort mode: the clicked label's index in the adapter
 * becomes the mode passed to setSortMode.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;
import android.widget.AdapterView;

final class LocalItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityLocalBase activity;

    LocalItemClickListener(ActivityLocalBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Read before dismiss(), since PopupDismissListener sets popupDialog to null.
        LabelIndexAdapter labelAdapter = this.activity.popupDialog.getAdapter();
        int sortMode = labelAdapter.indexOfLabel((String)labelAdapter.getItem(position));
        this.activity.popupDialog.dismiss();
        this.activity.setSortMode(sortMode);
    }
}
