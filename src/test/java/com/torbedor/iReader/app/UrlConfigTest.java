/*
 * Checks how UrlConfig moves the app's request addresses to the server named in SERVER_BASE, and
 * that Downloader then reaches StubServer's data folder. setUp loads the app and starts a fresh
 * StubServer before each test. fetch wraps Downloader and picks post, download or a plain request
 * by which argument is non-null. It then blocks in StubServer.await until the listener has set a
 * code.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.StubServer;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.Downloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {
    private File data;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        // A new server for each test, on its own copy of the data, with SERVER_BASE pointing at
        // it.
        server = StubServer.start();
        data = StubServer.data;
    }

    @Test
    public void requestsReachTheStandInThroughTheSetting() throws Exception {
        // the shelf's feedback form posts here and reads "ok" in the reply
        String body = "content=hello&contact=";
        Object[] reply = fetch(UrlConfig.buildUrl("http://service.example/app/u/p/api.php?key=APP_KEY&Act=feedback"),
                body.getBytes("UTF-8"), null);
        // A POST gives TEXT with the reply body. The server keeps the posted bytes under posted/,
        // then the path and query, numbered from 1.
        assertEquals(Downloader.TEXT, reply[0]);
        assertEquals("ok", reply[1]);
        assertArrayEquals(body.getBytes("UTF-8"),
                Files.readAllBytes(new File(data, "posted/app/u/p/api.php/Act=feedback/1").toPath()));

        // the fixed address the code names goes to the same base
        byte[] zip = {80, 75, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        new File(data, "PackageRobot").mkdirs();
        // The zip placed in the data folder is what downloading the fixed address should save.
        Files.write(new File(data, "PackageRobot/desk1.zip").toPath(), zip);
        String url = UrlConfig.buildUrl("http://203.0.113.10:13228/PackageRobot/desk1.zip");
        // buildUrl moves the fixed address onto the server base, keeps its path, and appends the
        // app's parameters starting with p1.
        assertTrue(url, url.startsWith(server.getBase() + "/PackageRobot/desk1.zip?&p1="));
        File saved = new File(data, "saved/desk1.zip");
        // A download reports SAVED, and the saved file must equal the bytes placed on the server.
        reply = fetch(url, null, saved.getPath());
        assertEquals(Downloader.SAVED, reply[0]);
        assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));

        // a chapter order stays unpaid even when the data folder holds an answer for it
        new File(data, "zybook/u/p/order.php").mkdirs();
        Files.write(new File(data, "zybook/u/p/order.php/Act=getOrderTmpInfo").toPath(), "paid".getBytes("UTF-8"));
        reply = fetch(UrlConfig.buildUrl(
                "http://ah2.bookstore.example/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=7&cp=1&rt=3"), null, null);
        // The order query fails with HTTP 402 even though a matching data file exists.
        assertEquals(Downloader.FAILED, reply[0]);
        assertTrue(String.valueOf(reply[1]), String.valueOf(reply[1]).contains("HTTP 402"));
    }

    @Test
    public void onlyTheAppsOwnHostsMoveAndOnlyWhenTheSettingIsSet() {
        // With SERVER_BASE empty nothing is moved, and buildUrl only appends its parameters.
        PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, "");
        assertTrue(UrlConfig.buildUrl(UrlConfig.getBaseUrl()).startsWith(UrlConfig.getBaseUrl() + "&p1="));

        PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, "http://127.0.0.1:8080");
        // With a base set, the app's base address keeps its path and query under the new host.
        assertTrue(UrlConfig.buildUrl(UrlConfig.getBaseUrl())
                .startsWith("http://127.0.0.1:8080/book/u/p/api.php?Act=update&p1="));
        // a host that only begins like an app host, or another port of the fixed address, stays
        assertEquals("http://ah2.example.org/a", UrlConfig.toServer("http://ah2.example.org/a"));
        // toServer leaves alone a host that only starts like an app host, and the fixed address on
        // another port. The third case is a host it does move, keeping the query.
        assertEquals("http://203.0.113.10:80/a", UrlConfig.toServer("http://203.0.113.10:80/a"));
        assertEquals("http://127.0.0.1:8080?x=1", UrlConfig.toServer("http://files.example?x=1"));
    }

    /** The listener's code and data for a GET (or a POST of body, or a download to path). */
    private static Object[] fetch(String url, byte[] body, String path) {
        // One slot holds the listener's code and one its data; result[0] stays null until the
        // listener runs.
        final Object[] result = new Object[2];
        Downloader downloader = new Downloader();
        downloader.setListener((code, data) -> {
            result[0] = code;
            result[1] = data;
        });
        if (body != null) {
            downloader.post(url, body);
        } else if (path != null) {
            downloader.download(url, path);
        } else {
            downloader.request(url);
        }
        // Waits on the main looper for at most ten seconds, so a request that never answers fails
        // the test here.
        StubServer.await(() -> result[0] != null);
        return result;
    }
}
