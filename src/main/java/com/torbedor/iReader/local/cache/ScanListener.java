/*
 * Called once per file found; pos is the task's file count after this find.
 */
package com.torbedor.iReader.local.cache;

import com.torbedor.iReader.bookshelf.item.BookItem2;

/** Told of each file a scan finds, with the running count. */
public interface ScanListener
{
    void onBookScanned(BookItem2 item, int pos);
}
