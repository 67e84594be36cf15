package com.torbedor.iReader.online.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    @Test
    public void aNewUserIsRegisteredAndKeptInPrefsAndTheCheckedUserFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        StubServer.start();
        PreferenceStore prefs = PreferenceStore.getInstance();
        for (String key : new String[] { "UserName", "Password", "UserType", "UserID" }) {
            prefs.putString(key, "");
        }
        new File(AppPaths.getDataDir() + "ireader2.db").delete();

        UserAccount account = new UserAccount();
        account.loadUser();
        assertTrue(account.getUserId(), account.getUserId().matches("\\d{18}"));
        StubServer.await(() -> "reader1001".equals(prefs.getString("UserName", "")));
        assertEquals("pw42", prefs.getString("Password", ""));
        assertEquals("1", prefs.getString("UserType", ""));

        // with the prefs gone, the user comes back from the check-summed user file
        String id = account.getUserId();
        prefs.putString("UserName", "");
        UserAccount again = new UserAccount();
        again.loadUser();
        assertEquals("reader1001", again.getUserName());
        assertEquals(id, again.getUserId());

        // a user file whose check sum does not match is not read
        RandomAccessFile file = new RandomAccessFile(AppPaths.getDataDir() + "ireader2.db", "rw");
        file.seek(2);
        file.write('X');
        file.close();
        prefs.putString("UserName", "");
        prefs.putString("UserID", "");
        UserAccount third = new UserAccount();
        third.loadUser();
        assertTrue(!id.equals(third.getUserId()));
    }
}
