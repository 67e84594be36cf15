/*
 * Tests what the shelf fetches from the stub server when it starts: the daily remote config and
 * its splash picture, the header messages, the recommendation, notifications and the log and shelf
 * uploads. Each test starts the shelf, waits until the fetched data shows up in PreferenceStore,
 * in a file or on screen, and then checks it. The daily-limit cases restart the shelf and use
 * count over StubServer.requests to show that nothing is asked for again the same day. requested,
 * count and recommendDialog are static so other shelf test classes can use them.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.msg.MsgView_Activity;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.service.NotifyStore;
import com.torbedor.iReader.util.DisplayUtil;
import com.vellelor.iReader.keyboard.R;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** What the shelf fetches from the servers at start: remote config, messages, recommendation, notifications, uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfServerTest extends ShelfTestBase {
    @Before
    public void setUp() throws Exception {
        mountStorage();
        returningUser();
        StubServer.start();
    }

    @After
    public void tearDown() {
        NotifyStore.getInstance().release(RuntimeEnvironment.getApplication());
    }

    /**
     * This is a substring match over every request recorded so far. "/r/upload/log" therefore
     * matches whatever the method prefix, and "POST /r/upload/shelf" matches only a POST.
     */
    static boolean requested(String part) {
        for (String r : StubServer.requests) {
            if (r.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theDailyRemoteConfigIsStoredAndAskedForOnceADay() {
        // on Wi-Fi the splash picture it names is fetched too
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the active connected network. The splash picture named in the config is
        // downloaded only on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        ActivityBookShelf shelf = startShelf();
        // NetPublicSwitch holds the day of the last config fetch in DisplayUtil.today() form. Once
        // it equals today, the reply has been stored.
        StubServer.await(() -> PreferenceStore.getInstance().getInt("NetPublicSwitch", 0) == DisplayUtil.today());
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertTrue(prefs.getBoolean("DataCollect.needReport", false));
        // maxSize is stored as a long, so it is read with getLong.
        assertEquals(1048576L, prefs.getLong("DataCollect.maxSize"));
        assertEquals(3, prefs.getInt("DataCollect.recentReportDays", 0));
        assertEquals("http://api.reader.example/r/upload/log", prefs.getString("DataCollect.UploadUrl", ""));
        assertTrue(prefs.getBoolean("ADBar.needReport", false));
        assertEquals("http://api.reader.example/r/splash/splash.jpg", prefs.getString("Splash.Url", ""));
        assertEquals("1", prefs.getString("Splash.Version", ""));
        StubServer.await(() -> new File(AppPaths.getSplashDir() + "splash.jpg").exists());
        // KeySplashControlDate turns to today once the picture has been saved.
        assertEquals(DisplayUtil.today(), prefs.getInt("KeySplashControlDate", 0));
        // the next start's splash shows it
        WelcomeActivity welcome = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        android.graphics.drawable.Drawable splash = ((android.widget.ImageView) welcome.findViewById(R.id.splash_bg)).getDrawable();
        // The drawable's height, 48, checks that the splash shows the downloaded picture.
        assertEquals(48, splash.getIntrinsicHeight());
        int asked = count("Act=sysini");
        assertEquals(1, asked);
        shelf.finish();
        startShelf();
        // After a second start on the same day and half a second of looper time, the count of
        // config requests is still 1.
        idle(500);
        assertEquals(1, count("Act=sysini"));
    }

    /**
     * Like requested, but counts the matching requests instead of stopping at the first one.
     */
    static int count(String part) {
        int n = 0;
        for (String r : StubServer.requests) {
            if (r.contains(part)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void fetchedMessagesRotateInTheHeaderAndOpenTheirPage() throws Exception {
        ActivityBookShelf shelf = startShelf();
        TextView title = (TextView) shelf.headerView.findViewById(R.id.bookshelf_head_msg_id);
        // Waits for the first fetched message to appear in the header.
        until(() -> "New books this week".equals(title.getText().toString()));
        assertEquals(DisplayUtil.today(), PreferenceStore.getInstance().getInt("KeyMsgControlDate", 0));
        // The header rotates every 5 s between the two messages, so after 10 s it is back on the
        // first.
        idle(5000);
        assertEquals("Read anywhere", title.getText().toString());
        idle(5000);
        assertEquals("New books this week", title.getText().toString());
        // kept (msg.data) for the next start, which asks for them no more today
        shelf.finish();
        shelf = startShelf();
        // The second start shows the first message from the stored msg.data, and the request count
        // stays at 1.
        assertEquals("New books this week", ((TextView) shelf.headerView.findViewById(R.id.bookshelf_head_msg_id)).getText().toString());
        assertEquals(1, count("Act=msg"));

        // m1 is removed once tapped (afterClick=Y)
        shelf.headerView.performClick();
        Intent page = shadowOf(shelf).getNextStartedActivity();
        assertEquals(MsgView_Activity.class.getName(), page.getComponent().getClassName());
        MsgView_Activity view = (MsgView_Activity) launch(page);
        assertEquals("http://msg.bookapp.example/msg/1.html",
                shadowOf((android.webkit.WebView) ((android.view.ViewGroup) view.findViewById(R.id.webPage)).getChildAt(0)).getLastLoadedUrl());
        // m1 is removed from the header after the tap, while m2 stays.
        assertNull(shelf.headerView.findMessage("m1"));
        assertNotNull(shelf.headerView.findMessage("m2"));
    }

    @Test
    public void aPressOfTheCenterKeyOpensTheHeaderMessageOnce() throws Exception {
        ActivityBookShelf shelf = startShelf();
        TextView title = (TextView) shelf.headerView.findViewById(R.id.bookshelf_head_msg_id);
        until(() -> "New books this week".equals(title.getText().toString()));
        shelf.headerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shelf.headerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Key down and key up together start exactly one activity. The second
        // getNextStartedActivity returning null shows that no second page was opened.
        assertNotNull(shadowOf(shelf).getNextStartedActivity());
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void theRecommendationIsFetchedShownAtTheNextStartAndItsBooksAdded() throws Exception {
        ActivityBookShelf shelf = startShelf();
        StubServer.await(() -> new File(AppPaths.getRecommendDir() + "recommend.zip").exists());
        // The default here is true, so this passes only if false was stored explicitly: the
        // recommendation has not been answered yet.
        assertFalse(PreferenceStore.getInstance().getBoolean("RecommendClicked", true));
        shelf.finish();

        shelf = startShelf();
        android.app.Dialog dialog = recommendDialog();
        assertTrue(dialog.isShowing());
        assertEquals("两本好书，加入书架即可阅读。", ((TextView) dialog.findViewById(R.id.recommend_message)).getText().toString());
        // For the default showType the image-with-text view is hidden. ShelfRulesTest covers the
        // book kind.
        assertEquals(View.GONE, dialog.findViewById(R.id.recommend_image_text_view).getVisibility());
        // Accepting the recommendation copies its book into the book folder.
        dialog.findViewById(R.id.recommend_click).performClick();
        idle(500);
        String added = AppPaths.getBookDir() + "\u300a推荐一\u300b.txt";
        assertTrue(new File(added).exists());
        // on the shelf once the import has added it
        until(() -> BookDatabase.getInstance().getBookByPath(added) != null);
        final ActivityBookShelf shown = shelf;
        until(() -> ShelfStartTest.pathsShown(shown).contains(added));
        // with the cover bundled for it
        String cover = ((com.torbedor.iReader.bookshelf.model.BookItem) ShelfBookTest.cover(shelf, added).getTag()).coverPath;
        // The cover's size in bytes matches the cover bundled in the zip for this book.
        assertEquals(164, new File(cover).length());
        assertTrue(PreferenceStore.getInstance().getBoolean("RecommendClicked", false));
        shelf.finish();

        // once answered it is not shown again
        ShadowDialog.reset();
        startShelf();
        assertNull(recommendDialog());
    }

    /**
     * Returns the first RecommendDialog that is still showing, or null. This differs from shown in
     * the base class, which returns the last match.
     */
    static android.app.Dialog recommendDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof com.torbedor.iReader.Recommend.RecommendDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void notificationsAreFetchedAndPostedAtMostOnceAnHour() throws Exception {
        startShelf();
        // Waits until both notification items from the reply have been stored.
        StubServer.await(() -> NotifyStore.getInstance().loadItems().size() == 2);
        assertEquals(DisplayUtil.today(), PreferenceStore.getInstance().getInt("HTTP_REQ_DATE", 0));
        // posted by the checks of the next start (the first check of this one came before them)
        close();
        startShelf();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the local hour from Date.getHours. Outside 9 to 22 inclusive nothing is posted, and
        // the test ends there.
        int hour = new Date().getHours();
        if (hour < 9 || hour > 22) {
            assertEquals(0, shadowOf(manager).size());
            return;
        }
        // The two items are posted under ids 3 and 2.
        assertNotNull(shadowOf(manager).getNotification(3));
        Notification books = shadowOf(manager).getNotification(2);
        assertNotNull(books);
        Intent open = shadowOf(books.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("local://CheckUpdateOnline", open.getDataString());
        // the checks every ten minutes post nothing again within the hour
        manager.cancelAll();
        // Thirty minutes covers three ten-minute checks, and none of them posts again after
        // cancelAll.
        idle(30 * 60 * 1000);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void theOperationLogAndTheRecentBooksAreUploaded() throws Exception {
        // A book on the shelf gives the shelf upload something recent to send.
        addBook("Read.txt", 1, "x");
        startShelf();
        // The shelf upload counts as done once bookshelf.tmp has been removed after the POST.
        StubServer.await(() -> requested("POST /r/upload/shelf") && !new File(AppPaths.getCacheDir() + "bookshelf.tmp").exists());
        StubServer.await(() -> requested("POST /r/upload/log"));
        // the day's log goes zipped, as a multipart file
        File posted = new File(StubServer.data, "posted/r/upload/log/1");
        StubServer.await(posted::exists);
        // ISO-8859-1 maps each byte to one char, so the zip's binary bytes survive the conversion.
        // The body is passed as the assertion message so it is shown if the check fails.
        String body = new String(java.nio.file.Files.readAllBytes(posted.toPath()), "ISO-8859-1");
        // The part's file name ends in ".udd.zip", and "PK" is the zip local header signature.
        assertTrue(body, body.contains(".udd.zip\"") && body.contains("PK"));
    }
}
