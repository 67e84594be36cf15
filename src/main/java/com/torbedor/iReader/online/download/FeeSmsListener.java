/*
 * Advances an SmsSequenceTask after each SMS result. A failure posts empty message 602, and a
 * success on the last address posts 601 with the order id and 1. Any other success sends the next
 * SMS either at once or after a delay.
 */
package com.torbedor.iReader.online.download;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ResultListener;

final class FeeSmsListener implements ResultListener {
   final SmsSequenceTask feeItem;

   FeeSmsListener(SmsSequenceTask feeItem) {
      this.feeItem = feeItem;
   }

   @Override
   public final void onResult(int result, Object data) {
      if (result == 1) {
         if (this.feeItem.sendIndex + 1 == this.feeItem.smsAddresses.length) {
            AppContext.sendMessage(601, this.feeItem.orderId, 1);
         } else if (this.feeItem.confirmWaitMs > 1000) {
            Message message = new Message();
            message.what = 606;
            Bundle bundle = new Bundle();
            bundle.putSerializable("feeSMS", this.feeItem);
            message.setData(bundle);
            AppContext.sendMessageDelayed(message, this.feeItem.confirmWaitMs);
         } else {
            this.feeItem.sendNext();
         }
      } else {
         AppContext.sendEmptyMessage(602);
      }
   }
}
