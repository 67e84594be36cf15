/*
 * Cancels the ChapterListLoader it was built with whenever its action fires, ignoring the data.
 */
package com.torbedor.iReader.online.download;

final class StopTaskCallback implements com.torbedor.iReader.app.ActionListener {
   final ChapterListLoader task;

   StopTaskCallback(ChapterListLoader task) {
      this.task = task;
   }

   @Override
   public final void onAction(Object data) {
      this.task.cancelLoad();
   }
}
