/*
 * Drives the font and skin picker screens under Robolectric and checks that clicking grid entries
 * lists, downloads, installs and applies fonts and skins, with the results landing in
 * SettingManager's reading and theme configuration. setUp readies mounted storage, AppContext and
 * the settings before each test and starts StubServer. Each test builds its activity, reads the
 * grid's entries through names and clicks them through click. click also drains the main looper,
 * so work queued by the click has run before the assertions. Steps that wait on the server poll
 * for a toast text through StubServer.await.
 */
package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.online.OnlineItem;
import com.torbedor.iReader.read.settings.SettingManager;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The font and skin grids of the settings screen, with the stand-in server's font and skin. */
@RunWith(RobolectricTestRunner.class)
public class FontSkinTest {

    @Before
    public void setUp() throws Exception {
        // Reported as mounted before AppContext.init and load, so both run with external storage
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        // SettingManager is a singleton that outlives one test, so init reloads its configuration
        // for this test's application.
        SettingManager.getInstance().init();
        StubServer.start();
    }

    /**
     * Casts each adapter position to OnlineItem and collects its name in adapter order, so the
     * lists asserted below also check the order of the entries.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((OnlineItem) adapter.getItem(i)).name);
        }
        return names;
    }

    private static void click(GridView grid, String name) {
        // indexOf gives -1 for a name not in the grid, and getView(-1) then fails, so the name
        // must already be listed.
        int i = names(grid).indexOf(name);
        // Position and id are both passed as i, and a freshly made view stands in for the tapped
        // cell.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // Runs the messages the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLocalFontIsAppliedAndAServerFontIsListedDownloadedAndApplied() throws Exception {
        // The font file is placed in the font folder before the activity starts, so the first
        // listing already shows it as StandInSerif, between the 系统默认 and 更多字体 entries.
        Files.copy(Paths.get("src/test/resources/setting/StandInSerif.ttf"), Paths.get(AppPaths.getFontDir() + "serif.ttf"));
        ActivityFont activity = Robolectric.buildActivity(ActivityFont.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.font_grid_id);
        assertEquals(Arrays.asList("系统默认", "StandInSerif", "更多字体"), names(grid));

        click(grid, "StandInSerif");
        assertEquals("StandInSerif", SettingManager.getInstance().getReadConfig().dayFontFamily);

        // The 更多字体 entry fetches the server's list, and once its toast shows, StandInSans is
        // listed ahead of the local StandInSerif.
        click(grid, "更多字体");
        StubServer.await(() -> "字体列表已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("系统默认", "StandInSans", "StandInSerif", "更多字体"), names(grid));

        // A font not yet on disk is downloaded as StandInSans.ttf into the font folder and then
        // set as the day font.
        click(grid, "StandInSans");
        StubServer.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(AppPaths.getFontDir() + "StandInSans.ttf").isFile());
        assertEquals("StandInSans", SettingManager.getInstance().getReadConfig().dayFontFamily);

        click(grid, "系统默认");
        // The 系统默认 entry stores an empty family name rather than its label.
        assertEquals("", SettingManager.getInstance().getReadConfig().dayFontFamily);
    }

    @Test
    public void theSkinListComesFromTheServerAndADownloadedSkinIsInstalledAndApplied() {
        // Read from resources before the skin screen opens, as the color to expect again once the
        // system skin is picked.
        int defaultColor = RuntimeEnvironment.getApplication().getResources().getColor(R.color.general__color__text);
        ActivitySkin activity = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.skin_grid_id);
        // Advances the main looper clock by 300 ms so that delayed work posted during setup runs
        // before waiting for the list toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StubServer.await(() -> "皮肤列表已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("系统默认", "Ocean", "更多皮肤"), names(grid));

        click(grid, "Ocean");
        StubServer.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // A downloaded skin is unpacked into a folder named after it under the skin folder.
        assertTrue(new File(AppPaths.getSkinDir() + "Ocean/ireader_theme_color.xml").isFile());
        assertEquals("Ocean", SettingManager.getInstance().getThemeConfig().skinName);
        // skinBase now resolves this color resource from the installed skin rather than from the
        // app's resources.
        assertEquals(0xff0a5c8a, AppContext.skinBase.getColor(R.color.general__color__text));

        click(grid, "系统默认");
        // Unlike the font screen, the system entry stores its label as the skin name, and the
        // resource color comes back.
        assertEquals("系统默认", SettingManager.getInstance().getThemeConfig().skinName);
        assertEquals(defaultColor, AppContext.skinBase.getColor(R.color.general__color__text));
    }

    @Test
    public void aSkinZippedWithoutAFolderEntryIsInstalledAndApplied() throws Exception {
        // the skin as zip tools that write no folder entries make it: only "Ocean/..." file entries
        File zip = new File(StubServer.data, "r/skin/Ocean.zip");
        // Rebuilds the zip in memory, copying only file entries under their own names, so the
        // archive ends up with no folder entries.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipFile in = new ZipFile(zip); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                if (!entry.isDirectory()) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    in.getInputStream(entry).transferTo(out);
                }
            }
        }
        // Written after the try block closes both streams, so the new archive is complete and the
        // source file is no longer open when it is overwritten.
        Files.write(zip.toPath(), bytes.toByteArray());
        ActivitySkin activity = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.skin_grid_id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StubServer.await(() -> "皮肤列表已更新".equals(ShadowToast.getTextOfLatestToast()));

        click(grid, "Ocean");
        StubServer.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(AppPaths.getSkinDir() + "Ocean/ireader_theme_color.xml").isFile());
        // The install must still create the skin folder and its color file from the file entries
        // alone.
        assertEquals(0xff0a5c8a, AppContext.skinBase.getColor(R.color.general__color__text));
    }
}
