/*
 * Forwards each action result, which must be a String, to the DownloadManager singleton's
 * handleResponse.
 */
package com.torbedor.iReader.online.download;

final class CatalogCallback implements com.torbedor.iReader.app.ActionListener {
   @Override
   public final void onAction(Object result) {
      DownloadManager instance = DownloadManager.getInstance();
      instance.handleResponse((String)result);
   }
}
