/*
 * Keeps the refresh state in the UserAccount. Result code 5 resets refreshCount to 0, code 0 calls
 * retryRefresh, and any other code does nothing.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.net.ProgressListener;

/**
 * The account refresh request: a reply ends the retries, a failure retries it.
 */
final class RefreshCallback implements ProgressListener {
   final UserAccount account;

   RefreshCallback(UserAccount account) {
      this.account = account;
   }

   @Override
   public final void onFeedbackResult(int code, Object data) {
      if (code == 5) {
         this.account.refreshCount = 0;
      } else if (code == 0) {
         UserAccount.retryRefresh(this.account);
      }
   }
}
