/*
 * Toggles the open state of one list row; the row's position and UpdateInfo are fixed when the
 * listener is made.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * A tap on a row opens it (showing its delete button) or closes it.
 */
final class ItemClickListener implements View.OnClickListener {
    final MarketAdapter adapter;
    private final int position;
    private final UpdateInfo info;

    ItemClickListener(MarketAdapter adapter, int position, UpdateInfo info) {
        this.adapter = adapter;
        this.position = position;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        // The new value is the opposite of what checkedStates holds for the position. It is
        // written to the info and back to checkedStates, so the two agree before the list redraws.
        info.checked = !adapter.checkedStates.get(position);
        adapter.checkedStates.put(position, info.checked);
        adapter.notifyDataSetChanged();
    }
}
