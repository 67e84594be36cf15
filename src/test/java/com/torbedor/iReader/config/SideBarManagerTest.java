/*
 * Tests the side bar. It covers the bundled config parsed at start, the daily request whose
 * downloaded zip replaces it, the new-item badges kept by SlideStore, a bad zip and a broken
 * config. setUp clears the download tasks before AppContext.load, so no plug-in counts as
 * downloaded, and then starts the stub server. item reads an entry by line and index from the map
 * of lines that the manager keeps.
 */
package com.torbedor.iReader.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.SideLeft.PluginInfo;
import com.torbedor.iReader.bookshelf.SideLeft.SlideItem;
import com.torbedor.iReader.database.Analytics;
import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.util.DisplayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SideBarManagerTest {
    private SideBarManager bar;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        // the download engine is the app's singleton: a new app starts without the plug-in downloaded
        DownloadManager.getInstance().getTasks().clear();
        AppContext.load();
        StubServer.start();
        bar = SideBarManager.getInstance();
    }

    private SlideItem item(int line, int index) {
        return (SlideItem) ((LinkedList) bar.getSideBarItems().get(line)).get(index);
    }

    @Test
    public void startShowsTheBundledSideBarAndTheDailyRequestReplacesIt() {
        // the start parsed the bundled config: one line, the PDF plug-in, the "new" badge
        assertEquals(1, bar.getSideBarItems().size());
        assertEquals("Plug-ins", item(1, 1).title);
        assertEquals("local://plugin", item(1, 1).url);
        assertNotNull(SideBarManager.loadBitmap(item(1, 0).icon));
        assertEquals("side_bar_top.jpg", bar.getSideBarName());
        assertTrue(SlideStore.hasNewItems());
        assertTrue(SlideStore.getInstance().isShown("Plug-ins"));
        assertFalse(SlideStore.getInstance().isShown("Book store"));
        PluginInfo pdf = PdfPluginManager.getInstance().getPlugin(AppPaths.getPdfPluginPath());
        // The bundled config also gives the PDF plug-in's download link, and the plug-in starts in
        // state 1.
        assertEquals("http://api.reader.example/r/plugin/pdf.zip", pdf.url);
        assertEquals(1, pdf.state);

        bar.requestSideBar();
        StubServer.await(() -> bar.getSideBarItems().size() == 2);
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("GET /r/sidebar/dl_sidebar?type=10&sv=1")));
        assertEquals("Apps", item(1, 1).title);
        assertEquals("Plug-ins", item(2, 0).title);
        assertTrue(SlideStore.getInstance().isShown("Apps"));
        // the icon that came with the zip is read from the side-bar folder
        assertTrue(new File(AppPaths.getSideBarDir() + "slide_apps.png").isFile());
        assertNotNull(SideBarManager.loadBitmap("slide_apps.png"));
        // After unpacking, the downloaded cache zip is gone, the plug-in version from the new
        // config is 1.1, and today's date is stored under SIDE_REQ_DATE.
        assertFalse(new File(SideBarManager.sideBarCacheFile).exists());
        assertEquals(1.1f, PdfPluginManager.getInstance().getPlugin(AppPaths.getPdfPluginPath()).version, 0f);
        assertEquals(DisplayUtil.today(), Analytics.getInstance().getInt("SIDE_REQ_DATE", 0));

        // once a day
        bar.requestSideBar();
        // The second call sends nothing because the stored date equals today, so the stub still
        // counts a single dl_sidebar request.
        assertEquals(1, StubServer.requests.stream().filter(r -> r.contains("dl_sidebar")).count());
    }

    @Test
    public void anOpenedEntryLosesItsBadgeAndTheSameVersionDoesNotFlagItAgain() {
        // markRead clears the badge and hasNewItems becomes false; refreshing from the same config
        // version must not set the badge again.
        SlideStore.getInstance().markRead("Plug-ins");
        assertFalse(SlideStore.getInstance().isShown("Plug-ins"));
        assertFalse(SlideStore.hasNewItems());

        bar.refreshSideBar();
        assertFalse(SlideStore.getInstance().isShown("Plug-ins"));
        assertEquals("Plug-ins", item(1, 1).title);
    }

    @Test
    public void aZipWithEntriesOutsideTheSideBarFolderIsNotUnpacked() throws Exception {
        new File(AppPaths.getSideBarDir()).mkdirs();
        // The zip is written where a download would go, and it holds a ../ entry ahead of a valid
        // config.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(SideBarManager.sideBarCacheFile));
        zip.putNextEntry(new ZipEntry("../outside.xml"));
        zip.write("x".getBytes());
        zip.putNextEntry(new ZipEntry("slide_config.xml"));
        zip.write("<resources version=\"9\"/>".getBytes());
        zip.close();

        // The whole zip is refused: neither file is written, not even the valid config, and the
        // cache zip is still deleted.
        SideBarManager.onSideBarDownloaded(SideBarManager.sideBarCacheFile);
        assertFalse(new File(AppPaths.getRootDir() + "outside.xml").exists());
        assertFalse(new File(AppPaths.getSideBarDir() + "slide_config.xml").exists());
        assertFalse(new File(SideBarManager.sideBarCacheFile).exists());
    }

    @Test
    public void aBrokenDownloadedConfigIsRemovedAndTheBundledOneRead() throws Exception {
        new File(AppPaths.getSideBarDir()).mkdirs();
        // The file ends inside an open SlideLine element, so it cannot be parsed.
        FileOutputStream out = new FileOutputStream(AppPaths.getSideBarDir() + "slide_config.xml");
        out.write("<resources version=\"3\"><SlideLine>".getBytes());
        out.close();

        // refreshSideBar deletes the unreadable file and falls back to the bundled config, with
        // one line and Plug-ins as its second entry.
        bar.refreshSideBar();
        assertFalse(new File(AppPaths.getSideBarDir() + "slide_config.xml").exists());
        LinkedHashMap items = bar.getSideBarItems();
        assertEquals(1, items.size());
        assertEquals("Plug-ins", item(1, 1).title);
    }
}
