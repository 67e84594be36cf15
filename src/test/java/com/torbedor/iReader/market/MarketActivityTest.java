/*
 * Drives MarketActivity under Robolectric against StubServer: the recommend page in a WebView with
 * its MarketJsAction object, the download-manager tab, and the DownloadManager and ImageLoader
 * singletons behind them. setUp pauses and clears the previous test's download tasks and drops the
 * icon loader. Each test then calls either start, which loads the app and starts StubServer, or
 * startWithSavedDownload, which first stores a download row and its partial or whole file. Only
 * after that does open build the activity. Tests feed page JSON through downloadApp, read rows
 * through row, and check toasts, started intents, StubServer's recorded requests,
 * UpdateDownloadDao rows and files.
 */
package com.torbedor.iReader.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.update.UpdateDownloadDao;
import com.torbedor.iReader.update.UpdateInfo;
import com.vellelor.iReader.keyboard.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
    /**
     * The package's path both on the server and under stubs/data; the Range checks rebuild request
     * lines such as GET /r/market/marketdemo.apk from it.
     */
    private static final String APK = "r/market/marketdemo.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MarketActivity> controller;
    /**
     * StubServer's base address, set by start or startWithSavedDownload; pageApp prefixes it to
     * the page's relative addresses.
     */
    private String base;
    /**
     * Set only by open, so page, list, row and manageTab all require open to have run first.
     */
    private MarketActivity market;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(app);
        // the download engine and the icon loader are the app's singletons: a new app starts them anew,
        // and the last test's downloads (and their report to the server) go no further
        for (Object task : DownloadManager.getInstance().getTasks().values())
            ((DownloadTask) task).pause(false);
        // After pausing, the map is cleared and the task list reset to null, so getTask finds
        // nothing left over from an earlier test.
        DownloadManager.getInstance().getTasks().clear();
        DownloadManager.getInstance().setTaskList(null);
        // ImageLoader keeps its singleton in a static field named instance; nulling it by
        // reflection keeps the next getInstance from returning the previous test's loader.
        Field loader = ImageLoader.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    @After
    public void tearDown() {
        // Only tests that called open have a controller; it is taken through pause, stop and
        // destroy in lifecycle order.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The app's start (as the shelf's), with its servers at the stand-in. */
    private void start() throws Exception {
        // Loads the app before starting the server, unlike startWithSavedDownload, which starts
        // the server first because it needs base to parse the page app.
        AppContext.load();
        base = StubServer.start().getBase();
    }

    /** A market download saved by an earlier run, paused after 100 bytes; then the app starts. */
    private UpdateInfo startWithSavedDownload(int state, byte[] fileBytes) throws Exception {
        // The saved row must exist before AppContext.load, and the wait after load shows that load
        // turns it into a DownloadManager task; so preferences and the database are initialized by
        // hand here first.
        PreferenceStore.getInstance().init(app);
        BookDatabase.getInstance().init();
        base = StubServer.start().getBase();
        // The row is parsed from the same JSON that tests pass to downloadApp, so its paths and
        // package name match those of a download started from the page.
        UpdateInfo info = AppInfoParser.parseAppItem(pageApp());
        info.downloadState = state;
        UpdateDownloadDao.save(info, info.packageType);
        new File(info.filePathName).getParentFile().mkdirs();
        // For state 4 the bytes go to filePathName as a finished file; for any other state they go
        // to filePathNameTemp, from which a resumed download continues (see the Range:bytes=100-
        // request in the pause test).
        try (FileOutputStream out = new FileOutputStream(state == 4 ? info.filePathName : info.filePathNameTemp)) {
            out.write(fileBytes);
        }
        AppContext.load();
        StubServer.await(() -> DownloadManager.getInstance().getTask(info.filePathName) != null);
        return info;
    }

    /** Opens the market as the shelf's side menu does. */
    private void open() {
        // setup runs the activity through create, start and resume; idle then drains the main
        // looper so the posted work is done.
        controller = Robolectric.buildActivity(MarketActivity.class, new Intent(app, MarketActivity.class)).setup();
        market = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/data", name).toPath()), "UTF-8");
    }

    private static byte[] apk() throws Exception {
        return Files.readAllBytes(new File("stubs/data/" + APK).toPath());
    }

    /** The page's JS object. */
    private MarketJsAction page() {
        // Returns the object the activity added to its WebView under the name TorbeDorJS; the cast
        // assumes that object is a MarketJsAction.
        return (MarketJsAction) shadowOf(market.webView).getJavascriptInterface("TorbeDorJS");
    }

    /** The first app of the page's list, its addresses made absolute as the page makes them. */
    private String pageApp() throws Exception {
        // Takes element 0 of the JSON array stored for the side app list and prefixes base to
        // three relative fields, so a value such as /r/market/marketdemo.apk becomes an absolute
        // address on the server.
        JSONObject json = new JSONArray(data("book/u/p/api.php/Act=sideAppList")).getJSONObject(0);
        for (String key : new String[] { "downloadurl", "softicon", "callback_url" }) {
            json.put(key, base + json.getString(key));
        }
        return json.toString();
    }

    private ListView list() {
        return (ListView) market.findViewById(R.id.lvMarket);
    }

    /** The row of the download-manager list as the screen shows it now. */
    private View row() {
        // First advances the main looper by 100 ms so posted list updates are laid out; returns
        // null when the list shows no row.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list().getChildAt(0);
    }

    private static boolean shown(View row, int id) {
        // Counts INVISIBLE and GONE alike as not shown.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void manageTab() {
        ((ViewGroup) market.findViewById(R.id.aliquot_ex)).getChildAt(1).performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void installPackage(String packageName) {
        // Registers the package with Robolectric's package manager, together with a MAIN/LAUNCHER
        // activity named after the package plus .Main, so that a launch intent for the package
        // resolves.
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void theRecommendPageIsAskedForOverAnEncryptedLink() throws Exception {
        start();
        PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, "");
        open();
        PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, base);
        assertTrue(shadowOf(market.webView).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void theSideMenuOpensTheRecommendPageAndTheManagerTabListsTheDownloads() throws Exception {
        // Saves a row in state 2 with 100 zero bytes on disk.
        startWithSavedDownload(2, new byte[100]);
        open();
        // The page is loaded from the configured base with Act=sideApp.
        assertTrue(shadowOf(market.webView).getLastLoadedUrl().startsWith(base + "/book/u/p/api.php?Act=sideApp"));
        assertNotNull(page());
        assertEquals("应用推荐", text(market.findViewById(android.R.id.content), R.id.public_top_text_Id));
        assertEquals(View.VISIBLE, market.findViewById(R.id.flMarket).getVisibility());

        manageTab();
        assertEquals("下载管理", text(market.findViewById(android.R.id.content), R.id.public_top_text_Id));
        assertEquals(View.GONE, market.findViewById(R.id.flMarket).getVisibility());
        assertEquals(View.VISIBLE, market.findViewById(R.id.lldownloadApp).getVisibility());
        View row = row();
        assertEquals("Market demo", text(row, R.id.tvAppName));
        assertEquals("1 KB", text(row, R.id.tvAppSize));
        // A row in state 2 shows the download button and hides the pause button.
        assertTrue(shown(row, R.id.llDownload));
        assertFalse(shown(row, R.id.llPause));
    }

    @Test
    public void anAppDownloadedFromThePageIsListedKeptAndReported() throws Exception {
        start();
        open();
        manageTab();
        // The same app is offered twice; the first call makes a task and the second only produces
        // a toast.
        page().downloadApp(pageApp());
        page().downloadApp(pageApp());

        // Each runOneTask runs one queued main-thread message, so the two toasts can be read in
        // turn.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("已加入下载管理", ShadowToast.getTextOfLatestToast());
        // The row is built straight from the adapter rather than read from the list, and it shows
        // the new task paused at 0%.
        View row = market.appAdapter.getView(0, null, list());
        assertTrue(shown(row, R.id.llPause));
        assertEquals("0%", text(row, R.id.tvPause));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("该应用已在下载管理中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DownloadManager.getInstance().getTasks().size());

        String path = AppPaths.getApkPath("marketdemo.apk");
        DownloadTask task = DownloadManager.getInstance().getTask(path);
        // Waits for the background download to reach state 4; the file must then equal the package
        // byte for byte, fetched from byte 0.
        StubServer.await(() -> task.info.downloadState == 4);
        assertArrayEquals(apk(), Files.readAllBytes(new File(path).toPath()));
        assertTrue(StubServer.requests.contains("GET /" + APK + " Range:bytes=0-"));
        // the server is told of the download (the task's Downloader sends its Range header again)
        StubServer.await(() -> StubServer.requests.stream().anyMatch(r -> r.startsWith("GET /app/u/p/api.php?Act=appCallback&id=1&app_callback_type=download")));
        // The DAO keeps a single market row for the app, in state 4, with the package name taken
        // from the page data.
        List rows = UpdateDownloadDao.queryByPackageType("market");
        assertEquals(1, rows.size());
        assertEquals(4, ((UpdateInfo) rows.get(0)).downloadState);
        assertEquals("com.example.marketdemo", ((UpdateInfo) rows.get(0)).packageName);
        // row() lays the list out again, and the finished download now offers install.
        assertTrue(shown(row(), R.id.llInstall));
    }

    @Test
    public void aDownloadIsPausedResumedInstalledOpenedAndDeleted() throws Exception {
        // Saves the first 100 bytes of the real package, so the resumed download completes a file
        // equal to it.
        UpdateInfo info = startWithSavedDownload(2, java.util.Arrays.copyOf(apk(), 100));
        open();
        manageTab();
        DownloadTask task = DownloadManager.getInstance().getTask(info.filePathName);

        // Each click steps the state: download sets it to 1, pause sets it to 2, and the paused
        // row offers download again.
        row().findViewById(R.id.llDownload).performClick();
        assertEquals(1, task.info.downloadState);
        row().findViewById(R.id.llPause).performClick();
        assertEquals(2, task.info.downloadState);
        assertTrue(shown(row(), R.id.llDownload));
        // The earlier start must have asked the server for the rest, from byte 100, which is the
        // length of the saved part.
        StubServer.await(() -> StubServer.requests.contains("GET /" + APK + " Range:bytes=100-"));
        row().findViewById(R.id.llDownload).performClick();
        StubServer.await(() -> task.info.downloadState == 4);
        assertArrayEquals(apk(), Files.readAllBytes(new File(info.filePathName).toPath()));

        // Install starts, from the application, a VIEW intent on the file's Uri with the
        // package-archive MIME type.
        row().findViewById(R.id.llInstall).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(info.filePathName)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        installPackage("com.example.marketdemo");
        // the system's broadcast, to the receiver the manifest registers for it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.marketdemo"));
        // Exactly one receiver handles PACKAGE_ADDED; calling its onReceive directly delivers the
        // broadcast to it.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(added);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app, added);
        // The row turns to open only later, so it is polled.
        StubServer.await(() -> shown(row(), R.id.llOpen));
        row().findViewById(R.id.llOpen).performClick();
        // The open button launches into the package that installPackage registered.
        assertEquals("com.example.marketdemo", shadowOf(market).getNextStartedActivity().getComponent().getPackageName());

        // Tapping the row's body reveals its delete area; delete then removes the task, the DAO
        // row and the file, and the empty list shows tvNotData.
        row().findViewById(R.id.rlAppRecommend).performClick();
        assertTrue(shown(row(), R.id.rlDelete));
        row().findViewById(R.id.llDelete).performClick();
        idle();
        assertNull(DownloadManager.getInstance().getTask(info.filePathName));
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, market.findViewById(R.id.tvNotData).getVisibility());
        assertTrue(UpdateDownloadDao.queryByPackageType("market").isEmpty());
        assertFalse(new File(info.filePathName).exists());
    }

    @Test
    public void thePageIsToldWhichOfItsAppsAreDownloadingOrInstalled() throws Exception {
        startWithSavedDownload(2, new byte[100]);
        installPackage("com.example.installed");
        open();
        // The page lists three packages: one with a saved task, one that is unknown, and one that
        // is installed.
        page().setAppList("[{\"packagename\":\"com.example.marketdemo\"},{\"packagename\":\"com.example.other\"},"
                + "{\"packagename\":\"com.example.installed\"}]");
        // The status is filled in later, so the test polls until it is no longer the empty array.
        StubServer.await(() -> !"[]".equals(page().getAppStatus()));
        // Each package keeps its order and gains a status: 1 for the saved download, 0 for the
        // unknown one and 5 for the installed one.
        assertEquals("[{\"packagename\":\"com.example.marketdemo\",\"status\":1},{\"packagename\":\"com.example.other\",\"status\":0},"
                + "{\"packagename\":\"com.example.installed\",\"status\":5}]", page().getAppStatus());
        // After the status is set, the page is notified by loading a javascript: URL.
        assertEquals("javascript:send_message('app', 'update')", shadowOf(market.webView).getLastLoadedUrl());
    }

    @Test
    public void appIconsAreFetchedOnceAndKeptOnDisk() throws Exception {
        start();
        open();
        page().downloadApp(pageApp());
        manageTab();
        String icon = new JSONObject(pageApp()).getString("softicon");
        // The icon is cached in the image cache folder, with its full address URL-encoded as the
        // file name.
        File cached = new File(AppPaths.getImageCacheDir(), URLEncoder.encode(icon, "UTF-8"));
        // Polls until the cached file exists and the row shows a bitmap.
        StubServer.await(() -> cached.isFile() && row() != null
                && ((ImageView) row().findViewById(R.id.ivAppIcon)).getDrawable() instanceof BitmapDrawable);
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/r/market/marketdemo.png").toPath()), Files.readAllBytes(cached.toPath()));
        // Rebinding the rows after caching must use the disk copy, so the server sees exactly one
        // request for the icon.
        market.appAdapter.notifyDataSetChanged();
        row();
        assertEquals(1, StubServer.requests.stream().filter(r -> r.startsWith("GET /r/market/marketdemo.png")).count());
    }

    @Test
    public void aFetchedIconGoesToItsOwnRowAndNotToARowReusedMeanwhile() throws Exception {
        start();
        open();
        page().downloadApp(pageApp());
        // A second app with its own package, file name and icon, so the two rows need different
        // icons.
        page().downloadApp(new JSONObject(pageApp()).put("packagename", "com.example.other").put("filename_apk", "other.apk")
                .put("softicon", base + "/r/skin/Ocean.png").toString());
        idle();
        // Reads the demo app's adapter position rather than assuming it.
        int demo = "com.example.marketdemo".equals(((UpdateInfo) market.appAdapter.getItem(0)).packageName) ? 0 : 1;
        // both icons are fetched anew for these rows; the second row is then reused for the demo app
        Field field = ImageLoader.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // Emptying the cache folder after dropping the loader makes both icons be fetched again
        // while the rows below are bound.
        for (File cached : new File(AppPaths.getImageCacheDir()).listFiles())
            cached.delete();
        View own = market.appAdapter.getView(demo, null, list());
        View reused = market.appAdapter.getView(1 - demo, null, list());
        // Rebinds the other row's view to the demo position, while the Ocean icon request made for
        // that view is still pending.
        market.appAdapter.getView(demo, reused, list());
        ImageLoader loader = ImageLoader.getInstance(app);
        // Shutting down the loader's executor and awaiting it lets every queued fetch finish; idle
        // then runs the posted view updates.
        loader.executor.shutdown();
        assertTrue(loader.executor.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        // pixels, not objects: a row bound while its icon is being saved reads the file anew
        assertTrue(loader.getBitmap(new JSONObject(pageApp()).getString("softicon"), null).sameAs(icon(own)));
        // The reused view now shows the demo app, so it must not hold the Ocean icon that was
        // requested for it earlier.
        assertFalse(loader.getBitmap(base + "/r/skin/Ocean.png", null).sameAs(icon(reused)));
    }

    private static Bitmap icon(View row) {
        // Throws ClassCastException if the row's icon is not a BitmapDrawable, for example before
        // any icon has loaded.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivAppIcon)).getDrawable()).getBitmap();
    }

    // rules: the page's app data, failed downloads, broken install files, a failed page
    @Test
    public void appsWithAPathForFileNameOrBrokenDataAreRefused() throws Exception {
        start();
        open();
        // A filename_apk that contains a path part is refused with a toast.
        page().downloadApp(new JSONObject(pageApp()).put("filename_apk", "../marketdemo.apk").toString());
        idle();
        assertEquals("应用信息有误，无法下载", ShadowToast.getTextOfLatestToast());
        // Malformed JSON also gives a toast, two in all, and neither call creates a task.
        page().downloadApp("{");
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(DownloadManager.getInstance().getTasks().isEmpty());
    }

    @Test
    public void aFailedDownloadIsTriedFourTimesThenShownAndKeptPaused() throws Exception {
        start();
        open();
        page().downloadApp(new JSONObject(pageApp()).put("downloadurl", base + "/r/market/missing.apk").toString());
        StubServer.await(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The missing address is requested four times in total before the failure toast appears.
        assertEquals(4, StubServer.requests.stream().filter(r -> r.startsWith("GET /r/market/missing.apk")).count());
        DownloadTask task = DownloadManager.getInstance().getTask(AppPaths.getApkPath("marketdemo.apk"));
        // After the failure, both the task and its DAO row are in state 2, the state in which the
        // row offers the download button.
        assertEquals(2, task.info.downloadState);
        assertEquals(2, ((UpdateInfo) UpdateDownloadDao.queryByPackageType("market").get(0)).downloadState);
        manageTab();
        assertTrue(shown(row(), R.id.llDownload));
    }

    @Test
    public void aDownloadedFileThatIsNoPackageIsOfferedForDeletion() throws Exception {
        // State 4 puts text bytes at the final path, so the download looks finished but the file
        // is not a package.
        UpdateInfo info = startWithSavedDownload(4, "not a package".getBytes("UTF-8"));
        open();
        manageTab();
        row().findViewById(R.id.llInstall).performClick();
        // Install starts nothing and shows a dialog instead; its first button removes both the
        // task and the file.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog2 dialog = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertEquals("安装包有误，无法安装。是否删除这个下载？", ((TextView) dialog.findViewById(R.id.alert_simple_confirm_tip)).getText().toString());
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.alert_group_btn_id)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(DownloadManager.getInstance().getTask(info.filePathName));
        assertFalse(new File(info.filePathName).exists());
    }

    @Test
    public void aPageThatFailsShowsTheErrorViewUntilRetried() throws Exception {
        start();
        open();
        // Reports a load error with code -2 to the WebView's client; the error layout then shows
        // and the WebView is hidden.
        shadowOf(market.webView).getWebViewClient().onReceivedError(market.webView, -2, "host lookup", "x");
        assertEquals(View.VISIBLE, market.findViewById(R.id.online_error_layout).getVisibility());
        assertEquals(View.INVISIBLE, market.webView.getVisibility());
        // Retry swaps the two views back and reloads the page exactly once.
        market.findViewById(R.id.online_error_btn_retry).performClick();
        idle();
        assertEquals(View.INVISIBLE, market.findViewById(R.id.online_error_layout).getVisibility());
        assertEquals(View.VISIBLE, market.webView.getVisibility());
        assertEquals(1, shadowOf(market.webView).getReloadInvocations());
    }
}
