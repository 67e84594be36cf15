package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.server.LocalServer;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTML/CHM reader as the shelf opens it (extra "FilePath", request code 4): the page the web
 * view is given, fetched from the loopback server, and the menu's cells and pop-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    File resource(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        InputStream in = getClass().getResourceAsStream("/chm/" + name);
        FileOutputStream out = new FileOutputStream(file);
        in.transferTo(out);
        in.close();
        out.close();
        return file;
    }

    /** Starts the reader with the shelf's intent and waits for the book to open. */
    ActivityController<Activity_BookBrowser_HTML> open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("FilePath", file.getPath());
        intent.setClassName("com.vellelor.iReader.keyboard", Activity_BookBrowser_HTML.class.getName());
        ActivityController<Activity_BookBrowser_HTML> controller =
                Robolectric.buildActivity(Activity_BookBrowser_HTML.class, intent).setup();
        // the book opens on its own thread and answers 401 (page loaded) or 402 (closed)
        Activity_BookBrowser_HTML reader = controller.get();
        for (int i = 0; i < 500 && shown(reader) == null && !reader.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String shown(Activity_BookBrowser_HTML reader) {
        return shadowOf(reader.bookView).getLastLoadedUrl();
    }

    static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString("UTF-8");
    }

    /** Opens the reading menu as the menu key does and clicks the cell with this id. */
    static void menu(Activity_BookBrowser_HTML reader, int id) {
        reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        View cell = find(reader.menuPopup, id);
        assertNotNull("menu cell " + id, cell);
        cell.performClick();
        idle();
    }

    static View find(View view, int id) {
        if (view.getTag() instanceof MenuItem && ((MenuItem) view.getTag()).id == id)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void chmOpensAtItsHomePageAndTheContentsLoadAChapter() throws Exception {
        Activity_BookBrowser_HTML reader = open(resource("book.chm")).get();
        String base = LocalServer.getInstance().getBaseUrl();

        assertEquals(base + "/index.html", shown(reader));
        assertTrue(get(shown(reader)).contains("<h1>Welcome</h1>"));

        menu(reader, 5);
        AlertDialog contents = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = contents.getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(list.getAdapter().getItem(i).toString());
        assertEquals(List.of("Home", "Chapter One", "    Second Page"), titles);
        assertEquals(0, list.getCheckedItemPosition());

        shadowOf(contents).clickOnItem(2);
        idle();
        assertEquals(base + "/ch1/page2.html", shown(reader));
        assertTrue(get(shown(reader)).contains("Second"));
    }
}
