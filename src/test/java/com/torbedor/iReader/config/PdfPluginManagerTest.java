/*
 * Walks the PDF plug-in through its states with the stub server: 1 before download, 3 after
 * install, and back to 1 after unpacking. setUp clears the plug-in list and the download tasks
 * held by singletons before AppContext.load fills them again. It then picks the plug-in by its
 * path. download registers the plug-in with the download manager and waits for the task to reach
 * state 4. The tests then set the plug-in's crc, which decides whether installPlugin installs the
 * zip.
 */
package com.torbedor.iReader.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.JNI.icu;
import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.SideLeft.PluginInfo;
import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.market.DownloadTask;
import com.torbedor.iReader.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PdfPluginManagerTest {
    private PdfPluginManager plugins;
    private PluginInfo pdf;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        // the plug-in list and the download engine are the app's singletons: a new app starts them anew
        PdfPluginManager.getInstance().getPlugins().clear();
        DownloadManager.getInstance().getTasks().clear();
        AppContext.load();
        StubServer.start();
        plugins = PdfPluginManager.getInstance();
        pdf = plugins.getPlugin(AppPaths.getPdfPluginPath());
    }

    /** Downloads the plug-in zip through the market download engine, as a click on it does in state 1. */
    private void download() {
        // Any earlier task for the same zip path is cancelled first, so registerPlugin starts a
        // fresh one, which is then looked up by that path.
        DownloadManager.getInstance().cancelTaskById(pdf.zipPath);
        plugins.registerPlugin(pdf);
        DownloadTask task = DownloadManager.getInstance().getTask(pdf.zipPath);
        // The test waits for download state 4. The stub must then have seen a GET for the plug-in
        // zip, and the task must have the package type plugin.
        StubServer.await(() -> task.info.downloadState == 4);
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("GET /r/plugin/pdf.zip?")));
        assertEquals("plugin", task.info.packageType);
    }

    @Test
    public void thePluginIsDownloadedCheckedInstalledAndUninstalled() {
        assertEquals(1, pdf.state);
        download();
        assertTrue(new File(pdf.zipPath).isFile());
        // The expected crc is computed from the downloaded file itself, so the check matches;
        // aZipWithAnotherCrcIsNotInstalled sets 12345 instead.
        pdf.crc = String.valueOf(icu.getCRC(pdf.zipPath));

        // checkInstalled returns 1 with the matching crc and with a wrong one alike, so the crc
        // takes effect only in installPlugin.
        assertEquals(1, plugins.checkInstalled(pdf.zipPath, pdf.name));
        assertTrue(plugins.installPlugin(pdf));
        assertTrue(FileUtil.isExistingFile(AppPaths.getPdfInstalledPath()));
        assertTrue(FileUtil.isExistingFile(AppPaths.getPdfVersionPath()));
        // A successful install writes the installed and version files and removes the zip.
        assertFalse(new File(pdf.zipPath).exists());
        plugins.updateState(pdf);
        assertEquals(3, pdf.state);
        assertFalse(pdf.hasUpdate);

        // unpackPlugin removes the installed file, after which updateState returns the plug-in to
        // state 1.
        assertTrue(plugins.unpackPlugin(pdf));
        assertFalse(new File(AppPaths.getPdfInstalledPath()).exists());
        plugins.updateState(pdf);
        assertEquals(1, pdf.state);
    }

    @Test
    public void aZipWithAnotherCrcIsNotInstalled() {
        download();
        pdf.crc = "12345";
        assertEquals(1, plugins.checkInstalled(pdf.zipPath, pdf.name));
        // With a crc that does not match, installPlugin returns false and installs nothing, and
        // the zip is still deleted.
        assertFalse(plugins.installPlugin(pdf));
        assertFalse(new File(AppPaths.getPdfInstalledPath()).exists());
        assertFalse(new File(pdf.zipPath).exists());
    }

    @Test
    public void anInstalledOlderVersionIsMarkedForUpdate() {
        download();
        plugins.checkInstalled(pdf.zipPath, pdf.name);
        plugins.installPlugin(pdf);
        // Raising the listed version to 1.2 after the install makes updateState keep state 3 but
        // set hasUpdate.
        pdf.version = 1.2f;
        plugins.updateState(pdf);
        assertEquals(3, pdf.state);
        assertTrue(pdf.hasUpdate);
    }
}
