/*
 * Posts empty message 603 whenever its action fires and ignores the result; the HuafubaoPayment it
 * holds is not read here.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;

final class PurchaseCallback implements com.torbedor.iReader.app.ActionListener {
   final HuafubaoPayment parent;

   PurchaseCallback(HuafubaoPayment parent) {
      this.parent = parent;
   }

   @Override
   public final void onAction(Object result) {
      AppContext.sendEmptyMessage(603);
   }
}
