package com.torbedor.iReader.online.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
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
    public void aNewUserIsRegisteredAtStartKeptAndPutInTheAppsUrls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.init(RuntimeEnvironment.getApplication());
        StubServer.start();

        // a start with no stored user registers one; the app's URLs carry it
        AppContext.load();
        UserAccount account = UserAccount.getInstance();
        assertTrue(account.getUserId(), account.getUserId().matches("\\d{18}"));
        StubServer.await(() -> "reader1001".equals(prefs.getString("UserName", "")));
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("GET /book/u/p/api.php?Act=autoRegister")));
        assertEquals("pw42", prefs.getString("Password", ""));
        assertEquals("1", prefs.getString("UserType", ""));
        String url = UrlConfig.buildUrl("http://ah2.example/book/u/p/api.php?Act=msg");
        assertTrue(url, url.contains("&p1=" + account.getUserId() + "&") && url.endsWith("&usr=reader1001&rgt=1"));

        // with the prefs gone, the user comes back from the check-summed user file
        String id = account.getUserId();
        prefs.putString("UserName", "");
        account.loadUser();
        assertEquals("reader1001", account.getUserName());
        assertEquals(id, account.getUserId());

        // the user file, password and all, is kept where other apps cannot read it
        assertFalse(new File(AppPaths.getDataDir() + "ireader2.db").exists());

        // a user file whose check sum does not match is not read
        RandomAccessFile file = new RandomAccessFile(RuntimeEnvironment.getApplication().getFilesDir() + "/ireader2.db", "rw");
        file.seek(2);
        file.write('X');
        file.close();
        prefs.putString("UserName", "");
        prefs.putString("UserID", "");
        account.loadUser();
        assertTrue(!id.equals(account.getUserId()));
    }
}
