/*
 * Reloads the user account through loadUser whenever its action fires, ignoring the result.
 */
package com.torbedor.iReader.online.download;

final class UserDataCallback implements com.torbedor.iReader.app.ActionListener {
   @Override
   public final void onAction(Object result) {
      UserAccount.getInstance().loadUser();
   }
}
