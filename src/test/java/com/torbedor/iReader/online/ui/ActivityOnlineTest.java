/*
 * Drives the store activity against a local stub HTTP server. Each test opens ActivityOnline
 * through Robolectric, takes the WebView that fills its content, and pulls the "TorbeDorJS"
 * JavaScript interface off it. It then calls that bridge as the page would and checks the database
 * rows, files, toasts and started activities that follow. Requests for the bookstore hosts reach
 * the stub server, whose replies each test sets through StubServer.reply, free and pack.
 * StubServer.requests records what was asked, and StubServer.await polls a condition. AppContext,
 * the settings and the server are static, so setUp runs before anything opens and tearDown stops
 * the server after each test.
 */
package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ShelfMenuTest;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadingScreen;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.vellelor.iReader.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer;

/**
 * The store screen: its tabs' pages from the stand-in, its launchers, the page's downloads and
 * what the store shows of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityOnlineTest {
    /**
     * Page names in tab order: the naviIndex extra picks the page, so index 2 loads
     * store/rank.html.
     */
    private static final String[] PAGES = {"recommend", "category", "rank", "search", "user"};
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test repeats this order (storage state, then AppContext, then settings, then the
        // server), because each opens a fresh activity on top of shared static state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        SettingManager.getInstance().init();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp starts its own server.
        server.stop();
    }

    private WebView open(Intent intent) {
        // setup() takes the activity through create, start and resume; the first child of the
        // content view is the WebView every test drives.
        ActivityController<ActivityOnline> controller = Robolectric.buildActivity(ActivityOnline.class, intent).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void eachTabLoadsItsStorePageFromTheServer() throws Exception {
        for (int i = 0; i < PAGES.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class);
            intent.putExtra("naviIndex", i);
            // Robolectric does not fetch the page, so the shadow's last loaded URL is what the
            // activity asked for, and the test fetches it itself.
            String url = shadowOf(open(intent)).getLastLoadedUrl();
            // The page URL is the server base plus /store/<page>.html followed by a query; tab 1,
            // for example, must start with base + "/store/category.html?".
            assertTrue(url, url.startsWith(server.getBase() + "/store/" + PAGES[i] + ".html?"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                // Only the first page, recommend, names the JavaScript bridge; comparing with i ==
                // 0 also requires that tabs 1 to 4 do not contain it.
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("TorbeDorJS") == (i == 0));
            }
        }
    }

    @Test
    public void theLaunchersOpenTheStoreWithTheirUrlAndTab() {
        // A base activity is running first, so the static startOnline has an activity to start the
        // store from, and that activity's next started intent is the one checked.
        Activity shelf = Robolectric.buildActivity(ActivityBase.class).setup().get();
        ActivityOnline.startOnline("http://service.example/app/u/p/feedback.php?key=APP_KEY&random=1", 3);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("naviIndex", -1));

        String url = shadowOf(open(started)).getLastLoadedUrl();
        // The launcher URL's host is replaced by the stub server's base while its path and query
        // are kept, and "&p1=" with further parameters is appended.
        assertTrue(url, url.startsWith(server.getBase() + "/app/u/p/feedback.php?key=APP_KEY&random=1&p1="));
    }

    @Test
    public void theStorePageDownloadsThroughTheAppButPaidChaptersStayLocked() throws Exception {
        WebView page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        // The store is now the current activity; its strings build the expected toasts and its
        // shadow records what it starts.
        Activity store = AppContext.getCurrentActivity();
        OnlineJsAction js = (OnlineJsAction) shadowOf(page).getJavascriptInterface("TorbeDorJS");

        // The name argument becomes the file name: "Store42" is saved as Store42.ebk3 in the book
        // folder.
        js.addDownload(42, "Store42", "", "http://ah2.bookstore.example/r/download?type=3&bid=42");
        String book = AppPaths.getBookDir() + "Store42.ebk3";
        // The row is read as soon as addDownload returns, while the completion toast is awaited
        // after it; a whole-book download must carry type 9.
        assertEquals(9, BookDatabase.getInstance().getBookByPath(book).type);
        toasted("Store42" + store.getString(R.string.download_complete));
        assertTrue(new File(book).isFile());

        // a chapter behind an order the stand-in answers unpaid is not fetched, the store says so
        js.startTask(42, 1, "Store42", "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&cp=2&rt=3", "");
        toasted(store.getString(R.string.online_order_unpaid));
        assertFalse(new File(AppPaths.getChapterPath(42, 1)).exists());
        assertNull(shadowOf(store).getNextStartedActivity());

        // a book the server does not have: its row stays, the store tells the download failed
        js.addDownload(43, "Gone43", "", "http://ah2.bookstore.example/r/download?type=3&bid=43");
        toasted("Gone43" + store.getString(R.string.online_download_fail));
        assertFalse(new File(AppPaths.getBookDir() + "Gone43.ebk3").exists());

        // a name with folders in it stays in the book folder
        js.addDownload(42, "../../Out42", "", "http://ah2.bookstore.example/r/download?type=3&bid=42");
        assertTrue(BookDatabase.getInstance().getBookByPath(AppPaths.getBookDir() + "Out42.ebk3") != null);

        // the whole book opens as the shelf opens it: at the first page of its text
        assertTrue(new ReadingScreen(new File(book)).pageText().startsWith("第一章 开端\n月光照在河面上"));
    }

    @Test
    public void aChapterPickedOnTheStoreOpensAtItsTextAndTheNextIsFetchedBehindItsOrder() throws Exception {
        WebView page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        Activity store = AppContext.getCurrentActivity();
        OnlineJsAction js = (OnlineJsAction) shadowOf(page).getJavascriptInterface("TorbeDorJS");
        // From here on, order requests are answered from the replies registered per chapter, which
        // free sets up for chapter 2.
        server.answerOrdersFromData(true);
        free(2, "第二章 远行\n船在清晨离开了码头。\n");

        // Chapter index 1 with cp=2 free fetches its text, stores it as Serial42.ebk3 and starts
        // the TXT reader; peek waits without consuming the intent, and get then takes it.
        js.startTask(42, 1, "Serial42", "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&cp=2&rt=3", "");
        StubServer.await(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent reader = shadowOf(store).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        String book = AppPaths.getBookDir() + "Serial42.ebk3";
        assertEquals(book, reader.getStringExtra("FilePath"));
        ReadingScreen screen = new ReadingScreen(new File(book));
        assertEquals("第二章 远行\n船在清晨离开了码头。\n", screen.pageText());
        // A book built from fetched chapters carries type 10, against type 9 for the whole-book
        // download.
        assertEquals(10, BookDatabase.getInstance().getBookByPath(book).type);

        // the next chapter's order has no free answer: it stays locked, the reader says so
        SettingManager.getInstance().getReadConfig().setVolumeKey(true);
        screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Waiting for at least two cp=3 requests lets the one caused by the key press be answered,
        // not only an earlier one; cp=3 has no reply yet, so getChapterPath(42, 2) stays
        // unwritten.
        StubServer.await(() -> StubServer.requests.stream().filter(r -> r.contains("cp=3")).count() >= 2);
        toasted(store.getString(R.string.online_order_unpaid));
        assertFalse(new File(AppPaths.getChapterPath(42, 2)).exists());
        assertTrue(screen.pageText().startsWith("第二章 远行"));

        // once it is free, going on fetches it and shows its text
        free(3, "第三章 归来\n多年以后，他又回到了河边。\n");
        screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        StubServer.await(() -> screen.pageText().startsWith("第三章 归来"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inScrollModeAChapterFetchedAtTheEndOfTheOneBeforeIsScrolledInto() throws Exception {
        WebView page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        Activity store = AppContext.getCurrentActivity();
        server.answerOrdersFromData(true);
        // Chapter 2 gets forty repeated lines, so the scroll has text to pass through before it
        // reaches chapter 3.
        free(2, "第二章 远行\n" + "船在清晨离开了码头，河水很静，岸上的人慢慢走远。\n".repeat(40));
        SettingManager.getInstance().getReadConfig().setEnableOpenGL(true);
        SettingManager.getInstance().getReadConfig().setBookEffectMode(3);
        ((OnlineJsAction) shadowOf(page).getJavascriptInterface("TorbeDorJS")).startTask(42, 1, "Serial42",
                "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&cp=2&rt=3", "");
        // getNextStartedActivity consumes the reader intent; the ReadingScreen is then opened on
        // the book file.
        StubServer.await(() -> shadowOf(store).getNextStartedActivity() != null);
        ReadingScreen screen = new ReadingScreen(new File(AppPaths.getBookDir() + "Serial42.ebk3"));
        // the next chapter, fetched ahead while unpaid, is missing; free now, the scroll reaching it fetches it
        toasted(store.getString(R.string.online_order_unpaid));
        free(3, "第三章 归来\n多年以后，他又回到了河边。\n");
        // Each round drags 100 pixels, sleeps 50 ms and runs the main looper. It stops once
        // chapter 3's file (index 2) exists, or after 100 rounds, about 5 seconds of sleeping.
        for (int drag = 0; drag < 100 && !new File(AppPaths.getChapterPath(42, 2)).exists(); drag++) {
            screen.dragScroll(100);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the scroll goes on into the arrived chapter
        StubServer.await(() -> screen.scrollChapter() == 2);
    }

    @Test
    public void anUnpaidOrderStartsThePaymentItNamesAndNothingUnlocks() throws Exception {
        WebView page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        ActivityOnline store = (ActivityOnline) AppContext.getCurrentActivity();
        OnlineJsAction js = (OnlineJsAction) shadowOf(page).getJavascriptInterface("TorbeDorJS");
        server.answerOrdersFromData(true);
        // Replies are keyed the same way free keys them: the path followed by /bid=42/cp=2.
        String order = "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&cp=2&rt=3";
        String reply = "zybook/u/p/order.php/bid=42/cp=2";

        // fee SMS: each goes out through the SMS service, the next after the wait; the server still says unpaid
        StubServer.reply(reply, "status=unpaid\norderId=o42\nsms=10661234,10665678\nwait=2000");
        js.startTask(42, 1, "Serial42", order, "");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        StubServer.await(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("10661234", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("o42", sms.getLastSentTextMessageParams().getText());
        // Idling 2100 ms, just past the 2000 ms wait, lets the second message go to 10665678.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("10665678", sms.getLastSentTextMessageParams().getDestinationAddress());
        // There are two cp=2 requests: the first order and the one asked again after the messages
        // went out. The answer is still unpaid, so the chapter file stays absent.
        StubServer.await(() -> StubServer.requests.stream().filter(r -> r.contains("cp=2")).count() == 2);
        toasted(store.getString(R.string.online_order_unpaid));
        assertFalse(new File(AppPaths.getChapterPath(42, 1)).exists());

        // Huafubao, its app absent: its installer page is offered
        StubServer.reply(reply, "status=unpaid\norderId=o43\nmerId=9001\ngoodsId=42\nmerDate=20260101\namount=100");
        StubServer.reply("hfwebbusi/pay/wxVersionUpdate.do", "{\"retCode\":\"0000\",\"URL\":\"http://pay.example/huafubao.apk\"}");
        js.startTask(42, 1, "Serial42", order, "");
        // ProgressDialog is itself an AlertDialog, so it is excluded in order to wait past any
        // progress dialog to the offer.
        StubServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://pay.example/huafubao.apk", shadowOf(store).getNextStartedActivityForResult().intent.getDataString());

        // with the app there it is started for its answer; whatever that is, the order is asked again
        PackageInfo app = new PackageInfo();
        app.packageName = "com.umpay.huafubao";
        shadowOf(store.getPackageManager()).installPackage(app);
        // Requests are cleared so that the count below covers this round only.
        StubServer.requests.clear();
        js.startTask(42, 1, "Serial42", order, "");
        StubServer.await(() -> shadowOf(store).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals("com.umpay.huafubao.ui.BillingActivity", pay.getComponent().getClassName());
        assertEquals("o43", pay.getStringExtra("orderId"));
        // The toast is reset so the wait below can pass only on a toast shown after the payment
        // result.
        ShadowToast.reset();
        // Any result, here RESULT_OK with an empty intent, makes the store ask cp=2 again: two
        // requests in this round, still unpaid, and still no chapter file.
        shadowOf(store).receiveResult(pay, Activity.RESULT_OK, new Intent());
        toasted(store.getString(R.string.online_order_unpaid));
        assertEquals(2, StubServer.requests.stream().filter(r -> r.contains("cp=2")).count());
        assertFalse(new File(AppPaths.getChapterPath(42, 1)).exists());
    }

    @Test
    public void aPackBoughtAfterReadingOnShowsThePageThatWaitedOrOpensAtItsFirstChapter() throws Exception {
        WebView page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        OnlineJsAction js = (OnlineJsAction) shadowOf(page).getJavascriptInterface("TorbeDorJS");
        String book = AppPaths.getBookDir() + "Read42.ebk3";
        js.addDownload(42, "Read42", "", "http://ah2.bookstore.example/r/download?type=3&bid=42");
        // Here the whole-book download is awaited until both the row and the file exist.
        StubServer.await(() -> BookDatabase.getInstance().getBookByPath(book) != null && new File(book).isFile());
        // read on past chapter 1: chapter 2's order is unpaid, the page waits for it
        ReadingScreen screen = new ReadingScreen(new File(book));
        SettingManager.getInstance().getReadConfig().setVolumeKey(true);
        // Chapter 2's order is unpaid at this point, so the page turn shows the toast and the
        // reader stays on chapter 1.
        screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        toasted(screen.activity.getString(R.string.online_order_unpaid));

        // a pack from chapter 2 bought, the reader in front: the page that waited is shown
        server.answerOrdersFromData(true);
        // The two ints are the pack's first and last chapters, matching pack's numbering, and
        // PACK_ORDER carries no cp; with the reader in front, the waiting page is shown once the
        // pack arrives.
        js.requestDownload(42, "0", 2, 2, PACK_ORDER, pack("pack2", 2, "第二章 远行\n船在清晨离开了码头。\n"), "Read42");
        StubServer.await(() -> screen.pageText().startsWith("第二章 远行"));

        // a pack from chapter 4 bought in the store opened from the reader: the book opens there
        page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        Activity store = AppContext.getCurrentActivity();
        ((OnlineJsAction) shadowOf(page).getJavascriptInterface("TorbeDorJS")).requestDownload(42, "0", 4, 4, PACK_ORDER,
                pack("pack4", 4, "第四章 重逢\n河边的人都老了。\n"), "Read42");
        StubServer.await(() -> shadowOf(store).peekNextStartedActivity() != null);
        assertEquals(book, shadowOf(store).getNextStartedActivity().getStringExtra("FilePath"));
        assertTrue(new ReadingScreen(new File(book)).pageText().startsWith("第四章 重逢"));
    }

    @Test
    public void aPackOfABookNotOnTheShelfOpensAtItsFirstChapterAndShelvesTheBook() throws Exception {
        WebView page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        Activity store = AppContext.getCurrentActivity();
        server.answerOrdersFromData(true);
        ((OnlineJsAction) shadowOf(page).getJavascriptInterface("TorbeDorJS")).requestDownload(42, "0", 3, 4, PACK_ORDER,
                pack("pack3", 3, "第三章 归来\n多年以后，他又回到了河边。\n", "第四章 重逢\n河边的人都老了。\n"), "Pack42");
        StubServer.await(() -> shadowOf(store).peekNextStartedActivity() != null);
        String book = AppPaths.getBookDir() + "Pack42.ebk3";
        assertEquals(book, shadowOf(store).getNextStartedActivity().getStringExtra("FilePath"));
        assertEquals(10, BookDatabase.getInstance().getBookByPath(book).type);
        assertTrue(new ReadingScreen(new File(book)).pageText().startsWith("第三章 归来"));
    }

    /**
     * Pack orders carry no cp parameter, unlike the single-chapter orders.
     */
    private static final String PACK_ORDER = "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=42&rt=3";

    /** A pack of book 42 served at r/name: its chapters' texts numbered from first; its URL. */
    private static String pack(String name, int first, String... texts) throws Exception {
        // The zip is written under r/<name> in the stub server's data folder, which the returned
        // URL names. Entries are "42_<n>.cap" with n counted up from first, so pack("pack3", 3, a,
        // b) writes 42_3.cap and 42_4.cap.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(StubServer.data, "r/" + name)))) {
            for (String text : texts) {
                zip.putNextEntry(new ZipEntry("42_" + first++ + ".cap"));
                zip.write(text.getBytes("UTF-8"));
            }
            // Every pack ends with an empty entry named "end".
            zip.putNextEntry(new ZipEntry("end"));
        }
        return "http://ah2.bookstore.example/r/" + name;
    }

    @Test
    public void theMenuKeyShowsTheStoreMenu() {
        WebView page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class));
        ActivityOnline store = (ActivityOnline) AppContext.getCurrentActivity();
        // two pages opened in the store
        String first = shadowOf(page).getLastLoadedUrl();
        // Robolectric never finishes a load, so onPageFinished is called by hand for two pages to
        // fill the history.
        shadowOf(page).getWebViewClient().onPageFinished(page, first);
        shadowOf(page).getWebViewClient().onPageFinished(page, server.getBase() + "/store/rank.html");

        // Item 1 reloads the page exactly once.
        menu(store, 1);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // pictures off and on again: the page follows, the setting (the market's too) is kept
        menu(store, 3);
        assertTrue(page.getSettings().getBlockNetworkImage());
        assertFalse(PreferenceStore.getInstance().getBoolean("OnlineShowImage", true));
        menu(store, 3);
        assertFalse(page.getSettings().getBlockNetworkImage());

        // the history lists the pages opened, newest first; the one picked opens
        menu(store, 2);
        ListView pages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, pages.getCount());
        assertEquals(server.getBase() + "/store/rank.html", pages.getItemAtPosition(0));
        shadowOf(pages).performItemClick(1);
        assertEquals(first, shadowOf(page).getLastLoadedUrl());

        // Item 4 loads the same feedback URL the launcher test expects.
        menu(store, 4);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.getBase() + "/app/u/p/feedback.php?key=APP_KEY&random=1&p1="));
    }

    /** The menu key, then the menu's item with that id. */
    private static void menu(ActivityOnline store, int id) {
        // onMenuOpened shows the store's menu. After the looper runs, the view tagged with a
        // MenuItem of that id is found in the decor view and clicked, and 500 ms of looper time
        // lets the click's posted and delayed work run.
        store.onMenuOpened(0, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShelfMenuTest.withTag(store.getWindow().getDecorView(), MenuItem.class, t -> ((MenuItem) t).id == id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The order of chapter cp answers free, with the chapter's text. */
    private static void free(int cp, String text) throws Exception {
        // The two replies chain: the order for cp answers status=free with a getChapter URL for
        // cid=cp, and that URL answers the chapter text.
        StubServer.reply("zybook/u/p/order.php/bid=42/cp=" + cp, "status=free\nurl=http://ah2.bookstore.example/r/getChapter?bid=42&cid=" + cp);
        StubServer.reply("r/getChapter/bid=42/cid=" + cp, text);
    }

    private static void toasted(String text) {
        // Polls until the latest toast has exactly this text; an earlier toast with the same text
        // would satisfy it at once, which is why one test resets the toasts first.
        StubServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
