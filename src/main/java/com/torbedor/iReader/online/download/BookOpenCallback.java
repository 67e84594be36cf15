/*
 * Handles the answer to a dialog about downloading a book again. On confirm it deletes the book
 * file, its temp file and its database row, then queues a new download through DownloadManager.
 * Cancel and a negative answer do nothing.
 */
package com.torbedor.iReader.online.download;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.online.DownloadRequest;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;
import com.torbedor.iReader.util.FileUtil;

final class BookOpenCallback implements DialogCallback {
   final DownloadManager parent;

   BookOpenCallback(DownloadManager parent) {
      this.parent = parent;
   }

   @Override
   public final void onCancel() {
   }

   @Override
   public final void onResult(boolean confirmed, Object data) {
      // data must be the DownloadRequest the dialog was shown with, because it is cast before
      // confirmed is checked.
      DownloadRequest info = (DownloadRequest) data;
      if (confirmed) {
         String bookPath = info.filePath;
         FileUtil.deleteFileIfExists(bookPath);
         bookPath = AppPaths.getTempPath(info.filePath);
         FileUtil.deleteFileIfExists(bookPath);
         BookDatabase.getInstance().deleteBookByPath(info.filePath);
         DownloadManager instance = DownloadManager.getInstance();
         String taskId = instance.addDownload(info.bookId, info.filePath, null, info.url);
         // When startTask returns false, the task is not started here, and DownloadManager shows
         // its opening tip for the path instead.
         if (!instance.startTask(taskId)) {
            AppContext.getContext().getResources().getString(R.string.opening_tip);
            DownloadManager.showOpeningTip(info.filePath);
         }
      }
   }
}
