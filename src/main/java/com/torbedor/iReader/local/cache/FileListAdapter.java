/*
 * Backs a file-browser list with a raw ArrayList of BookItem2. Entries of type -1 are section
 * labels, and the files that follow each label belong to it. Besides building label rows and
 * checkbox edit rows, it keeps selectedCount in step with the items' checked flags. Selection
 * changes are reported to the handler as message 808, carrying the view mode and the count.
 * removeItem, selectAll and clearSelection refresh the list themselves. setItems and addItem do
 * not, so the caller must call notifyDataSetChanged afterwards. FileImageAdapter subclasses it
 * with a different item row.
 */
package com.torbedor.iReader.local.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.bookshelf.item.BookItem2;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter
{
    protected Context context;
    /**
     * Ends up as 1 after construction. getView renders non-label rows only in mode 1.
     */
    private int viewMode;
    protected LayoutInflater inflater;
    /**
     * May be null until setItems or addItem runs; every accessor checks for that.
     */
    protected ArrayList items;
    protected Handler handler;
    /**
     * Number of checked items. It is package-private, so other classes in this package can change
     * it directly.
     */
    int selectedCount;

    /**
     * "layout_inflater" is the system service name for a LayoutInflater.
     */
    public FileListAdapter(final Context context, final Handler h) {
        super();
        viewMode = 2;
        inflater = null;
        items = null;
        selectedCount = 0;
        viewMode = 1;
        this.context = context;
        handler = h;
        inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
    }

    /**
     * Builds an edit row with a checkbox, size, type and icon. Any exception is printed, and the
     * view is returned as far as it was bound.
     */
    private View getItemView(final int index, View convertView) {
        final BookItem2 item = (BookItem2)getItem(index);

        try {
            // A recycled view is reused only if it has a selectBox. A label view does not qualify
            // and is replaced.
            if (convertView == null || convertView.findViewById(R.id.selectBox) == null) {
                convertView = inflater.inflate(R.layout.file_browser_edititem, (ViewGroup)null);
            }

            final ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
            final TextView itemSize = (TextView)convertView.findViewById(R.id.item_size);
            final CheckBox selectBox = (CheckBox)convertView.findViewById(R.id.selectBox);
            final TextView text = (TextView)convertView.findViewById(R.id.text);
            final TextView itemType = (TextView)convertView.findViewById(R.id.item_type);

            selectBox.setButtonDrawable(R.drawable.switch_checkbox_selector_0);

            // Unselectable items hide the checkbox and collapse the extension text, so the row
            // keeps no space for it.
            if (viewMode == 1) {
                if (item.isSelectable()) {
                    selectBox.setVisibility(View.VISIBLE);
                    itemType.setVisibility(View.VISIBLE);
                    selectBox.setChecked(item.checked);
                    itemType.setText(item.extension.toLowerCase());
                } else {
                    selectBox.setVisibility(View.INVISIBLE);
                    itemType.setVisibility(View.GONE);
                }
            }

            // Anything that is a file or has a non-zero type shows its size, worked out the same
            // way as in FileImageAdapter. Type 0 directories show their child count instead.
            if (item.isFile() || item.type != 0) {
                final double length = item.file.length() / 1024.0;
                if (length < 1024.0) {
                    itemSize.setText(String.format("%.2fKB", length));
                } else {
                    itemSize.setText(String.format("%.2fMB", length / 1024.0));
                }
            } else if (item.isDirectory()) {
                itemSize.setText(String.format("%d %s", item.childCount, "\u9879"));
            }

            // Picks the icon from the item type: 0 folder, 5 umd, 2 chm, 12 pdf, 10 epub, 8 and 11
            // ebk. Types 3 and 6 keep 0 instead of the txt icon used for the default case.
            int iconRes = 0;
            switch (item.type) {
                default: {
                    iconRes = R.drawable.file_type_txt;
                    break;
                }
                case 0: {
                    iconRes = R.drawable.file_type_folder;
                    break;
                }
                case 5: {
                    iconRes = R.drawable.file_type_umd;
                    break;
                }
                case 2: {
                    iconRes = R.drawable.file_type_chm;
                    break;
                }
                case 12: {
                    iconRes = R.drawable.file_type_pdf;
                    break;
                }
                case 10: {
                    iconRes = R.drawable.file_type_epub;
                    break;
                }
                case 8:
                case 11: {
                    iconRes = R.drawable.file_type_ebk;
                    break;
                }
                case 3:
                case 6: {
                    break;
                }
            }
            icon.setImageResource(iconRes);

            text.setText(item.name);

            if (selectBox != null) {
                selectBox.setOnClickListener(new EditItemClickListener(this, item));
            }

            convertView.setTag(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Sends message 808 with the view mode boxed in obj and the selected count in arg1. Nothing is
     * sent when there is no handler.
     */
    final void notifySelectionChanged() {
        if (handler != null) {
            final Message msg = new Message();
            msg.what = 808;
            msg.obj = viewMode;
            msg.arg1 = selectedCount;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns null for an index outside the list. A recycled view is reused only if it has the
     * label text view.
     */
    protected final View getLabelView(final int index, View convertView) {
        if (index < this.getCount() && index >= 0) {
            final BookItem2 item = (BookItem2)this.getItem(index);
            if (convertView == null || convertView.findViewById(R.id.file_list_label_text) == null) {
                convertView = inflater.inflate(R.layout.file_browser_label_layout, null);
            }
            final TextView label = (TextView)convertView.findViewById(R.id.file_list_label_text);
            label.setText(item.name);
            convertView.setTag(item);
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Returns the live list, so changes made through it bypass the counts and refreshes handled by
     * this adapter.
     */
    public final ArrayList getItems() {
        return items;
    }

    /**
     * The count is clamped at zero. For example, a count of 2 decreased by 3 becomes 0, not -1.
     */
    public final void decreaseSelectedCount(final int n) {
        selectedCount -= n;
        if (selectedCount <= 0) {
            selectedCount = 0;
        }
        this.notifySelectionChanged();
    }

    /**
     * Removes the item, and removes its label too when the label would be left with no files. That
     * happens when the item is last and directly follows a label, or when labels sit on both sides
     * of it. For example, removing b from [L1, a, L2, b] gives [L1, a], and then removing a gives
     * [L2, b]. Index i is removed before i - 1 so that i - 1 still points at the label.
     */
    public final void removeItem(final BookItem2 item) {
        if (this.items != null && this.items.size() > 0) {
            final int i = this.items.indexOf(item);
            if (i == this.items.size() - 1) {
                if (i - 1 >= 0) {
                    if (((BookItem2)this.items.get(i - 1)).type == -1) {
                        this.items.remove(i);
                        this.items.remove(i - 1);
                    }
                    else {
                        this.items.remove(i);
                    }
                }
                else {
                    this.items.remove(i);
                }
            }
            else if (i - 1 >= 0 && i + 1 <= this.items.size() - 1) {
                final BookItem2 abookitem = (BookItem2)this.items.get(i - 1);
                final BookItem2 bbookitem = (BookItem2)this.items.get(i + 1);
                if (abookitem.type == -1 && bbookitem.type == -1) {
                    this.items.remove(i);
                    this.items.remove(i - 1);
                }
                else {
                    this.items.remove(i);
                }
            }
            else {
                this.items.remove(i);
            }
            // A checked item lowers the count by one without clamping and sends the change.
            if (item.checked) {
                --this.selectedCount;
                this.notifySelectionChanged();
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * If any entry shares item's path, item itself is given a File for path. The list is refreshed
     * whether or not a match was found.
     */
    public final void updateItemFile(final BookItem2 item, final String path) {
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); ++i) {
                if (item.getPath().equals(((BookItem2)this.items.get(i)).getPath())) {
                    item.setFile(new File(path));
                    break;
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unchecks every item whose path differs from path and sets the count to 0, even if the item
     * at path stays checked. No message or refresh is sent.
     */
    public final void clearSelectionExcept(final String path) {
        this.selectedCount = 0;
        if (this.items != null && this.items.size() > 0) {
            for (int s = this.items.size(), i = 0; i < s; ++i) {
                final BookItem2 item = (BookItem2)this.items.get(i);
                if (!item.getPath().equals(path) && item.checked) {
                    item.checked = false;
                }
            }
        }
    }

    /**
     * Stores the reference as given, without a refresh.
     */
    public final void setItems(final ArrayList items) {
        this.items = items;
    }

    /**
     * Counts entries that are neither excluded nor directories. A null list counts as 0.
     */
    public final int countSelectableItems() {
        int sum = 0;
        if (this.items == null) {
            return sum;
        }
        for (int s = this.items.size(), i = 0; i < s; ++i) {
            final BookItem2 item = (BookItem2)this.items.get(i);
            if (!item.isExcluded()) {
                if (item.isDirectory()) {
                    continue;
                }
                ++sum;
            }
        }
        return sum;
    }

    /**
     * Creates the list on first use, so addItem works before setItems.
     */
    public final void addItem(final BookItem2 item) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.add(item);
    }

    /**
     * Walks backwards from the item's own index to the nearest label. A label passed in returns
     * itself. An item not in the list gives indexOf -1, so the loop never runs and the result is
     * null.
     */
    public final BookItem2 findParentFolder(final BookItem2 item) {
        if (this.items != null) {
            for (int pos = this.items.indexOf(item), i = pos; i >= 0; --i) {
                final BookItem2 temp = (BookItem2)this.items.get(i);
                if (temp.type == -1) {
                    return temp;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The count ends equal to the number of selectable items, and everything else is unchecked. An
     * empty or null list sends no message.
     */
    public final void selectAll() {
        this.selectedCount = 0;
        if (this.items != null && this.items.size() > 0) {
            for (int s = this.items.size(), i = 0; i < s; ++i) {
                final BookItem2 item = (BookItem2)this.items.get(i);
                if (item.isSelectable()) {
                    item.checked = true;
                    ++this.selectedCount;
                }
                else {
                    item.checked = false;
                }
            }
            this.notifySelectionChanged();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Unlike selectAll, this sends a message and invalidates the list even when the list is empty.
     */
    public final void clearSelection() {
        this.selectedCount = 0;
        if (this.items != null && this.items.size() > 0) {
            for (int s = this.items.size(), i = 0; i < s; ++i) {
                final BookItem2 item = (BookItem2)this.items.get(i);
                if (item.checked) {
                    item.checked = false;
                }
            }
        }
        this.notifySelectionChanged();
        this.notifyDataSetInvalidated();
    }

    /**
     * Removes every excluded entry. The index advances only when nothing was removed, so
     * consecutive excluded entries are all caught.
     */
    public final void removeLabels() {
        if (this.items != null) {
            int i = 0;
            while (this.items != null && i < this.items.size()) {
                final BookItem2 item = (BookItem2)this.items.get(i);
                if (item.isExcluded()) {
                    this.items.remove(i);
                    continue;
                }
                ++i;
            }
        }
    }

    @Override
    public int getCount() {
        return (this.items != null && this.items.size() > 0) ? this.items.size() : 0;
    }

    @Override
    public Object getItem(final int index) {
        // Out-of-range indexes and a null list give null rather than an exception.
        return (this.items != null && index < this.items.size()) ? this.items.get(index) : null;
    }

    @Override
    public long getItemId(final int index) {
        return index;
    }

    /**
     * Labels always render. Other rows render only in view mode 1; in any other mode the incoming
     * view is returned as is.
     */
    @Override
    public View getView(final int i, View v, final ViewGroup p) {
        if (this.items != null && this.items.size() > 0 && i < this.items.size()) {
            if (((BookItem2)this.items.get(i)).type == -1) {
                v = this.getLabelView(i, v);
            }
            else {
                switch (viewMode) {
                    case 1: {
                        v = this.getItemView(i, v);
                        break;
                    }
                }
            }
        }
        return v;
    }
}
