/*
 * Supplies the scan popup's list with one row per PathNode. Each row is a file_scan_item layout,
 * inflated through the popup's inflater, that shows the node's path text; a null list behaves as
 * empty.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;

import java.util.ArrayList;

final class FileScanAdapter extends BaseAdapter {
    final ScanPopup popup;
    private ArrayList items;

    public FileScanAdapter(ScanPopup file, ArrayList files) {
        super();
        this.popup = file;
        this.items = files;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items == null ? null : (PathNode) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * For a new row the holder is the inflated row itself. A recycled row's tag returns that same
     * view, and the tag is written back on each call so the next recycle finds it. The text is
     * left unchanged when the item is null.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup holder;
        if (convertView == null) {
            convertView = holder = (ViewGroup) popup.inflater.inflate(R.layout.file_scan_item, null);
        } else {
            holder = (ViewGroup) convertView.getTag();
        }
        TextView textView = (TextView) convertView.findViewById(R.id.path_item_text);
        PathNode item = (PathNode) getItem(position);
        if (item != null) {
            textView.setText(item.path);
        }
        convertView.setTag(holder);
        return convertView;
    }
}
