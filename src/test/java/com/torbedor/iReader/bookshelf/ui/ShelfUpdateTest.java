/*
 * Drives the shelf's update offer end to end against the stub server. setUp rewrites the stored
 * update reply so that the package it names is served by the running stub. Each test then starts
 * the shelf and waits on dialogs or files. updateDialog finds the offer among the shown dialogs by
 * its update_content view, and the tests poll it with until before touching it. The cases are the
 * plain path (offer, download, install prompt, shelf finishing), a forced update's package handed
 * to the installer, a download on Wi-Fi without a dialog, and no second update request when the
 * shelf starts again the same day.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.ui.base.AlertBoxDialog;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.vellelor.iReader.keyboard.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's update as the shelf offers it: asked, downloaded, install asked; silent on Wi-Fi when the server says so. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfUpdateTest extends ShelfTestBase {
    @Before
    public void setUp() throws Exception {
        mountStorage();
        returningUser();
        String base = StubServer.start().getBase();
        // the server names its own address for the package
        String reply = new String(java.nio.file.Files.readAllBytes(new File(StubServer.data, "book/u/p/api.php/Act=update").toPath()), "UTF-8");
        // The reply is registered again under the same path with the fixed host replaced by the
        // stub's base address, so the package link it carries leads back to the stub.
        StubServer.reply("book/u/p/api.php/Act=update", reply.replace("http://api.reader.example", base));
    }

    /**
     * Returns the first AlertBoxDialog that is still showing and holds an update_content view, or
     * null when there is none. Callers poll it because the offer appears only after the check's
     * reply arrives.
     */
    static AlertBoxDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertBoxDialog && d.isShowing() && d.findViewById(R.id.update_content) != null) {
                return (AlertBoxDialog) d;
            }
        }
        return null;
    }

    @Test
    public void aNewVersionIsOfferedDownloadedAndItsInstallAsked() throws Exception {
        ActivityBookShelf shelf = startShelf();
        until(() -> updateDialog() != null);
        AlertBoxDialog offer = updateDialog();
        assertTrue(((TextView) offer.findViewById(R.id.update_content)).getText().toString().contains("Faster page turning"));
        ReadableScreensTest.assertReadable((TextView) offer.findViewById(R.id.update_title));
        ReadableScreensTest.assertReadable((TextView) offer.findViewById(R.id.update_content));
        // The target path of the package is already stored under UPDATE_KEY_PFE_KEY before any
        // button is clicked.
        assertEquals(AppPaths.getFilePath("iReader_6400.apk"), PreferenceStore.getInstance().getString("UPDATE_KEY_PFE_KEY", ""));
        // Button 0 accepts the offer. After that UPDATE_PFE_KEY is true, and the test waits for
        // the AlertDialog2 install prompt to show.
        ShelfStartTest.clickButton(offer, 0);
        assertTrue(PreferenceStore.getInstance().getBoolean("UPDATE_PFE_KEY", false));
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing());
        // The downloaded file must have the same byte length as the stub's package, which shows
        // that the download ran to the end.
        assertEquals(new File("stubs/data/r/update/iReader_6400.apk").length(), new File(AppPaths.getFilePath("iReader_6400.apk")).length());
        // yes hands the package to the installer and closes the shelf
        ShelfStartTest.clickButton(ShadowDialog.getLatestDialog(), 0);
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void aForcedUpdatesPackageIsKeptAndHandedToTheInstaller() throws Exception {
        String reply = new String(java.nio.file.Files.readAllBytes(new File(StubServer.data, "book/u/p/api.php/Act=update").toPath()), "UTF-8");
        // Only the Force flag of the reply is flipped to true; everything else is read from the
        // same data file.
        StubServer.reply("book/u/p/api.php/Act=update", reply.replace("\"Force\":false", "\"Force\":true"));
        startShelf();
        until(() -> updateDialog() != null);
        ShelfStartTest.clickButton(updateDialog(), 0);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing());
        File apk = new File(AppPaths.getFilePath("iReader_6400.apk"));
        assertTrue(apk.isFile());
        ShelfStartTest.clickButton(ShadowDialog.getLatestDialog(), 0);
        // The install intent must carry the kept file's file URI and the package-archive MIME
        // type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void onWifiAWifiOnlyUpdateIsDownloadedWithoutAsking() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed connectivity service reports a connected Wi-Fi network, the case in which
        // the shelf downloads without offering.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startShelf();
        until(() -> new File(AppPaths.getFilePath("iReader_6400.apk")).exists());
        // Once the file exists, no offer has been shown, and UPDATE_WIFI is set to true.
        assertTrue(updateDialog() == null);
        assertTrue(PreferenceStore.getInstance().getBoolean("UPDATE_WIFI", false));
    }

    @Test
    public void theCheckAtStartIsMadeOnceADay() {
        startShelf();
        until(() -> updateDialog() != null);
        updateDialog().dismiss();
        // The offer is dismissed and the shelf closed before a second start on the same day. After
        // 500 ms of idling, the stub must have counted exactly one update request.
        close();
        startShelf();
        idle(500);
        assertEquals(1, ShelfServerTest.count("Act=update"));
    }
}
