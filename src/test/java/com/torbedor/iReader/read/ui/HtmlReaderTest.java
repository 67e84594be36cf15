/*
 * Drives the HTML/CHM reader under Robolectric and checks what it shows and what it stores. Each
 * test copies a fixture from the /chm/ classpath folder into a temporary folder and starts the
 * reader with open(). open() polls the main looper until the web view has been given a URL or the
 * activity is finishing. Pages are then fetched back over HTTP from the LocalServer base URL, so
 * the assertions cover what is served as well as which URL was loaded. Menu cells are reached by
 * opening the options panel and searching the pop-up's view tree for a MenuItem tag with a given
 * id. The expected brightness and timeout numbers come from the system values set in setUp.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.settings.ReadSettings;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.setting.ui.ActivitySettingCHM;
import com.torbedor.iReader.ui.extension.pop.PopBright;
import com.torbedor.iReader.ui.extension.pop.PopChapList_CHM;
import com.torbedor.iReader.ui.extension.pop.PopZoom;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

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
    /**
     * A fresh directory per test, so fixture copies never carry over, and neither do the book rows
     * that the database keys on their paths.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // External storage is reported as mounted before any reader starts, as on a device with
        // its storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the system's brightness (0..255) and screen-off timeout, as a device has them
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // 51 of 255 is 0.2, the window brightness expected while autoBrightness follows the
        // system.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 51);
        // 60000 ms is a one-minute timeout; screenStaysLitForTheChosenMinutesWhileReading expects
        // it back after the reader pauses.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // the reading settings of this test's preferences
        AppContext.init(RuntimeEnvironment.getApplication());
        // SettingManager.init runs only after the context is set and loaded, so settings() reads
        // this test's fresh preferences.
        AppContext.load();
        SettingManager.getInstance().init();
    }

    /**
     * Copies a classpath resource under /chm/ into the temporary folder under the same name and
     * returns the copy. A missing resource gives a null stream, which fails at transferTo with a
     * NullPointerException.
     */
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
        // The reader takes the book from the "FilePath" extra; the last test shows that without it
        // the activity finishes at once.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("FilePath", file.getPath());
        // An explicit component in the application's package, so the intent names the reader
        // exactly as the shelf's intent would.
        intent.setClassName("com.vellelor.iReader.keyboard", Activity_BookBrowser_HTML.class.getName());
        ActivityController<Activity_BookBrowser_HTML> controller =
                Robolectric.buildActivity(Activity_BookBrowser_HTML.class, intent).setup();
        // the book opens on its own thread and answers 401 (page loaded) or 402 (closed)
        Activity_BookBrowser_HTML reader = controller.get();
        // At most 500 rounds of a 20 ms sleep plus a one-second idle. The loop stops once a URL is
        // loaded, or once the reader finishes on failure, where no URL ever comes. The sleep lets
        // the opening thread work, and the idle runs what it posted to the main looper.
        for (int i = 0; i < 500 && shown(reader) == null && !reader.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        return controller;
    }

    /**
     * Moves the paused main looper's clock forward one second and runs every message due by then,
     * including ones posted with short delays.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The URL most recently passed to the web view's loadUrl, as the shadow records it; null while
     * nothing has been loaded.
     */
    static String shown(Activity_BookBrowser_HTML reader) {
        return shadowOf(reader.bookView).getLastLoadedUrl();
    }

    /**
     * Reads the whole body of the URL, here one served on loopback by LocalServer, and decodes it
     * as UTF-8.
     */
    static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString("UTF-8");
    }

    /** Opens the reading menu as the menu key does and clicks the cell with this id. */
    static void menu(Activity_BookBrowser_HTML reader, int id) {
        // FEATURE_OPTIONS_PANEL with a null menu is the call the menu key leads to; it builds and
        // shows menuPopup.
        reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        View cell = find(reader.menuPopup, id);
        assertNotNull("menu cell " + id, cell);
        cell.performClick();
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view tagged with a MenuItem of this id. It returns null when no cell has that id, which
     * menu() turns into a failed assertion.
     */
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

    /** The view in this tree showing this text, or null. */
    static View withText(View view, String text) {
        // Only an exact, whole-text match counts, and the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * A down followed by an up, as a hardware key sends them. idle() then runs whatever the key
     * posted.
     */
    static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * The ReadSettings held by the SettingManager singleton, which the pop-ups change in place.
     * Stored values are checked separately through getSharedPreferences("ReadSetting").
     */
    static ReadSettings settings() {
        return SettingManager.getInstance().getReadConfig();
    }

    @Test
    public void chmOpensAtItsHomePageAndTheContentsLoadAChapter() throws Exception {
        Activity_BookBrowser_HTML reader = open(resource("book.chm")).get();
        String base = LocalServer.getInstance().getBaseUrl();

        // book.chm's home page is index.html, served at the root of the base URL, not under the
        // book's file path.
        assertEquals(base + "/index.html", shown(reader));
        assertTrue(get(shown(reader)).contains("<h1>Welcome</h1>"));

        // the contents: the top entries, the page showing marked; a heading opens and closes
        // its entries, an entry opens its page
        ListView list = contents(reader, null);
        assertEquals(List.of("Home", "Chapter One"), rows(list));
        // Row 0, Home, is the page showing and takes the selected colour; row 1 takes the plain
        // list colour.
        assertEquals(reader.getColor(R.color.list_item_color_font_select), row(list, 0).getCurrentTextColor());
        assertEquals(reader.getColor(R.color.list_item_color), row(list, 1).getCurrentTextColor());
        // readable on the pop-up's background: a contrast ratio of 4.5 at least
        int background = ((GradientDrawable) reader.activePopup.findViewById(R.id.pop_base).getBackground()).getColor().getDefaultColor();
        float text = Color.luminance(row(list, 1).getCurrentTextColor()), ground = Color.luminance(background);
        // (lighter + 0.05) / (darker + 0.05) on relative luminance: black on white gives 1.05 /
        // 0.05 = 21, and 4.5 is the floor checked here.
        assertTrue((Math.max(text, ground) + 0.05) / (Math.min(text, ground) + 0.05) >= 4.5);
        // Chapter One has no page of its own. Tapping it shows its child Second Page at row 2, a
        // second tap hides it, and neither tap changes the loaded URL.
        tap(list, 1);
        assertEquals(List.of("Home", "Chapter One", "Second Page"), rows(list));
        tap(list, 1);
        assertEquals(List.of("Home", "Chapter One"), rows(list));
        assertEquals(base + "/index.html", shown(reader));
        // Opened once more, the child at row 2 is tapped: the pop-up detaches and the child's page
        // loads.
        tap(list, 1);
        tap(list, 2);
        assertFalse(reader.activePopup.isAttached());
        assertEquals(base + "/ch1/page2.html", shown(reader));
        assertTrue(get(shown(reader)).contains("Second"));
    }

    @Test
    public void closingANestedHeadingKeepsTheEntriesAfterItsParent() throws Exception {
        // In nested.chm, Part One holds Chapter One, which holds Second Page, and Part Two follows
        // at the top level.
        ListView list = contents(open(resource("nested.chm")).get(), null);
        tap(list, 1);
        assertEquals(List.of("Home", "Part One", "Chapter One", "Part Two"), rows(list));
        tap(list, 2);
        assertEquals(List.of("Home", "Part One", "Chapter One", "Second Page", "Part Two"), rows(list));
        // Closing Chapter One removes only its own child, so Part Two still follows Part One's
        // entries.
        tap(list, 2);
        assertEquals(List.of("Home", "Part One", "Chapter One", "Part Two"), rows(list));
    }

    @Test
    public void aChmWithoutContentsOpensAtItsDefaultTopic() throws Exception {
        Activity_BookBrowser_HTML reader = open(resource("plain.chm")).get();
        // With no contents to take a first page from, the page loaded is still index.html at the
        // server root.
        assertEquals(LocalServer.getInstance().getBaseUrl() + "/index.html", shown(reader));
    }

    /** The contents pop-up from the menu, on the tab of that title (null: the contents). */
    static ListView contents(Activity_BookBrowser_HTML reader, String tab) {
        // Menu cell 5 opens PopChapList_CHM. A tab title is looked up among the texts inside
        // aliquot_ex and clicked, for example the bookmarks tab.
        menu(reader, 5);
        PopChapList_CHM pop = (PopChapList_CHM) reader.activePopup;
        assertTrue(pop.isAttached());
        if (tab != null) {
            withText(pop.findViewById(R.id.aliquot_ex), tab).performClick();
            idle();
        }
        // The same list_id view is returned whichever tab is showing.
        return (ListView) pop.findViewById(R.id.list_id);
    }

    static TextView row(ListView list, int row) {
        // Asks the adapter for a new row view, so any row can be read whether or not the list has
        // laid it out; the title is in item_content_id.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_content_id);
    }

    static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(row(list, i).getText().toString());
        return titles;
    }

    static void tap(ListView list, int row) {
        // Position and id are both the row index; performItemClick reaches the list's
        // OnItemClickListener as a real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    @Test
    public void menuGoesToTheNextAndPreviousPageAndHome() throws Exception {
        Activity_BookBrowser_HTML reader = open(resource("book.chm")).get();
        String base = LocalServer.getInstance().getBaseUrl();

        // next: the entry after the page showing, past the heading "Chapter One" that has no page
        shadowOf(reader.bookView).pushEntryToHistory(shown(reader));
        // Menu cell 12 is next.
        menu(reader, 12);
        assertEquals(base + "/ch1/page2.html", shown(reader));
        shadowOf(reader.bookView).pushEntryToHistory(shown(reader));
        // at the last entry "next" stays
        menu(reader, 12);
        assertEquals(base + "/ch1/page2.html", shown(reader));
        // previous: back to the page read before (the web view's history, kept here by hand)
        menu(reader, 11);
        // After previous, the test reads getOriginalUrl rather than the last URL given to loadUrl.
        assertEquals(base + "/index.html", reader.bookView.getOriginalUrl());
        menu(reader, 12);
        // Cell 12 moves forward again, and cell 10 (home) loads index.html whatever page is
        // showing.
        menu(reader, 10);
        assertEquals(base + "/index.html", shown(reader));

        // the back key closes the menu first, the book only after
        reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        // The first back press only dismisses the open menu pop-up.
        key(reader, KeyEvent.KEYCODE_BACK);
        assertFalse(reader.menuPopup.isAttached());
        assertFalse(reader.isFinishing());
        key(reader, KeyEvent.KEYCODE_BACK);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void brightnessAndZoomFromTheMenuAndTheChmSettingsStored() throws Exception {
        Activity_BookBrowser_HTML reader = open(resource("book.chm")).get();
        // following the system: its 51 of 255
        assertTrue(settings().autoBrightness);
        // 51 / 255 = 0.2.
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // Menu cell 3 opens PopBright, which takes D-pad keys while it is showing.
        menu(reader, 3);
        assertTrue(reader.activePopup instanceof PopBright);
        // One right press sets 0.51 in all three places: the shared settings, the window, and the
        // Brightness key of the ReadSetting preferences.
        key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0.51f, settings().brightness, 0.001f);
        assertEquals(0.51f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.51f, RuntimeEnvironment.getApplication()
                .getSharedPreferences("ReadSetting", 0).getFloat("Brightness", 0), 0.001f);

        // Menu cell 13 opens PopZoom. Its buttons are tagged 1 (zoom in) and -1 (zoom out), and
        // isZoomIn reports the last one clicked.
        menu(reader, 13);
        PopZoom zoom = (PopZoom) reader.activePopup;
        assertTrue(zoom.isAttached());
        zoom.findViewWithTag(1).performClick();
        assertTrue(zoom.isZoomIn());
        zoom.findViewWithTag(-1).performClick();
        assertFalse(zoom.isZoomIn());

        // Menu cell 7 starts ActivitySettingCHM. The shadow only records the intent, so the test
        // builds that activity from it.
        menu(reader, 7);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ActivitySettingCHM.class.getName(), intent.getComponent().getClassName());
        ActivitySettingCHM chm = Robolectric.buildActivity(ActivitySettingCHM.class, intent).setup().get();

        // Whatever the current value is, one click must flip it.
        boolean shown = settings().enableShowSysBar;
        chm.findViewById(R.id.setting_read_show_state_id).performClick();
        assertEquals(!shown, settings().enableShowSysBar);

        // setting_light_id opens a choice dialog. Picking the 10-minute entry stores 10 in the
        // settings and under CustomLightUpTime, and the row then shows that label.
        chm.findViewById(R.id.setting_light_id).performClick();
        idle();
        Dialog choices = ShadowDialog.getLatestDialog();
        withText(choices.getWindow().getDecorView(), "10分钟").performClick();
        idle();
        assertEquals(10, settings().customLightUpTime);
        assertEquals(10, RuntimeEnvironment.getApplication()
                .getSharedPreferences("ReadSetting", 0).getInt("CustomLightUpTime", 0));
        assertNotNull(withText(chm.findViewById(R.id.setting_light_id), "10分钟"));
    }

    @Test
    public void screenStaysLitForTheChosenMinutesWhileReading() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Set before open, so the reader applies it as it starts.
        settings().setCustomLightUpTime(10);
        ActivityController<Activity_BookBrowser_HTML> controller = open(resource("book.chm"));
        // 10 minutes × 60000 ms = 600000 ms while the reader is in the foreground.
        assertEquals(600000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        controller.pause();
        // On pause the one-minute value from setUp, 60000, is given back.
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void positionIsSavedOnCloseAndRestoredAndABookmarkAdded() throws Exception {
        File file = resource("book.chm");
        Activity_BookBrowser_HTML reader = open(file).get();
        String base = LocalServer.getInstance().getBaseUrl();
        // Menu cell 12 moves to ch1/page2.html, then the view is scrolled 340 px down.
        menu(reader, 12);
        reader.bookView.scrollTo(0, 340);

        reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        // A bookmark's position is the page path inside the book, ch1/page2.html, not the server
        // URL.
        reader.menuPopup.findViewById(R.id.add_mark_id).performClick();
        ArrayList marks = BookDatabase.getInstance().queryMarks(reader.book.getBookInfo().id);
        assertEquals(1, marks.size());
        assertEquals("ch1/page2.html", ((BookRecord) marks.get(0)).position);
        // the mark in the contents pop-up's bookmarks opens its page
        menu(reader, 10);
        assertEquals(base + "/index.html", shown(reader));
        // The bookmarks tab is found by the read_mark string as its title.
        ListView list = contents(reader, reader.getString(R.string.read_mark));
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0);
        assertEquals(base + "/ch1/page2.html", shown(reader));
        reader.bookView.scrollTo(0, 340);

        reader.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        // read_back finishes with result 4. It stores the page path and the 340 px scroll offset
        // in the book's row, looked up by file path.
        reader.menuPopup.findViewById(R.id.read_back).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(4, shadowOf(reader).getResultCode());
        BookInfo row = BookDatabase.getInstance().getBookByPath(file.getPath());
        assertEquals("ch1/page2.html", row.readPosition);
        assertEquals(340f, row.readOffsetY, 0f);

        Activity_BookBrowser_HTML again = open(file).get();
        assertEquals(base + "/ch1/page2.html", shown(again));
        // The reopened page starts at scroll 0. The stored offset is applied in onPageFinished,
        // which the test calls through the web view client as a finished load would.
        assertEquals(0, again.bookView.getScrollY());
        shadowOf(again.bookView).getWebViewClient().onPageFinished(again.bookView, shown(again));
        assertEquals(340, again.bookView.getScrollY());
    }

    @Test
    public void htmlFileOpensFromTheShelf() throws Exception {
        // The stylesheet is copied beside index.html, so the page's relative link can be fetched
        // from the same folder.
        resource("style.css");
        File html = resource("index.html");
        Activity_BookBrowser_HTML reader = open(html).get();
        String base = LocalServer.getInstance().getBaseUrl();

        // A plain HTML file is served at the base URL followed by its absolute path, so its
        // sibling files resolve the same way.
        assertEquals(base + html.getPath(), shown(reader));
        assertTrue(get(shown(reader)).contains("<h1>Welcome</h1>"));
        assertTrue(get(base + new File(folder.getRoot(), "style.css").getPath()).contains("color: red"));
    }

    @Test
    public void aBookThatCannotBeReadClosesTheReader() throws Exception {
        File file = new File(folder.getRoot(), "broken.chm");
        FileOutputStream out = new FileOutputStream(file);
        // The file begins with the ITSF tag that a compiled help file opens with, but nothing
        // after it is a valid header.
        out.write("ITSF this is not a compiled help file".getBytes());
        out.close();

        Activity_BookBrowser_HTML reader = open(file).get();
        // On failure the reader finishes without loading any URL, shows the open-failure tip and
        // still returns result 4.
        assertTrue(reader.isFinishing());
        assertNull(shown(reader));
        assertEquals(AppContext.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(reader).getResultCode());

        // no file named: closed at once
        Intent none = new Intent().setClassName("com.vellelor.iReader.keyboard", Activity_BookBrowser_HTML.class.getName());
        // create() is enough here, because the reader is already finishing once onCreate has run.
        assertTrue(Robolectric.buildActivity(Activity_BookBrowser_HTML.class, none).create().get().isFinishing());
    }
}
