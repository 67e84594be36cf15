/*
 * Checks how the stored sign-ins of the two share platforms are judged and cleared. storeLogin
 * writes a user name, an absolute expiry time and a login flag under a platform prefix in
 * PreferenceStore. SinaShareTarget ("sina") and TencentWeiboShare ("tencent") then see these
 * through isSessionValid. assertCleared checks that all three values were reset.
 */
package com.torbedor.iReader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.share.sina.SinaShareTarget;
import com.torbedor.iReader.share.tencent.TencentWeiboShare;

import com.torbedor.iReader.setting.ui.ActivitySettingDefault;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePlatformTest {
    /**
     * One PreferenceStore instance is shared by these helpers and the code under test, so the
     * values written here are the ones the platforms read.
     */
    private final PreferenceStore prefs = PreferenceStore.getInstance();

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
    }

    /** A login as a platform's sign-in leaves it, valid for that long from now. */
    private void storeLogin(String prefix, long validMillis) {
        prefs.putString(prefix + ".userName", "reader");
        // The expiry is absolute: the current time plus validMillis, for example now + 86400000 ms
        // for one day.
        prefs.putLong(prefix + ".myExpiredDate", System.currentTimeMillis() + validMillis);
        prefs.putBoolean(prefix + ".userLogin", true);
    }

    private void assertCleared(String prefix) {
        assertNull(prefs.getString(prefix + ".userName", null));
        // With a default of true this fails if the key is simply removed, so clearing must store
        // false rather than delete the flag.
        assertFalse(prefs.getBoolean(prefix + ".userLogin", true));
        assertEquals(0, prefs.getLong(prefix + ".myExpiredDate"));
    }

    // the settings screen's item clears both platforms' stored logins
    @Test
    public void clearingTheStoredLoginsSignsBothPlatformsOut() {
        storeLogin("sina", 86400000L);
        storeLogin("tencent", 86400000L);
        SharePlatform sina = new SinaShareTarget();
        SharePlatform tencent = new TencentWeiboShare();
        assertTrue(sina.isSessionValid());
        assertTrue(tencent.isSessionValid());

        // Clicking the settings screen's clean-share-data row resets both prefixes, and fresh
        // platform objects then report no session.
        ActivitySettingDefault settings = Robolectric.buildActivity(ActivitySettingDefault.class).setup().get();
        settings.findViewById(R.id.setting_clean_share_data).performClick();
        assertCleared("sina");
        assertCleared("tencent");
        assertFalse(new SinaShareTarget().isSessionValid());
        assertFalse(new TencentWeiboShare().isSessionValid());
    }

    @Test
    public void aLoginWithLessThanAMinuteLeftCountsAsSignedOutAndIsCleared() {
        // A login 30 s from expiry is judged invalid and is cleared by the check itself, while one
        // with 120 s left stays valid.
        storeLogin("sina", 30000L);
        storeLogin("tencent", 120000L);
        assertFalse(new SinaShareTarget().isSessionValid());
        assertCleared("sina");
        assertTrue(new TencentWeiboShare().isSessionValid());
    }
}
