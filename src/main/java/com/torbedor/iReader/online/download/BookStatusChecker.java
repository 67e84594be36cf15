/*
 * Asks the server for a book's status through a lazily created singleton. Each request gets its
 * own Downloader, whose reply goes to a BookStatusCallback bound to this checker and the book.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.read.Book.BookInfo;

public final class BookStatusChecker {
   private static BookStatusChecker instance;

   public static BookStatusChecker getInstance() {
      // The instance is created under the class lock, so two threads cannot each build one.
      synchronized (BookStatusChecker.class) {
         if (instance != null) {
            return instance;
         }

         instance = new BookStatusChecker();
      }

      return instance;
   }

   // Query the server for the status of a serial book (type 10)
   public final synchronized void checkBookStatus(BookInfo book) {
      // Only books with type 10 and bookStatus 0 are queried; null and other books return with no
      // request. The bookId goes into the query string, and UrlConfig.buildUrl completes the URL.
      boolean shouldCheck = book != null && book.type == 10 && book.bookStatus == 0;
      if (shouldCheck) {
         Downloader downloader = new Downloader();
         BookStatusCallback callback = new BookStatusCallback(this, book);
         downloader.setListener(callback);
         String url = "http://ah2.example/book/u/p/api.php?Act=getBookStatus&bookId=" + book.bookId;
         String fullUrl = UrlConfig.buildUrl(url);
         downloader.request(fullUrl);
      }
   }
}
