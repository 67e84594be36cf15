/*
 * Runs the update check and the package download against StubServer. The check starts when
 * UpdateChecker gets a listener, and its result state and UpdateInfo go into states and infos. The
 * download callback adds its states to the same list, so one list shows the order of check and
 * download events. DownloadManager is a singleton, so setUp resets it and sets the callback before
 * each test. DownloadTask does the transfer and can resume from a partial temp file, and
 * RestoreDownloadsTask rebuilds tasks from the appdownload table.
 */
package com.torbedor.iReader.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final List<Integer> states = new ArrayList<Integer>();
    private final List<UpdateInfo> infos = new ArrayList<UpdateInfo>();
    /**
     * The check callback records both the state and the info, and the info may be null.
     */
    private final UpdateCallback check = (state, info) -> {
        states.add(state);
        infos.add(info);
    };
    private final DownloadCallback download = (state, info) -> states.add(state);

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        StubServer.start();
        // Without this reset, tasks and the callback left by an earlier test would stay in the
        // singleton.
        DownloadManager.getInstance().reset();
        DownloadManager.getInstance().setCallback(download);
    }

    private UpdateInfo checkForUpdate() {
        // Setting the listener starts the check, and await blocks until the callback has fired
        // once.
        UpdateChecker.getInstance().setListener(check);
        StubServer.await(() -> !infos.isEmpty());
        return infos.get(0);
    }

    @Test
    public void aNewVersionIsFoundAndItsPackageDownloadedWithResume() throws Exception {
        UpdateInfo info = checkForUpdate();
        // State 2 comes with an info for version 6.4, whose file iReader_6400.apk is placed in the
        // update directory; the wifiAuth and forceUpdate flags end up as static fields of
        // UpdateUtil.
        assertEquals(2, (int) states.get(0));
        assertEquals("6.4", info.versionName);
        assertEquals("Faster page turning\nFixes\n", info.description);
        assertEquals(AppPaths.getUpdateDir() + "iReader_6400.apk", info.filePathName);
        assertTrue(UpdateUtil.wifiAuth);
        assertFalse(UpdateUtil.forceUpdate);

        // the package is not there yet: it is to be downloaded
        UpdateChecker.getInstance().startUpdate(RuntimeEnvironment.getApplication(), info, download, check);
        assertEquals(5, (int) states.get(1));

        // half of it came in an earlier run
        byte[] apk = Files.readAllBytes(new File(StubServer.data, "r/update/iReader_6400.apk").toPath());
        // The temp file gets the first 400 bytes of the package, as a partial download would leave
        // it.
        FileOutputStream part = new FileOutputStream(info.filePathNameTemp);
        part.write(apk, 0, 400);
        part.close();
        // UrlConfig.toServer rewrites the URL so that the request reaches StubServer.
        info.downloadUrl = UrlConfig.toServer(info.downloadUrl);
        DownloadTask task = new DownloadTask(info);
        // The new task takes its start offset from the temp file's size, here 400.
        assertEquals(400, task.info.downloadedBytes);
        DownloadManager.getInstance().addTask(task);
        task.start();
        // The task is added to the manager before it starts, and state 6 marks the end of the
        // transfer in this test.
        StubServer.await(() -> states.contains(6));

        // The resumed request asks only for bytes from 400 on; the joined file matches the full
        // package byte for byte, the temp file is gone and the stored row has state 4.
        assertTrue(StubServer.requests.contains("GET /r/update/iReader_6400.apk Range:bytes=400-"));
        assertArrayEquals(apk, Files.readAllBytes(new File(info.filePathName).toPath()));
        assertFalse(new File(info.filePathNameTemp).exists());
        assertEquals(4, ((UpdateInfo) UpdateDownloadDao.queryByPackageType("update").get(0)).downloadState);
    }

    @Test
    public void anUpToDateAnswerClearsTheStoredUpdate() throws Exception {
        // A plain "OK" reply means there is no update: the callback gets state 1 and a null info.
        StubServer.reply("book/u/p/api.php/Act=update", "OK");
        PreferenceStore.getInstance().putBoolean("UPDATE_PFE_KEY", true);
        assertEquals(null, checkForUpdate());
        assertEquals(1, (int) states.get(0));
        // With a default of true this fails if the key were removed, so the flag is written as
        // false.
        assertFalse(PreferenceStore.getInstance().getBoolean("UPDATE_PFE_KEY", true));
    }

    @Test
    public void noAnswerOrAPathInTheFileNameIsAFailure() throws Exception {
        // A file name that contains "../" is rejected with state 3.
        StubServer.reply("book/u/p/api.php/Act=update", "{\"FileName\":\"../iReader.apk\",\"UpdateUrl\":\"x\"}");
        checkForUpdate();
        assertEquals(3, (int) states.get(0));
    }

    @Test
    public void aFailingDownloadIsRetriedThreeTimesThenPaused() {
        UpdateInfo info = checkForUpdate();
        // The stub cannot serve this URL, so every attempt fails.
        info.downloadUrl = UrlConfig.toServer("http://api.reader.example/r/update/missing.apk");
        DownloadTask task = new DownloadTask(info);
        DownloadManager.getInstance().addTask(task);
        task.start();
        StubServer.await(() -> states.contains(3));
        // Four requests are one first try plus three retries; the task then ends in download state
        // 2, and the state reported just before the last one is 4.
        assertEquals(4, StubServer.requests.stream().filter(r -> r.contains("missing.apk")).count());
        assertEquals(2, task.info.downloadState);
        assertEquals(Integer.valueOf(4), states.get(states.size() - 2));
    }

    @Test
    public void unfinishedUpdateDownloadsAreRestoredPausedAndOtherVersionsDropped() {
        UpdateInfo info = new UpdateInfo();
        info.fileName = "iReader_6400.apk";
        info.filePathName = AppPaths.getFilePath(info.fileName);
        info.downloadUrl = "http://api.reader.example/r/update/iReader_6400.apk";
        info.packageType = "update";
        info.downloadState = 1;
        // The unfinished 6400 download is saved through UpdateDownloadDao in state 1.
        UpdateDownloadDao.save(info, "update");
        ContentValues old = new ContentValues();
        old.put("file_path_name", AppPaths.getFilePath("iReader_6200.apk"));
        old.put("file_package_type", "update");
        old.put("p2", "108238");
        old.put("p3", "6200");
        // A second row, for iReader_6200.apk, goes straight into the appdownload table with its
        // own p2 and p3 values.
        BookDatabase.getInstance().getDatabase().insert("appdownload", null, old);

        // run() is called directly, so the restore happens synchronously on the test thread.
        new RestoreDownloadsTask(DownloadManager.getInstance()).run();
        ArrayList<UpdateInfo> tasks = DownloadManager.getInstance().getTasks();
        // Only the 6400 task comes back, now in state 2, and the 6200 row is gone from the table.
        assertEquals(1, tasks.size());
        assertEquals(info.filePathName, tasks.get(0).filePathName);
        assertEquals(2, tasks.get(0).downloadState);
        assertEquals(1, UpdateDownloadDao.queryByPackageType("update").size());
    }
}
