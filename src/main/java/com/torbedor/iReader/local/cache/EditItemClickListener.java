/*
 * Copies a row's check box state into its item and keeps the adapter's selected count in step,
 * adding one on tick and removing one on untick, then notifies the adapter.
 */
package com.torbedor.iReader.local.cache;

import android.view.View;
import android.widget.CheckBox;

import com.torbedor.iReader.bookshelf.item.BookItem2;

/** The row's check box ticks or unticks its file and reports the new count. */
final class EditItemClickListener implements View.OnClickListener
{
    private final FileListAdapter adapter;
    private final BookItem2 item;

    EditItemClickListener(FileListAdapter adapter, BookItem2 item)
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v)
    {
        // Reads the box's state after the click has already toggled it.
        item.checked = ((CheckBox) v).isChecked();
        adapter.selectedCount += item.checked ? 1 : -1;
        adapter.notifySelectionChanged();
    }
}
