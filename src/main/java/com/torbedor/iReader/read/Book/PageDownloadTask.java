/*
 * Loads one chapter into the owner's index on a worker thread, sending 1000 before and 1001 after,
 * then forwards the caller's message; any exception sends 0 instead.
 */
package com.torbedor.iReader.read.Book;

import android.os.Message;

final class PageDownloadTask
  implements Runnable
{
  final Ebk3BookReader owner;
  private final int pageIndex;
  private final Message message;

  PageDownloadTask(Ebk3BookReader owner, int pageIndex, Message message)
  {
    this.owner = owner;
    this.pageIndex = pageIndex;
    this.message = message;
  }

  @Override
  public final void run()
  {
    try
    {
      this.owner.sendEmptyMessage(1000);
      this.owner.pageLayout.chapterIndex.loadChapter(this.pageIndex);
      this.owner.sendEmptyMessage(1001);
      this.owner.sendMessage(this.message);
    }
    catch (Exception e)
    {
      this.owner.sendEmptyMessage(0);
      e.printStackTrace();
    }
  }
}
