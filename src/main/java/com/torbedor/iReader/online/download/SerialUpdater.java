/*
 * Checks serial books (type 10) for new chapters one book at a time. startUpdate must run first:
 * it builds the queue from the database and registers a SerializeCallback on a fresh
 * ChapterListLoader. confirmAndStart then shows a toast and calls updateNext, which hands the head
 * of the queue to the loader. storeUpdateStatus writes a book's new chapter count and counts it.
 * When the queue is empty, updateNext shows a toast with that count, and stopUpdate clears the
 * queue and cancels the loader.
 */
package com.torbedor.iReader.online.download;

import android.content.res.Resources;
import android.database.Cursor;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;

import java.util.LinkedList;
import java.util.Queue;

public final class SerialUpdater {
   /**
    * The book whose chapter list the loader is fetching, set by updateNext.
    */
   PendingBook currentBook;
   /**
    * The number of books given a status since startUpdate reset it to 0.
    */
   int updatedCount;
   private Queue pendingBooks;
   private ChapterListLoader updateTask;

   // Store the update status of a book, count it and notify
   static void storeUpdateStatus(SerialUpdater updater, int id, int status) {
      // A missing book is neither counted nor notified. For example, status 3 stores
      // newChapterCount 3, saves the row and posts message 116 with the book path.
      BookInfo book = BookDatabase.getInstance().getBookById(id);
      if (book != null) {
         updater.updatedCount++;
         book.newChapterCount = status;
         BookDatabase.getInstance().updateBook(book);
         AppContext.sendMessage(116, book.path);
      }
   }

   // Process next book in the pending queue
   final void updateNext() {
      // An empty queue ends the run with one summary toast: with updatedCount 2, the
      // update_serialize_succ format is filled with 2, and with 0 the no_serialize_book text is
      // shown.
      if (this.pendingBooks.isEmpty()) {
         if (this.updatedCount > 0) {
            String updateSuccMsg = AppContext.getString(R.string.update_serialize_succ);
            Object[] args = new Object[1];
            Integer count = this.updatedCount;
            args[0] = count;
            String message = String.format(updateSuccMsg, args);
            AppContext.showToast(message);
         } else {
            String noSerialMsg = AppContext.getString(R.string.no_serialize_book);
            AppContext.showToast(noSerialMsg);
         }

      } else {
         // poll removes the head, so books are loaded in query order, most recently read first.
         PendingBook pendingBook = (PendingBook) this.pendingBooks.poll();
         this.currentBook = pendingBook;
         ChapterListLoader chapterListLoader = this.updateTask;
         int bookId = this.currentBook.bookId;
         chapterListLoader.switchBook(bookId);
      }
   }

   // Queue all serial books from the database, most recently read first
   public final void startUpdate() {
      this.updatedCount = 0;
      // Each call replaces the loader and the queue, so nothing from a previous run is kept.
      ChapterListLoader chapterListLoader = new ChapterListLoader();
      this.updateTask = chapterListLoader;
      SerializeCallback serializeCallback = new SerializeCallback(this);
      this.updateTask.setListener(serializeCallback);
      LinkedList linkedList = new LinkedList();
      this.pendingBooks = linkedList;
      String selection = "type == \"10\"";
      String sortOrder = "readlasttime desc";
      Cursor bookCursor = BookDatabase.getInstance().queryBooks(selection, sortOrder);

      // Each row becomes a PendingBook with its _id column as rowId and its bookid column as
      // bookId.
      int bookCount = bookCursor.getCount();
      if (bookCount > 0) {
         bookCursor.moveToFirst();

         for (int i = 0; i < bookCount; ++i) {
            PendingBook pendingBook = new PendingBook((byte) 0);
            int column = bookCursor.getColumnIndex("_id");
            pendingBook.rowId = bookCursor.getInt(column);
            column = bookCursor.getColumnIndex("bookid");
            pendingBook.bookId = bookCursor.getInt(column);
            this.pendingBooks.add(pendingBook);
            bookCursor.moveToNext();
         }

         bookCursor.close();
      }
   }

   // Show a start message and begin updating, or report that there is no serial book
   public final void confirmAndStart() {
      // pendingBooks is null until startUpdate has run, so that must come first.
      if (this.pendingBooks.isEmpty()) {
         Resources resources = AppContext.getContext().getResources();
         int noSerialBookId = R.string.no_serialize_book;
         String noSerialMsg = resources.getString(noSerialBookId);
         AppContext.showToast(noSerialMsg);
      } else {
         Resources resources = AppContext.getContext().getResources();
         int startUpdateId = R.string.start_update_serialize;
         String startUpdateMsg = resources.getString(startUpdateId);
         AppContext.showToast(startUpdateMsg);
         this.updateNext();
      }
   }

   // Cancel the update process and clear pending books
   public final void stopUpdate() {
      // The null checks let stopUpdate run even if startUpdate never did.
      if (this.pendingBooks != null) {
         this.pendingBooks.clear();
      }

      if (this.updateTask != null) {
         this.updateTask.cancelLoad();
      }
   }
}
