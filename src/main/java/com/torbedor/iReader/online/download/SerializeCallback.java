/*
 * Reports the result of one serial-book update back to its SerialUpdater. A failure only shows a
 * toast and does not advance the sequence. An update stores a positive chapter id for the current
 * book's row, and any update then moves on to the next book.
 */
package com.torbedor.iReader.online.download;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

final class SerializeCallback implements ChapterListener {
    final SerialUpdater owner;

    SerializeCallback(SerialUpdater updater) {
        this.owner = updater;
    }

    @Override
    public final void onFail() {
        String so = AppContext.getContext().getResources()
                .getString(R.string.update_serialize_fail);
        AppContext.showToast(so);
    }

    @Override
    public final void onUpdate(int chapterId) {
        if (chapterId > 0) {
            // 修改对应的数据
            SerialUpdater.storeUpdateStatus(this.owner, this.owner.currentBook.rowId,
                    chapterId);
        }
        this.owner.updateNext();
    }
}
