/*
 * Handles progress feedback from a PackDownloadTask's pack download. Status 0 clears the unzipped
 * data, starts DownloadManager2's next task and releases this one. Status 7 appends the start
 * chapter's file to the pack file and announces it. Both then clear the task's pack downloader,
 * and every other status returns without doing anything.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.FileUtil;

final class FileWriteListener implements ProgressListener {
   final PackDownloadTask downloadTask;

   FileWriteListener(PackDownloadTask downloadTask) {
      this.downloadTask = downloadTask;
   }

   @Override
   public final void onFeedbackResult(int status, Object data) {
      PackDownloadTask task;
      switch(status) {
      case 0:
         PackDownloadTask.clearUnzipped(this.downloadTask);
         DownloadManager2.getInstance().startNext();
         task = this.downloadTask;
         task.release();
         break;
      case 7:
         task = this.downloadTask;
         String chapterFile = AppPaths.getChapterPath(task.bookId, task.startChapter);
         boolean chapterFileExists = FileUtil.isExistingFile(chapterFile);
         boolean savePathExists = FileUtil.isExistingFile(task.savePath);
         // packExists records whether the pack file is there, even when the chapter file is
         // missing and nothing is appended.
         task.packExists = savePathExists;
         if (chapterFileExists && savePathExists) {
            // The temp path of the pack file is passed to FileEbk3.append along with the bookId.
            FileEbk3.append(task.savePath, chapterFile, AppPaths.getTempPath(task.savePath), task.bookId);
            task.notifyPackReady(chapterFile);
         }
         break;
      default:
         return;
      }

      PackDownloadTask.clearPackDownloader(this.downloadTask);
   }
}
