/*
 * Click handler for the apply button in FileImageAdapter rows, which makes the clicked item the
 * only checked one. It toggles the item, updates the button's check state and label, and unchecks
 * every other item through clearSelectionExcept. Then it posts message 808 to the adapter's
 * handler, with the button id in arg2 and, in obj, the item's path when checked or an empty string
 * when unchecked.
 */
package com.torbedor.iReader.local.cache;

import android.os.Message;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;

final class ImageClickListener implements View.OnClickListener
{
    /**
     * Package-private, unlike the other fields.
     */
    final FileImageAdapter adapter;
    private final BookItem2 item;
    private final CompoundButton_EX checkBox;

    ImageClickListener(final FileImageAdapter adapter, final BookItem2 item, final CompoundButton_EX checkBox) {
        super();
        this.adapter = adapter;
        this.item = item;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(final View v) {
        final FileImageAdapter adapter = this.adapter;
        this.item.checked = !this.item.checked;
        this.checkBox.setChecked(this.item.checked);
        if (this.item.checked) {
            this.checkBox.setText(AppContext.getContext().getString(R.string.btn_apply_ed));
        }
        else {
            this.checkBox.setText(AppContext.getContext().getString(R.string.btn_apply));
        }
        // Runs after the toggle, so unchecking leaves no item checked. It also resets the
        // adapter's selectedCount to 0.
        adapter.clearSelectionExcept(this.item.getPath());
        if (adapter.handler != null) {
            final Message msg = new Message();
            msg.what = 808;
            msg.arg2 = R.id.defualt_compoundButton;
            // The obj value tells the handler which path is now chosen. An empty string means the
            // item was just unchecked.
            msg.obj = (this.item.checked ? this.item.getPath() : "");
            adapter.handler.sendMessage(msg);
        }
    }
}
