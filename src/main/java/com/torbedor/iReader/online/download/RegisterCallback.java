/*
 * Reads credentials from a reply with code 5, storing them only when the user name is not empty.
 * Every other outcome with code 0 or 5 counts as a failure toward the retry limit.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.net.ProgressListener;

/**
 * Reads the reply of the auto-register request, which gives the account's user name, password and
 * user type as &lt;username&gt;, &lt;password&gt; and &lt;Rgt&gt;; a failed request is tried again
 * up to three times.
 */
final class RegisterCallback implements ProgressListener {
   final UserAccount account;

   RegisterCallback(UserAccount account) {
      this.account = account;
   }

   private static String tag(String reply, String name) {
      int start = reply.indexOf("<" + name + ">");
      int end = reply.indexOf("</" + name + ">");
      // Example: "<Rgt>2</Rgt>" gives "2", as the value starts after "<", the name and ">". A
      // missing tag, or a closing tag before the opening one, gives "".
      return start >= 0 && end > start ? reply.substring(start + name.length() + 2, end) : "";
   }

   @Override
   public final void onFeedbackResult(int code, Object data) {
      if (code == 5 && data != null) {
         String reply = (String) data;
         String name = tag(reply, "username");
         if (name.length() > 0) {
            this.account.setCredentials(name, tag(reply, "password"), tag(reply, "Rgt"));
            return;
         }
      }
      if (code == 0 || code == 5) {
         // Nothing here resets registerRetries, so once it reaches 3, further failures are no
         // longer retried.
         if (this.account.registerRetries < 3) {
            this.account.registerRetries++;
            UserAccount.registerAgain(this.account);
         }
      }
   }
}
