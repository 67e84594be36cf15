/*
 * Binds rows for a file list in which each file carries a toggle button instead of a checkbox.
 * Label entries (type -1) reuse the parent's label view. Every other row shows an icon, a name, a
 * size or child count, and an apply button. A click on the button is handled by
 * ImageClickListener, which writes back to this adapter's items and handler. The list data,
 * inflater and handler all come from FileListAdapter.
 */
package com.torbedor.iReader.local.cache;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.ui.LocalIconImageView;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;

public final class FileImageAdapter extends FileListAdapter
{
    public FileImageAdapter(final Context context, final Handler h) {
        super(context, h);
    }

    /**
     * Positions outside the list return the incoming convertView unchanged, which may be null.
     */
    @Override
    public final View getView(final int i, View v, final ViewGroup p) {
        if (this.items != null && this.items.size() > 0 && i < this.items.size()) {
            final BookItem2 item = (BookItem2)this.items.get(i);
            if (item.type == -1) {
                v = this.getLabelView(i, v);
            }
            else {
                // A recycled view without an icon child, for example one inflated for a label,
                // cannot be bound, so a fresh image-item layout is inflated.
                if (v == null || v.findViewById(R.id.icon) == null) {
                    v = this.inflater.inflate(R.layout.file_browser_item_image, null);
                }
                final LocalIconImageView icon = (LocalIconImageView)v.findViewById(R.id.icon);
                final CompoundButton_EX button = (CompoundButton_EX)v.findViewById(R.id.defualt_compoundButton);
                final TextView fileName = (TextView)v.findViewById(R.id.image_name_t);
                final TextView fileInfo = (TextView)v.findViewById(R.id.image_type);
                fileName.setText(item.name);
                // Size in KB. For example, 2,621,440 bytes gives 2560.0 KB, which is not below
                // 1024, so the row shows "2.50MB".
                final double fileSize = item.file.length() / 1024.0;
                // Clears any icon left over from the row this view showed before it was recycled.
                icon.clearIcon();
                if (item.isDirectory()) {
                    icon.setImageBitmap(BitmapCache.getInstance().getBitmap(R.drawable.file_type_folder, null));
                    button.setVisibility(View.INVISIBLE);
                    fileInfo.setText(String.format("%d\u9879", item.childCount));
                }
                else {
                    if (fileSize < 1024.0) {
                        fileInfo.setText(String.format("%.2fKB", fileSize));
                    }
                    else {
                        fileInfo.setText(String.format("%.2fMB", fileSize / 1024.0));
                    }
                    // Only files get a visible button; directories hide it but keep its space.
                    button.setVisibility(View.VISIBLE);
                    icon.loadIcon(item.getPath());
                    icon.invalidate();
                    // The checked state and the button label both come from item.checked, so
                    // ImageClickListener must update both to stay consistent with a rebind.
                    button.setChecked(item.checked);
                    if (item.checked) {
                        button.setText(AppContext.getContext().getString(R.string.btn_apply_ed));
                    }
                    else {
                        button.setText(AppContext.getContext().getString(R.string.btn_apply));
                    }
                    button.setColorStateList();
                    button.setBackgroundResource(R.drawable.default_btn_selector_c);
                    button.setFocusable(false);
                    // A new listener is attached on every bind, so it always refers to the item
                    // currently shown in this recycled view.
                    button.setOnClickListener(new ImageClickListener(this, item, button));
                }
                v.setTag(item);
            }
        }
        return v;
    }
}
