/*
 * Reacts to the result of one SMS in an SmsSequenceTask. Success on the last address posts message
 * 601 with the order id and 1, success on an earlier one posts 605, and any other result posts 602
 * with the order id and 0.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ResultListener;

final class ChapterPurchaseListener implements ResultListener {
   final SmsSequenceTask parent;

   ChapterPurchaseListener(SmsSequenceTask parent) {
      this.parent = parent;
   }

   @Override
   public final void onResult(int result, Object data) {
      if(result == 1) {
         if(this.parent.sendIndex + 1 == this.parent.smsAddresses.length) {
            AppContext.sendMessage(601, this.parent.orderId, 1);
         } else {
            AppContext.sendEmptyMessage(605);
         }
      } else {
         AppContext.sendMessage(602, this.parent.orderId, 0);
      }

   }
}
