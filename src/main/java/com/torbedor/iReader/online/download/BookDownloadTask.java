/*
 * Downloads a book file as a DownloadTask and keeps its bookshelf row in BookDatabase in step,
 * keyed by file path. onAdded creates or updates the row, onFileTotalSize records the size,
 * onFinished marks it done and remove deletes it. startDownload must run first, because it passes
 * the URL, path and type to init and stores the bookId that later steps read. start also fetches a
 * cover image once per path. Failure, pause and finish each make DownloadManager start the next
 * queued task, and state changes go out as app messages carrying the path or the download info.
 */
package com.torbedor.iReader.online.download;

import android.os.Bundle;
import android.os.Message;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.online.DownloadTask;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.util.FileUtil;

final class BookDownloadTask extends DownloadTask {
   /**
    * Set by startDownload; used in the cover URL and written into the finished file by FileEbk3.
    */
   private int bookId;
   private Downloader coverDownloader;

   public BookDownloadTask() {
   }

   @Override
   public final void onAdded() {
      String info = "mUrl:" + this.url + " mFilePathName:" + this.filePathName;
      boolean bookExists = true;
      // The lookup is by file path, so adding the same path again updates the existing row instead
      // of inserting a duplicate.
      BookInfo book = BookDatabase.getInstance().getBookByPath(this.filePathName);
      if (book == null) {
         book = new BookInfo();
         bookExists = false;
      }

      book.path = this.filePathName;
      book.name = FileUtil.getFileNameWithoutExtension(this.filePathName);
      book.coverPath = AppPaths.getCoverPath(this.filePathName);
      book.bookId = this.bookId;
      book.downUrl = this.url;
      book.readLastTime = System.currentTimeMillis();
      // Type 9 and downStatus 3 are fixed values written at add time; onFinished later sets
      // downStatus to 0, and downTotalSize stays 0 until onFileTotalSize fills it.
      book.type = 9;
      book.downStatus = 3;
      book.downTotalSize = 0;
      long result;
      if (bookExists) {
         result = BookDatabase.getInstance().updateBook(book);
      } else {
         result = BookDatabase.getInstance().insertBook(book);
      }

      // A negative result means the row was not stored, so no toast is shown; on success the toast
      // is the book name followed by the success text.
      if (result >= 0L) {
         String succText = AppContext.getContext().getResources().getString(R.string.add_bookshelf_succ);
         AppContext.showToast((new StringBuilder(String.valueOf(book.name))).append(succText).toString());
      }
   }

   public final void startDownload(int bookId, String url, String path, int type) {
      // bookId is stored after init and must be set before start, which puts it into the cover
      // URL.
      super.init(url, path, type, true);
      this.bookId = bookId;
   }

   @Override
   protected final void onFileTotalSize() {
      // The row is read again rather than kept from onAdded, so a row deleted in the meantime is
      // skipped.
      BookInfo book = BookDatabase.getInstance().getBookByPath(this.filePathName);
      if (book != null) {
         book.downTotalSize = this.getDownloadInfo().fileTotalSize;
         String info = "onFileTotalSize:" + book.downTotalSize;
         BookDatabase.getInstance().updateBook(book);
      }
   }

   @Override
   protected final void onFailed() {
      // pause also starts the next queued task, so the slot is freed before messages 124 and 120
      // report the path.
      this.pause();
      AppContext.sendMessage(124, this.filePathName);
      AppContext.sendMessage(120, this.filePathName);
   }

   @Override
   protected final void notifyProgress() {
      Message message = new Message();
      message.what = 121;
      Bundle bundle = new Bundle();
      bundle.putSerializable("downloadInfo", this.getDownloadInfo());
      message.setData(bundle);
      AppContext.sendMessage(message);
   }

   @Override
   public final void onFinished() {
      // finishTask runs before the book id is written into the target file. If the row is gone,
      // only message 120 is sent; otherwise downStatus becomes 0 and messages 122 and 123 follow.
      // Either way the next task starts.
      DownloadManager.getInstance().finishTask(this.getTargetPath());
      FileEbk3.writeBookId(this.getTargetPath(), this.bookId);
      BookInfo bookInfo = BookDatabase.getInstance().getBookByPath(this.filePathName);
      if (bookInfo == null) {
         AppContext.sendMessage(120, this.filePathName);
         DownloadManager.getInstance().startNext();
      } else {
         bookInfo.downStatus = 0;
         BookDatabase.getInstance().updateBook(bookInfo);
         AppContext.sendMessage(122, this.filePathName);
         AppContext.sendMessage(123, this.filePathName);
         DownloadManager.getInstance().startNext();
      }
   }

   @Override
   public final void start() {
      String coverUrl = UrlConfig.buildUrl("http://android.example/i/f/jpg/100125/" + this.bookId + ".jpg");
      String coverPath = AppPaths.getCoverPath(this.filePathName);
      // The cover is downloaded only when no file exists at the cover path, so restarting a task
      // does not fetch it again.
      if (!FileUtil.isExistingFile(coverPath)) {
         this.coverDownloader = new Downloader();
         this.coverDownloader.setListener(new CoverDownloadCallback(this));
         this.coverDownloader.download(coverUrl, coverPath);
      }

      super.start();
      // Sends the current download info as message 121 straight away, so listeners see the task
      // before any data arrives.
      this.notifyProgress();
   }

   @Override
   public final void pause() {
      super.pause();
      DownloadManager.getInstance().startNext();
   }

   @Override
   public final void resume() {
      super.resume();
   }

   @Override
   public final void remove() {
      super.remove();
      // The bookshelf row is deleted by path after the base removal.
      BookDatabase.getInstance().deleteBookByPath(this.filePathName);
   }
}
