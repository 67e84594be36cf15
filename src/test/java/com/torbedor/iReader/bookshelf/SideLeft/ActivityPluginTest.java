/*
 * Drives the plug-in screen for the PDF plug-in through its row, whose id comes from the plug-in
 * path, its status button and the panel the row opens. setUp mounts storage, clears the plug-in
 * list and download tasks the app keeps as singletons, and loads the app. It then starts
 * StubServer so the zip is served from its data, and builds the screen; tearDown destroys it.
 * Tests click the status button, wait through StubServer.await for the install to settle, and then
 * read the button's label and Pdf.isPluginAvaliable.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.config.PdfPluginManager;
import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.setting.ui.ActivityFont;
import com.torbedor.iReader.setting.ui.ActivitySkin;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.GroupStatusRelativeLayout_EX;
import com.vellelor.iReader.keyboard.R;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTest {
    private ActivityController<ActivityPlugin> controller;
    private ActivityPlugin screen;
    /**
     * The PDF plug-in entry as PdfPluginManager holds it; a test changes its crc in place.
     */
    private PluginInfo pdf;

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted before the app loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        // the plug-in list and the download engine are the app's singletons: a new app starts them anew
        PdfPluginManager.getInstance().getPlugins().clear();
        DownloadManager.getInstance().getTasks().clear();
        AppContext.load();
        StubServer.start();
        // Looked up after load and StubServer.start, from the manager the fresh load filled.
        pdf = PdfPluginManager.getInstance().getPlugin(AppPaths.getPdfPluginPath());
        // opened as the shelf's side menu item local://plugin opens it
        controller = Robolectric.buildActivity(ActivityPlugin.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPlugin.class)).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private GroupStatusRelativeLayout_EX row() {
        return (GroupStatusRelativeLayout_EX) screen.findViewById(Math.abs(pdf.path.hashCode()));
    }

    private String button() {
        return row().getStatusButton().getText().toString();
    }

    /** Opens the row's panel and clicks its only button (uninstall or cancel). */
    private void panelButton() {
        // The row's panel holds its buttons in the view with id 1000000000, and its first child is
        // the one button.
        row().performClick();
        ((ViewGroup) row().findViewById(1000000000)).getChildAt(0).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePdfPluginIsDownloadedInstalledAndUninstalledFromItsRow() {
        assertEquals("下载", button());
        assertFalse(Pdf.isPluginAvaliable());

        row().getStatusButton().performClick();
        // The wait ends once the plug-in is available and the screen's install state is 0.
        StubServer.await(() -> Pdf.isPluginAvaliable() && screen.getInstallState() == 0);
        // A last idle lets the row update its label after the install.
        idle();
        // The zip came from the server's data folder, under /r/plugin/pdf.zip.
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("GET /r/plugin/pdf.zip?")));
        assertEquals("已安装", button());
        assertFalse(row().getStatusButton().isEnabled());
        // A finished install leaves no download task for the zip.
        assertNull(DownloadManager.getInstance().getTask(pdf.zipPath));

        panelButton();
        assertEquals("卸载", ((Button) ((ViewGroup) row().findViewById(1000000000)).getChildAt(0)).getText().toString());
        // Uninstalling asks first; the first button in the alert's button group confirms.
        AlertDialog2 dialog = (AlertDialog2) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.alert_group_btn_id)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertFalse(Pdf.isPluginAvaliable());
        // After uninstalling, the path AppPaths.getPdfInstalledPath names is gone and the button
        // offers a download again.
        assertFalse(new File(AppPaths.getPdfInstalledPath()).exists());
        assertEquals("下载", button());
    }

    @Test
    public void aDownloadWithAnotherCrcIsNotInstalledAndCanBeFetchedAgain() {
        // A crc that the served zip cannot match.
        pdf.crc = "12345";
        row().getStatusButton().performClick();
        // The plug-in never becomes available in this case, so the wait ends instead when the
        // download task is gone and the install state is 0.
        StubServer.await(() -> DownloadManager.getInstance().getTask(pdf.zipPath) == null
                && screen.getInstallState() == 0);
        idle();
        assertFalse(Pdf.isPluginAvaliable());
        // neither the zip nor what was unpacked from it is left to install
        assertFalse(new File(pdf.zipPath).exists());
        assertFalse(new File(pdf.path).exists());
        // The row goes back to the download label, so the zip can be fetched again.
        assertEquals("下载", button());
    }

    @Test
    public void theSkinAndFontRowsOpenTheirScreensAndBackCloses() {
        screen.findViewById(R.id.setting_soft_skin_curr).performClick();
        Intent skin = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivitySkin.class.getName(), skin.getComponent().getClassName());
        // The skin screen is started with an empty SkinName extra.
        assertEquals("", skin.getStringExtra("SkinName"));
        screen.findViewById(R.id.setting_soft_font_curr).performClick();
        assertEquals(ActivityFont.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The title bar's left button finishes the screen.
        screen.findViewById(R.id.public_top_btn_l).performClick();
        assertTrue(screen.isFinishing());
    }
}
