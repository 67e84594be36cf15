/*
 * Passes a String response to DownloadManager2's handleResponse. Then, if the held manager has a
 * current task whose pack file already exists, it reports that task finished with the save path,
 * the start chapter's file path and the start chapter index.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil;

final class UserRefreshCallback implements com.torbedor.iReader.app.ActionListener {
   final DownloadManager2 account;

   UserRefreshCallback(DownloadManager2 manager) {
      this.account = manager;
   }

   @Override
   public final void onAction(Object result) {
      DownloadManager2 instance = DownloadManager2.getInstance();
      instance.handleResponse((String)result);
      // The task check reads the manager passed to the constructor, not the singleton fetched
      // above.
      boolean noTask = this.account.currentTask == null;
      if (!noTask) {
         String savePath = this.account.currentTask.getSavePath();
         boolean packExists = FileUtil.isExistingFile(savePath);
         if (packExists) {
            int bookId = this.account.currentTask.getBookId();
            String chapterFile = AppPaths.getChapterPath(bookId, this.account.currentTask.getStartChapter());
            int chapterIndex = this.account.currentTask.getStartChapter();
            this.account.onTaskFinished(savePath, chapterFile, chapterIndex);
         }
      }
   }
}
