/*
 * Holds the user's name, password, type and id, and keeps them in a preference store and in an
 * ireader2.db file under the app's files directory. loadUser fills the fields through a chain of
 * sources, and when none of them yields all four values it creates an 18-digit id, saves what it
 * has and starts a register request. buildLoginParams turns the fields into the usr/rgt/p1 string
 * that getLoginParams returns. A refresh download runs against the URL given to setRefreshUrl, so
 * that call must come before startRefresh. The static helpers either re-register or re-post the
 * refresh URL, counting retries in refreshCount.
 */
package com.torbedor.iReader.online.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.service.UserManager;
import com.torbedor.iReader.util.FileUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

public class UserAccount {
   /** The app's one user, whose name, type and id UrlConfig.buildUrl puts in its URLs. */
   public static UserAccount getInstance() {
      return UserManager.autoRegister();
   }

   protected String userName;
   protected String password;
   protected String userType;
   protected String userId;
   /**
    * Only buildLoginParams rebuilds this, so changes to the fields reach getLoginParams only after
    * that method runs.
    */
   private String loginParams;
   private Downloader refreshTask;
   /**
    * Retries already posted by retryRefresh, from 0 to 3. setRefreshUrl and stopRefresh reset it
    * to 0.
    */
   int refreshCount;
   String refreshUrl;
   String refreshParam;
   private Downloader registerTask;
   /**
    * restartRegister sets this back to 0 before it issues a new register request.
    */
   int registerRetries;

   static void registerAgain(UserAccount account) {
      account.autoRegister();
   }

   // Re-post the refresh URL with a delay up to three times, then post message 19
   static void retryRefresh(UserAccount account) {
      // Calls one to three each raise the count and re-post. Later calls post 19 without resetting
      // the count, so every further call posts 19 again until setRefreshUrl or stopRefresh clears
      // it.
      if (account.refreshCount < 3) {
         account.refreshCount++;
         AppContext.sendMessageDelayed(17, account.refreshUrl, 5000L);
      } else {
         AppContext.sendEmptyMessage(19);
      }
   }

   private synchronized void autoRegister() {
      // Any earlier task is cancelled before it is replaced, so the field holds only the latest
      // request. synchronized keeps two callers from swapping it at once.
      if (registerTask != null) {
         registerTask.cancel();
      }

      registerTask = new Downloader();
      registerTask.setListener(new RegisterCallback(this));
      String url = UrlConfig.buildUrl("http://ah2.example/book/u/p/api.php?Act=autoRegister");
      registerTask.request(url);
   }

   /**
    * Writes the same four keys that loadUser reads first, so a later load finds a complete set
    * there.
    */
   final void saveUserPrefs() {
      PreferenceStore store = PreferenceStore.getInstance();
      String value = this.userName;
      store.putString("UserName", value);
      store = PreferenceStore.getInstance();
      value = this.password;
      store.putString("Password", value);
      store = PreferenceStore.getInstance();
      value = this.userType;
      store.putString("UserType", value);
      store = PreferenceStore.getInstance();
      value = this.userId;
      store.putString("UserID", value);
   }

   final void buildLoginParams() {
      // For example, name bob, type 1 and id 42 give usr=bob&rgt=1&p1=42. The values are joined as
      // they are, with no encoding.
      this.loginParams = "usr=" + this.userName + "&rgt=" + this.userType +
            "&p1=" + this.userId;
   }

   public final void setRefreshUrl(String url, String param) {
      this.refreshUrl = url;
      this.refreshParam = param;
      this.refreshCount = 0;
   }

   /**
    * userId is left as it was, so the saved copies pair the new name, password and type with the
    * id already held.
    */
   public final void setCredentials(String name, String pass, String type) {
      this.userName = name;
      this.password = pass;
      this.userType = type;
      this.buildLoginParams();
      this.saveUserPrefs();
      this.saveUserFile();
   }

   public final String getLoginParams() {
      return this.loginParams;
   }

