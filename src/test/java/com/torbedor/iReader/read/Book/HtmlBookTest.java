/*
 * Copies the test books from the classpath into a temporary folder and opens each one through
 * BookBase.create, keeping a copy of every handler message. A test can then check the codes and
 * take the PagePosition carried by 401. The book's LocalServer is queried over real HTTP with get.
 * showing builds a WebView whose loaded URL is what the book reads as the current page. Each open
 * clears the recorded messages, so every check applies to the latest open only.
 */
package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.chm.ChmChapter;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Core.Class.PagePosition;
import com.torbedor.iReader.server.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * CHM and HTML books as the HTML reader drives them: BookBase.create, the handler (400/401/402),
 * the local server the web view loads from, the contents, the saved position and link bookmarks.
 * The test books are in src/test/resources/chm (built with chmcmd from the .hhp files beside them).
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlBookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copies of every message the handler received since the last open.
     */
    final List<Message> messages = new ArrayList<Message>();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
    }

    /**
     * Parent folders are created first so names with folders can be copied; the stream is read
     * from /chm/ on the test classpath.
     */
    File resource(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        InputStream in = getClass().getResourceAsStream("/chm/" + name);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        out.close();
        return file;
    }

    /** Opens the book as the reader does: create, then the handler starts the parse. */
    HtmlBook open(File file) throws Exception {
        messages.clear();
        HtmlBook book = (HtmlBook) BookBase.create(file.getPath());
        // Setting the handler starts the parse. Message.obtain copies each message because Android
        // recycles a message once it is handled, which would lose its what and obj.
        book.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        // Waits up to 10 seconds for the parse thread, then runs the main looper so the messages
        // it posted reach the handler.
        book.loadThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    List<Integer> codes() {
        List<Integer> codes = new ArrayList<Integer>();
        for (Message m : messages)
            codes.add(m.what);
        return codes;
    }

    /**
     * A good open sends exactly 400 then 401, and the 401 carries the position to show.
     */
    PagePosition opened() {
        assertEquals(List.of(400, 401), codes());
        return (PagePosition) messages.get(1).obj;
    }

    static final class Reply {
        int code;
        String type;
        byte[] body;

        String text() {
            return new String(body);
        }
    }

    static Reply get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        Reply reply = new Reply();
        reply.code = c.getResponseCode();
        reply.type = c.getContentType();
        // Codes of 400 and up give their body on the error stream, which can be null and then
        // leaves an empty body.
        InputStream in = reply.code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
        }
        reply.body = out.toByteArray();
        c.disconnect();
        return reply;
    }

    WebView showing(String url) {
        // Robolectric does not load the page; the WebView only records the URL, which the book
        // reads back as the page being shown.
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        view.loadUrl(url);
        return view;
    }

    @Test
    public void chmOpensAtItsHomePage() throws Exception {
        HtmlBook book = open(resource("book.chm"));

        PagePosition page = opened();
        assertEquals(LocalServer.getInstance().getBaseUrl() + "/index.html", page.url);
        assertTrue(page.url.startsWith("http://127.0.0.1:"));
        assertEquals(0f, page.percent, 0f);
        assertEquals(3, book.getBookInfo().type);
    }

    @Test
    public void localServerServesTheBookFilesWithTheirTypes() throws Exception {
        File pic = resource("pic.png");
        HtmlBook book = open(resource("book.chm"));
        String base = LocalServer.getInstance().getBaseUrl();

        Reply home = get(opened().url);
        assertEquals(200, home.code);
        assertEquals("text/html", home.type);
        assertTrue(home.text().contains("<h1>Welcome</h1>"));

        Reply css = get(base + "/style.css");
        assertEquals("text/css", css.type);
        assertEquals("h1 { color: red; }\n", css.text());

        Reply png = get(base + "/pic.png");
        assertEquals("image/png", png.type);
        // The served PNG must match the copied file byte for byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(pic.toPath()), png.body);
    }

    @Test
    public void catalogComesFromTheHhcFile() throws Exception {
        HtmlBook book = open(resource("book.chm"));
        opened();

        List<String> rows = new ArrayList<String>();
        for (Object o : book.getChapterList()) {
            ChmChapter c = (ChmChapter) o;
            rows.add(c.level + " " + c.title + " " + c.getUrl());
        }
        // Each row is level, title and URL. "Chapter One" is a heading with no URL, and Second
        // Page sits one level under it; the contents are also written to the catalog file for the
        // book's path.
        assertEquals(List.of("0 Home index.html", "0 Chapter One null", "1 Second Page ch1/page2.html"), rows);
        assertTrue(new File(AppPaths.getCatalogPath(book.getBookInfo().path)).isFile());
    }

    @Test
    public void positionIsSavedAndRestoredAndALinkBookmarkStored() throws Exception {
        File file = resource("book.chm");
        HtmlBook book = open(file);
        String base = LocalServer.getInstance().getBaseUrl();
        WebView view = showing(base + "/ch1/page2.html");

        // onReadEvent saves the page path relative to the server base, with the two numbers stored
        // as readPercent and readOffsetY.
        book.onReadEvent(view, 12f, 340f);
        BookInfo row = BookDatabase.getInstance().getBookByPath(file.getPath());
        assertEquals("ch1/page2.html", row.readPosition);
        assertEquals(12f, row.readPercent, 0f);
        assertEquals(340f, row.readOffsetY, 0f);

        // handleUrl stores the text as a link bookmark at the current page, under the book's row
        // id.
        assertTrue(book.handleUrl(view, "Second page text"));
        ArrayList marks = book.getCatalog();
        assertEquals(1, marks.size());
        BookRecord mark = (BookRecord) marks.get(0);
        assertEquals("ch1/page2.html", mark.position);
        assertEquals("Second page text", mark.summary);
        assertEquals(row.id, mark.bookId);
        book.release();

        HtmlBook again = open(file);
        PagePosition page = opened();
        // On reopening, the saved page and numbers come back in the 401 position, and the offset
        // 340 arrives in pageCount.
        assertEquals(base + "/ch1/page2.html", page.url);
        assertEquals(12f, page.percent, 0f);
        assertEquals(340f, page.pageCount, 0f);
        assertEquals("Second Page", again.findChapter(showing(page.url)).title);
    }

    @Test
    public void htmlFileOpensAndIsServedWithItsFiles() throws Exception {
        resource("style.css");
        File html = resource("index.html");
        BookBase created = BookBase.create(html.getPath());
        assertTrue(created instanceof HtmlBook);
        created.release();

        HtmlBook book = open(html);
        PagePosition page = opened();
        String base = LocalServer.getInstance().getBaseUrl();
        // A plain HTML file is served by its absolute path under the base, its neighbouring
        // style.css is served the same way, and it makes a single chapter.
        assertEquals(base + html.getPath(), page.url);
        assertTrue(get(page.url).text().contains("<h1>Welcome</h1>"));
        Reply css = get(base + new File(html.getParentFile(), "style.css").getPath());
        assertEquals("text/css", css.type);
        assertEquals(1, book.getChapterList().size());
    }

    @Test
    public void brokenChmFailsWith402() throws Exception {
        File file = new File(folder.getRoot(), "broken.chm");
        FileOutputStream out = new FileOutputStream(file);
        // The bytes start like a compiled help file but hold nothing valid, so the parse ends with
        // 402.
        out.write("ITSF this is not a compiled help file".getBytes());
        out.close();

        open(file);
        assertEquals(List.of(400, 402), codes());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void chmWithoutContentsFileListsItsPages() throws Exception {
        HtmlBook book = open(resource("plain.chm"));
        opened();

        List<String> urls = new ArrayList<String>();
        for (Object o : book.getChapterList())
            urls.add(((ChmChapter) o).getUrl());
        // Without a contents file the chapters are the book's pages, in this order: ch1/page2.html
        // before index.html.
        assertEquals(List.of("ch1/page2.html", "index.html"), urls);
    }

    @Test
    public void pageUrlsAreStrippedToBookPathsAndRemoteUrlsIgnored() throws Exception {
        File file = resource("book.chm");
        HtmlBook book = open(file);
        String base = LocalServer.getInstance().getBaseUrl();

        // a page read from disk (the unpacked book) is saved by its path in the book too
        WebView fromDisk = showing(book.htmlParser.resolveUrl("ch1/page2.html"));
        book.onReadEvent(fromDisk, 0f, 0f);
        assertEquals("ch1/page2.html", BookDatabase.getInstance().getBookByPath(file.getPath()).readPosition);
        assertEquals("Second Page", book.findChapter(fromDisk).title);

        // a remote page changes neither the position nor the marks, and is no chapter
        WebView remote = showing("http://example.org/index.html");
        // A page on another host leaves the saved position unchanged, makes no bookmark and
        // matches no chapter.
        book.onReadEvent(remote, 5f, 5f);
        assertEquals("ch1/page2.html", BookDatabase.getInstance().getBookByPath(file.getPath()).readPosition);
        assertFalse(book.handleUrl(remote, "elsewhere"));
        assertEquals(0, book.getCatalog().size());
        assertNull(book.findChapter(remote));

        // the server finds a book file whatever the case and the query; anything else is 404
        assertTrue(get(base + "/INDEX.HTML?from=link").text().contains("Welcome"));
        assertEquals(404, get(base + "/missing.html").code);
    }
}