   // Load user credentials with fallback chain: preferences -> file -> legacy locations -> auto-register
   public void loadUser() {
      // Each field starts empty so that the length checks below test only what the sources supply.
      this.userName = "";
      this.password = "";
      this.userType = "";
      this.userId = "";

      PreferenceStore store = PreferenceStore.getInstance();
      this.userName = store.getString("UserName", "");
      store = PreferenceStore.getInstance();
      this.password = store.getString("Password", "");
      store = PreferenceStore.getInstance();
      this.userType = store.getString("UserType", "");
      store = PreferenceStore.getInstance();
      this.userId = store.getString("UserID", "");
      this.buildLoginParams();

      // A complete set from preferences is copied to the file, so both stores agree.
      if (this.userName.length() > 0 && this.userType.length() > 0 && this.password.length() > 0 && this.userId.length() > 0) {
         this.saveUserFile();
         return;
      }

      // The file overwrites all four fields only when it parses into exactly four lines; otherwise
      // the preference values stay.
      this.loadUserFile();

      if (this.userName.length() > 0 && this.userType.length() > 0 && this.password.length() > 0 && this.userId.length() > 0) {
         this.buildLoginParams();
         this.saveUserPrefs();
         return;
      }

      // Try legacy fallback storage files
      String oldPath = new StringBuilder(String.valueOf(AppPaths.getDataDir()))
            .append("iReader_user".hashCode()).append(".db").toString();

      // These legacy preferences overwrite name, password and type outright, discarding any
      // partial values found earlier. The id comes from the default preferences under p1.
      Context context = AppContext.getContext();
      SharedPreferences legacyPrefs = context.getSharedPreferences("IREADER_USER_REQ_INFOR", Context.MODE_PRIVATE);
      this.userName = legacyPrefs.getString("USER_NAME", "");
      this.password = legacyPrefs.getString("USER_PASSWORD", "");
      this.userType = legacyPrefs.getString("USER_TYPE", "");

      SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
      this.userId = defaultPrefs.getString("p1", "");

      String legacyInfo1 = "loadFromExpireVersion1:" + this.userName + ", " + this.password + ", " + this.userType + ", " + this.userId;

      if (this.userName.length() > 0 && this.userType.length() > 0 && this.password.length() > 0 && this.userId.length() > 0) {
         this.buildLoginParams();
         this.saveUserPrefs();
         this.saveUserFile();
         return;
      } else {
         // The fallbacks below run only when the legacy preferences did not give a complete set.
         String rms = new StringBuilder(String.valueOf(Device.getSdcardRoot())).append("RMS/iReader_id.rms").toString();
         // The id is taken only when none was found yet and the file is exactly 18 bytes long; the
         // last 14 bytes become the id.
         if (this.userId.length() == 0 && FileUtil.getFileLength(rms) == 18L) {
            byte[] bytes = new byte[18];
            if (FileUtil.readFileBytes(rms, 0, 18, bytes, 0)) {
               try {
                  this.userId = new String(bytes, 4, 14, "UTF-8");
                  String legacyInfo2 = "loadFromExpireVersion2:" + this.userName + ", " + this.password + ", " + this.userType + ", " + this.userId;
               } catch (UnsupportedEncodingException e) {
               }
            }
         }

         // Each line is checked for a username tag, then password, then Rgt, and only the first
         // match on a line is used. A later line with the same tag replaces the earlier value.
         if (FileUtil.isExistingFile(oldPath)) {
            BufferedReader reader = null;

            try {
               reader = new BufferedReader(new FileReader(oldPath));

               while (true) {
                  String line = reader.readLine();
                  if (line == null) {
                     break;
                  }

                  int nameStart = line.indexOf("<username>");
                  int nameEnd = line.indexOf("</username>");
                  if (nameStart >= 0 && nameEnd >= 0) {
                     // 10 and 5 are the lengths of the opening tags, so the substring is the text
                     // between the tags.
                     this.userName = line.substring(nameStart + 10, nameEnd);
                  } else {
                     int passwordStart = line.indexOf("<password>");
                     int passwordEnd = line.indexOf("</password>");
                     if (passwordStart >= 0 && passwordEnd >= 0) {
                        this.password = line.substring(passwordStart + 10, passwordEnd);
                     } else {
                        int typeStart = line.indexOf("<Rgt>");
                        int typeEnd = line.indexOf("</Rgt>");
                        if (typeStart >= 0 && typeEnd >= 0) {
                           this.userType = line.substring(typeStart + 5, typeEnd);
                        }
                     }
                  }
               }
            } catch (Exception e) {
            }

            // An exception ends the read quietly, keeping whatever fields were parsed before it.
            if (reader != null) {
               try {
                  reader.close();
               } catch (Exception e) {
               }
            }

            String legacyInfo3 = "loadFromExpireVersion3:" + this.userName + ", " + this.password + ", " + this.userType + ", " + this.userId;
         }
      }

      // A set that is still incomplete is saved as it stands and followed by a register request; a
      // new id is created only if none was found.
      if (this.userName.length() <= 0 || this.userType.length() <= 0 || this.password.length() <= 0 || this.userId.length() <= 0) {
         if (this.userId == null || this.userId.equals("")) {
            Calendar calendar = Calendar.getInstance();
            // The fields are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND. MONTH is
            // zero-based, hence the +1.
            int year = calendar.get(1);
            int month = calendar.get(2) + 1;
            int day = calendar.get(5);
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            int second = calendar.get(13);
            // The remainder keeps this part between 0 and 999999, which fits the %06d slot.
            int random = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 1000000;
            // Six two-digit time fields plus six random digits give an 18-character id.
            this.userId = String.format("%02d%02d%02d%02d%02d%02d%06d", Integer.valueOf(year % 100),
                  Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute),
                  Integer.valueOf(second), Integer.valueOf(random));
         }

         // Saving before the request means the new id is stored whether or not registration
         // succeeds.
         this.saveUserPrefs();
         this.saveUserFile();
         this.buildLoginParams();
         this.autoRegister();
      } else {
         this.buildLoginParams();
         this.saveUserPrefs();
         this.saveUserFile();
      }
   }

   // Stop all pending user tasks
   public final void cancelTasks() {
      if (this.registerTask != null) {
         this.registerTask.cancel();
         this.registerTask = null;
      }

      if (this.refreshTask != null) {
         this.refreshTask.cancel();
         this.refreshTask = null;
      }
   }

   /**
    * Unlike registerAgain, this resets registerRetries first.
    */
   public final void restartRegister() {
      this.registerRetries = 0;
      this.autoRegister();
   }

   // Persist credentials to ireader2.db in the app's own files, which other apps cannot read
   protected final void saveUserFile() {
      // Nothing is written unless external storage reports as mounted, even though the target path
      // is in the internal files directory.
      boolean flag = Device.isExternalStorageMounted();
      if (!flag) {
         return;
      } else {
         // The result is four CRLF-separated lines with no trailing CRLF, which is the layout
         // loadUserFile splits on.
         String content = new StringBuilder().append("UserName=").append(this.userName).append("\r\n").toString();
         StringBuilder builder = (new StringBuilder(content)).append("Password=").append(this.password).append("\r\n");
         content = builder.append("UserType=").append(this.userType).append("\r\n").toString();
         content = (new StringBuilder(content)).append("UserID=").append(this.userId).toString();
         String path = AppContext.getContext().getFilesDir() + "/ireader2.db";
         byte[] bytes;

         try {
            bytes = content.getBytes("utf-8");
         } catch (UnsupportedEncodingException e) {
            return;
         }

         // A negative result deletes the file, so a failed write leaves no file for loadUserFile
         // to read.
         if (Common.FileSaveDataCRC(path, bytes, bytes.length) < 0) {
            FileUtil.deleteFileIfExists(path);
         }
      }
   }

   // Read and parse credentials from ireader2.db
   protected final void loadUserFile() {
      boolean flag = Device.isExternalStorageMounted();
      if (!flag) {
         return;
      } else {
         String path = AppContext.getContext().getFilesDir() + "/ireader2.db";
         // A file of 2 bytes or fewer, including a missing one, is skipped.
         int flen = (int) FileUtil.getFileLength(path);
         if (flen <= 2) {
            return;
         } else {
            // Only the file length minus 2 bytes is read into the buffer and decoded.
            flen += -2;
            byte[] filedata = new byte[flen];
            if (Common.FileLoadDataCRC(path, filedata, flen) < 0) {
               return;
            } else {
               String content;
               try {
                  content = new String(filedata, "utf-8");
               } catch (UnsupportedEncodingException e) {
                  return;
               }

               String[] split = content.split("\r\n");
               // Any other count, such as a value containing CRLF, leaves all four fields
               // unchanged.
               if (split.length != 4) {
                  return;
               } else {
                  String line1 = split[0];
                  // The text after the first '=' is taken, so a value may itself contain '='.
                  this.userName = line1.substring(line1.indexOf('=') + 1);
                  String line2 = split[1];
                  this.password = line2.substring(line2.indexOf('=') + 1);
                  String line3 = split[2];
                  this.userType = line3.substring(line3.indexOf('=') + 1);
                  String line4 = split[3];
                  this.userId = line4.substring(line4.indexOf('=') + 1);
               }
            }
         }
      }
   }

   public final String getUserId() {
      return this.userId;
   }

   public final String getUserName() {
      return this.userName;
   }

   // Compute a simple multiplicative hash of the user name bytes
   public final int computeChecksum() {
      // Example: "A" (byte 65) gives 1701*65 = 110565, and 110565 % 65535 = 45030. An empty name
      // returns 1701.
      int result = 1701;
      byte[] bytes = this.userName.getBytes();
      for (int i = 0; i < bytes.length; ++i) {
         result = result * bytes[i];
      }

      // The product can overflow, and bytes above 127 are negative, so the result keeps the sign
      // of the product and can fall between -65534 and 65534.
      result = result % 65535;
      return result;
   }

   // Download the configured refresh URL
   public final void startRefresh() {
      // refreshCount is not reset here, so retries already used still count toward the limit of
      // three.
      if (this.refreshTask != null) {
         this.refreshTask.cancel();
      }

      this.refreshTask = new Downloader();
      this.refreshTask.setListener(new RefreshCallback(this));
      String url = UrlConfig.buildUrl(this.refreshUrl);
      this.refreshTask.request(url);
   }

   // Cancel the refresh request and reset the retry count
   public final void stopRefresh() {
      // The count is cleared only when a task exists, and the field stays set, so a later
      // startRefresh cancels this task again.
      if (this.refreshTask != null) {
         this.refreshCount = 0;
         this.refreshTask.cancel();
      }
   }
}
