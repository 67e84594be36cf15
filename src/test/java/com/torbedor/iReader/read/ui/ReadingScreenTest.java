/*
 * Exercises the TXT reading activity end to end through ReadingScreen. It covers opening TXT, UMD
 * and EPUB books, turning pages by tap, fling and volume key, the font, style, brightness and
 * progress pop-ups, the screen and rest settings, and saving the position on close. Touches are
 * MotionEvents dispatched to the activity halfway down bookView. Results are checked by page text,
 * line counts and exact-colour pixel counts of the page drawn into a bitmap, with native graphics
 * giving real text measures. freshSettings reloads settings before each test, and tests that need
 * a preference set it before building the screen, so the activity reads it at start.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookFormatsTest;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.Core.cache.TextLine;
import com.torbedor.iReader.read.settings.ReadSettings;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.pop.PopFont;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;
import com.vellelor.iReader.keyboard.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Real text measures (native graphics), so pages hold as many lines as their size gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingScreenTest {
    /**
     * A new folder per test; within a test, txt() always writes book.txt.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshSettings() {
        // Each test starts from freshly loaded settings rather than values changed by an earlier
        // test in the singleton.
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
        SettingManager.getInstance().init();
        // the framework's two pooled velocity trackers keep earlier tests' moves (Robolectric's clear leaves them): take them out
        VelocityTracker.obtain();
        VelocityTracker.obtain();
    }

    /**
     * Always the same name, so a second call in one test overwrites the first book and opens the
     * same book row.
     */
    File txt(int chapters, int paragraphs) throws Exception {
        return ReadingScreen.write(folder.getRoot(), "book.txt", ReadingScreen.txt(chapters, paragraphs));
    }

    /**
     * A down and an up 20 ms apart at one point halfway down the view. In these tests a tap 5 px
     * from the right edge turns forward, 5 px from the left edge turns back, and the middle opens
     * the menu.
     */
    static void tap(ReadingScreen screen, float x) {
        long now = SystemClock.uptimeMillis();
        float y = screen.activity.bookView.getHeight() / 2f;
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        ReadingScreen.idle();
    }

    /**
     * Down, one move at the midpoint and up, all within 20 ms: a quick horizontal swipe. From
     * right to left it turns forward, and from left to right it turns back.
     */
    static void fling(ReadingScreen screen, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = screen.activity.bookView.getHeight() / 2f;
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
        ReadingScreen.idle();
    }

    /**
     * The first view, depth-first, whose whole text equals the given text; null if none.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Opens the reading menu (a tap in the middle) and clicks its item of that title. */
    static void menu(ReadingScreen screen, int title) {
        // A tap at the horizontal middle opens the reading menu.
        tap(screen, screen.activity.bookView.getWidth() / 2f);
        View item = findText(screen.activity.getWindow().getDecorView(), screen.activity.getString(title));
        assertNotNull(item);
        // The title's TextView need not take clicks itself, so the loop climbs to the nearest
        // clickable ancestor, the item's cell.
        while (!item.isClickable())
            item = (View) item.getParent();
        item.performClick();
        // One second of looper time, so work the click posted with a delay also runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensTxtUmdAndEpubBooksAndShowsTheirPage() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(3, 40));
        String page = screen.pageText();
        // The first page starts at chapter 1's heading, followed directly by its first paragraph.
        assertTrue(page, page.startsWith("第1章 开始\n这是第1章的第1段"));
        assertTrue(screen.pageLines() > 3);
        // the page as the view shows it has text in the text colour on the page colour
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(screen.activity.bookView.getWidth(),
                screen.activity.bookView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // Draws the page as pageAnimation shows it into a bitmap the size of bookView.
        screen.activity.pageAnimation.drawCurrentPage(new android.graphics.Canvas(shot));
        int textColour = screen.activity.fontConfig.getCurrentSettings().getFontColor();
        int inText = 0;
        // Only pixels exactly in the font colour count, so blended glyph edges are left out; 200
        // is a floor that any visible text clears.
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if (shot.getPixel(x, y) == textColour)
                    inText++;
        assertTrue(inText > 200);

        // A one-chapter UMD from BookFormatsTest. Its U+2029 paragraph separators come out as line
        // breaks in the page text.
        File umd = ReadingScreen.write(folder.getRoot(), "book.umd", BookFormatsTest.umd(1, new String[] {"第一回"},
                new String[] {"第一回\u2029月光照在河面上。\u2029"}));
        assertEquals("第一回\n月光照在河面上。\n", new ReadingScreen(umd).pageText());

        File epub = ReadingScreen.write(folder.getRoot(), "book.epub", BookFormatsTest.epub(true));
        // epub(true) is the well-formed book; its first page begins with the chapter title line.
        assertTrue(new ReadingScreen(epub).pageText().startsWith("Chapter One\nFish & chips at sea."));
    }

    @Test
    public void aFileThatIsNoBookOrFailsToOpenClosesWithATip() throws Exception {
        // A path with no file behind it finishes the activity and shows the open-failure tip.
        ReadingScreen missing = new ReadingScreen(new File(folder.getRoot(), "gone.txt"));
        assertTrue(missing.activity.isFinishing());
        assertEquals(missing.activity.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());

        // epub(false) cannot be read; the activity still finishes with result 4.
        ReadingScreen broken = new ReadingScreen(ReadingScreen.write(folder.getRoot(), "bad.epub", BookFormatsTest.epub(false)));
        assertTrue(broken.activity.isFinishing());
        assertEquals(4, shadowOf(broken.activity).getResultCode());

        // a book whose chapter index is never set: closed with the tip, and no position is saved
        File ebk3 = ReadingScreen.write(folder.getRoot(), "bad.ebk3", "no book".getBytes("UTF-8"));
        ReadingScreen never = new ReadingScreen(ebk3);
        assertTrue(never.activity.isFinishing());
        assertEquals(never.activity.getString(R.string.tip_openbook_fail), ShadowToast.getTextOfLatestToast());
        // Runs the full lifecycle to destroy, so any save on closing has happened before the row
        // is read.
        never.controller.pause().stop().destroy();
        // The book has a row, found by its path, but its readPosition stays null.
        assertEquals(null, BookDatabase.getInstance().getBookByPath(ebk3.getPath()).readPosition);
    }

    @Test
    public void aParagraphsFirstLineIsIndentedOnceAndFitsTheTextBox() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(1, 40));
        // Drawing the page makes the renderer fill its line list with positioned pieces.
        screen.activity.pageAnimation.drawCurrentPage(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.activity.bookView.getWidth(), screen.activity.bookView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        java.util.List<TextLine> lines = screen.activity.renderer.lineContainer.lines;
        assertTrue(lines.get(1).isParagraphStart && !lines.get(2).isParagraphStart);
        OverflowHandler first = lines.get(1).elements.get(0), next = lines.get(2).elements.get(0);
        // The first line starts one charWidth further right than the next line (within half a
        // pixel): one indent, not two.
        assertEquals(screen.activity.renderer.charWidth, first.left - next.left, 0.5f);
        // Indent plus line width stays within the renderer's text width, so the first line is not
        // cut at the right.
        assertTrue(first.left + lines.get(1).getWidth() <= screen.activity.renderer.getTextWidth());
    }

    @Test
    public void tapsAndFlingsTurnPagesInEachModeAndTheLastPageSaysSo() throws Exception {
        // Effect modes 0 and 1 each run through the same taps and flings. The mode is set before
        // the screen is built.
        for (int mode : new int[] {0, 1}) {
            SettingManager.getInstance().getReadConfig().setBookEffectMode(mode);
            // Each mode gets a file of its own, and so a book row of its own.
            ReadingScreen screen = new ReadingScreen(ReadingScreen.write(folder.getRoot(), "book" + mode + ".txt", ReadingScreen.txt(1, 40)));
            String first = screen.pageText();
            int width = screen.activity.bookView.getWidth();
            tap(screen, width - 5);
            String second = screen.pageText();
            assertNotEquals(first, second);
            // back gives the page that forward gave
            tap(screen, 5);
            assertEquals(first, screen.pageText());
            // A fling from right to left must land on the page the forward tap gave.
            fling(screen, width - 10, 10);
            assertEquals(second, screen.pageText());
            fling(screen, 10, width - 10);
            assertEquals(first, screen.pageText());
            // 60 forward taps run past the end of a 40-paragraph chapter. At the end the last-page
            // toast appears and the page still shows paragraph 40.
            for (int i = 0; i < 60; i++)
                tap(screen, width - 5);
            assertEquals(screen.activity.getString(R.string.read_last_page), ShadowToast.getTextOfLatestToast());
            assertTrue(screen.pageText(), screen.pageText().contains("第40段"));
            // Closed before the next mode opens its own screen.
            screen.controller.pause().stop().destroy();
        }
    }

    @Test
    public void backAcrossChapterStartsGivesThePagesThatForwardGave() throws Exception {
        // Three short chapters, so a walk reaches the chapter 2 and chapter 3 boundaries within a
        // few pages.
        ReadingScreen screen = new ReadingScreen(txt(3, 9));
        int width = screen.activity.bookView.getWidth();
        java.util.List<String> pages = new java.util.ArrayList<String>();
        // Records every page from the start until the first page of chapter 3, so the list spans
        // the start of chapter 2.
        while (!screen.pageText().startsWith("第3章")) {
            pages.add(screen.pageText());
            tap(screen, width - 5);
        }
        // Walking back from chapter 3's first page, each back tap must give the recorded pages in
        // reverse, down to index 0.
        for (int i = pages.size() - 1; i >= 0; i--) {
            tap(screen, 5);
            assertEquals("page " + i, pages.get(i), screen.pageText());
        }
    }

    @Test
    public void volumeKeysTurnPagesOnlyWhenTheSettingIsOn() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(1, 40));
        String first = screen.pageText();
        SettingManager.getInstance().getReadConfig().setVolumeKey(false);
        // With the setting off, onKeyDown returns false, so the key is left unhandled and the page
        // stays.
        assertFalse(screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(first, screen.pageText());
        SettingManager.getInstance().getReadConfig().setVolumeKey(true);
        // With it on, volume down turns forward.
        screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ReadingScreen.idle();
        assertNotEquals(first, screen.pageText());
        // Volume up turns back to the first page. The comma after 第1段 keeps paragraphs 10 to 19
        // from matching.
        screen.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ReadingScreen.idle();
        assertTrue(screen.pageText().contains("第1段，"));
    }

    @Test
    public void aBiggerFontFromTheFontPopLaysThePageOutWithFewerLines() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(1, 40));
        int lines = screen.pageLines();
        // The font pop-up is opened from the menu by its title string.
        menu(screen, R.string.dialog_menu_read_font_Change);
        PopFont pop = (PopFont) screen.activity.activePopup;
        // The size is in pixels, so twice it, for example 24 to 48, is what fontSizePx must read
        // back.
        int size = screen.activity.fontConfig.getCurrentSettings().getFontSize();
        // The pop-up's progress handler is called with the new size, as its seek bar would call
        // it.
        pop.adjustProgress(size * 2, pop.findViewById(R.id.font_size_id));
        ReadingScreen.idle();
        assertTrue(screen.pageLines() < lines);
        // The stored size, scaled back to pixels on a fresh load, equals the size set.
        assertEquals(size * 2, ReadSettingsAt.fontSizePx());
    }

    /** The pixels of the page as the view shows it that have that colour. */
    static int pixels(ReadingScreen screen, int colour) {
        // The same full-page draw as in the opening test.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(screen.activity.bookView.getWidth(),
                screen.activity.bookView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        screen.activity.pageAnimation.drawCurrentPage(new android.graphics.Canvas(shot));
        int count = 0;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if (shot.getPixel(x, y) == colour)
                    count++;
        return count;
    }

    /** Clicks the entry of that settings file in a gallery of the style pop-up. */
    static void pickStyle(ReadingScreen screen, int gallery, java.util.Map files, String file) {
        // The gallery is taken to list the files in the map's iteration order, so the index of the
        // file's entry is the position clicked. With an empty map the loop never runs and position
        // 0, the first entry, is clicked, as the font test does.
        android.widget.Gallery view = (android.widget.Gallery) screen.activity.activePopup.findViewById(gallery).findViewById(R.id.group_gallery_id);
        int position = 0;
        for (Object f : files.values()) {
            if (((com.torbedor.iReader.read.settings.SettingFile) f).filePath.equals(file))
                break;
            position++;
        }
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        ReadingScreen.idle();
    }

    @Test
    public void aThemeStyleAndLayoutFromTheStylePopChangeColoursAndSpacingAndAreKept() throws Exception {
        // A theme preferences file with its own day font and background colours, written before
        // settings load.
        RuntimeEnvironment.getApplication().getSharedPreferences("theme_dusk", 0).edit().putString("DayThemeName", "黄昏")
                .putInt("DayFontColor", 0xff203040).putInt("DayBgColor", 0xffe0c080).commit();
        // One file gives both a style (line spacing 1.5) and a layout (padding 0.5 on the left and
        // right).
        RuntimeEnvironment.getApplication().getSharedPreferences("theme_layout_loose", 0).edit().putString("StyleName", "宽松")
                .putFloat("LineSpace", 1.5f).putString("LayoutName", "宽边").putFloat("PaddingLOne", 0.5f).putFloat("PaddingROne", 0.5f).commit();
        // Reloaded so that SettingManager lists the two new files.
        SettingManager.getInstance().init();
        ReadingScreen screen = new ReadingScreen(txt(1, 40));
        int lines = screen.pageLines();
        int width = screen.activity.renderer.getTextWidth();
        // Before any pick, no pixel has the new background colour.
        assertEquals(0, pixels(screen, 0xffe0c080));
        menu(screen, R.string.dialog_menu_read_style);
        assertTrue(screen.activity.activePopup instanceof com.torbedor.iReader.ui.extension.pop.PopStyle);

        pickStyle(screen, R.id.style_theme_id, SettingManager.getInstance().getThemeSettingFiles(), "theme_dusk");
        // After the theme pick, more than half the view is the new background and the text takes
        // the new font colour.
        assertTrue(pixels(screen, 0xffe0c080) > screen.activity.bookView.getWidth() * screen.activity.bookView.getHeight() / 2);
        assertTrue(pixels(screen, 0xff203040) > 200);

        // Picked as a style, the wider line spacing leaves fewer lines per page.
        pickStyle(screen, R.id.style_style_id, SettingManager.getInstance().getReadSettingFiles(), "theme_layout_loose");
        int loose = screen.pageLines();
        assertTrue(loose < lines);
        // Picked as a layout, the extra padding narrows the text width.
        pickStyle(screen, R.id.style_layout_id, SettingManager.getInstance().getReadSettingFiles(), "theme_layout_loose");
        assertTrue(screen.activity.renderer.getTextWidth() < width);

        // A fresh load reads back all three chosen file names.
        ReadSettings kept = ReadSettings.loadSettings();
        assertEquals("theme_dusk", kept.themeFile);
        assertEquals("theme_layout_loose", kept.styleFile);
        assertEquals("theme_layout_loose", kept.layoutFile);
        screen.activity.finish();
        // Reopened after finish, the new screen lays out with the same line count and colours.
        ReadingScreen again = new ReadingScreen(txt(1, 40));
        assertEquals(loose, again.pageLines());
        assertTrue(pixels(again, 0xffe0c080) > 0);
    }

    @Test
    public void onAFreshInstallTheStylePopListsTheDefaultThemeStylesAndLayoutsAndOneChangesThePage() throws Exception {
        // Only the settings files that come with a fresh install are present here.
        ReadingScreen screen = new ReadingScreen(txt(1, 40));
        int lines = screen.pageLines();
        int width = screen.activity.renderer.getTextWidth();
        menu(screen, R.string.dialog_menu_read_style);
        assertEquals(View.VISIBLE, screen.activity.activePopup.findViewById(R.id.style_theme_id).getVisibility());
        // A default theme is listed under its name.
        assertTrue(SettingManager.getInstance().getThemeSettingFiles().containsKey("默认"));
        // The built-in pad100 file serves both as a style and as a layout, and each pick changes
        // the page.
        pickStyle(screen, R.id.style_style_id, SettingManager.getInstance().getReadSettingFiles(), "theme_layout_pad100");
        assertTrue(screen.pageLines() < lines);
        pickStyle(screen, R.id.style_layout_id, SettingManager.getInstance().getReadSettingFiles(), "theme_layout_pad100");
        assertTrue(screen.activity.renderer.getTextWidth() < width);
    }

    /** Per tile of a pop-up's gallery: its pixels that read against its commonest colour (WCAG 4.5), their commonest colour, 1 if selected. */
    static java.util.List<int[]> tiles(ReadingScreen screen, int gallery) {
        // Captures the whole decor view, so the pop-up's gallery is in the shot.
        View root = screen.activity.getWindow().getDecorView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        android.widget.Gallery view = (android.widget.Gallery) screen.activity.activePopup.findViewById(gallery).findViewById(R.id.group_gallery_id);
        java.util.List<int[]> tiles = new java.util.ArrayList<int[]>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View tile = ((ViewGroup) view.getChildAt(i)).getChildAt(0);
            int x0 = 0, y0 = 0;
            // Adds each ancestor's position less its scroll, up to the decor view, to get the
            // tile's offset in the shot.
            for (View v = tile; v != root; v = (View) v.getParent()) {
                x0 += v.getLeft() - v.getScrollX();
                y0 += v.getTop() - v.getScrollY();
            }
            java.util.Map<Integer, Integer> seen = new java.util.HashMap<Integer, Integer>(), text = new java.util.HashMap<Integer, Integer>();
            // Only columns are clipped to the shot, because a gallery's side tiles may extend past
            // the screen edge.
            for (int x = Math.max(x0, 0); x < Math.min(x0 + tile.getWidth(), shot.getWidth()); x++)
                for (int y = y0; y < y0 + tile.getHeight(); y++)
                    seen.merge(shot.getPixel(x, y), 1, Integer::sum);
            // The commonest colour in the tile is taken as its background.
            int back = java.util.Collections.max(seen.entrySet(), java.util.Map.Entry.comparingByValue()).getKey(), written = 0;
            // Any colour with contrast of at least 4.5 against that background counts as text. Its
            // pixels are summed, and the colour is kept to find the commonest text colour.
            for (java.util.Map.Entry<Integer, Integer> c : seen.entrySet())
                if (com.torbedor.iReader.bookshelf.ui.ReadableScreensTest.contrast(c.getKey(), back) >= 4.5) {
                    written += c.getValue();
                    text.put(c.getKey(), c.getValue());
                }
            // Each record is {readable pixel count, commonest text colour or 0 when there is none,
            // 1 if this child is the gallery's selected view}.
            tiles.add(new int[] { written, text.isEmpty() ? 0 : java.util.Collections.max(text.entrySet(), java.util.Map.Entry.comparingByValue()).getKey(),
                    view.getChildAt(i) == view.getSelectedView() ? 1 : 0 });
        }
        return tiles;
    }

    @Test
    public void theStyleLayoutAndFontTilesShowTheirNamesAndTheSelectedOneStandsOut() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(1, 10));
        menu(screen, R.string.dialog_menu_read_style);
        // The style and layout galleries are in the style pop-up; the font gallery is in the font
        // pop-up.
        for (int gallery : new int[] { R.id.style_style_id, R.id.style_layout_id, R.id.font_local_down_Id }) {
            // For the font gallery the style pop-up slides out, the font pop-up opens, and its
            // first entry is clicked so that one tile is selected.
            if (gallery == R.id.font_local_down_Id) {
                screen.activity.activePopup.slideOut();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                menu(screen, R.string.dialog_menu_read_font_Change);
                pickStyle(screen, gallery, java.util.Collections.emptyMap(), null);
            }
            java.util.List<int[]> tiles = tiles(screen, gallery);
            // Exactly one tile is expected to be selected; get() fails if none is.
            int[] selected = tiles.stream().filter(t -> t[2] == 1).findFirst().get();
            assertTrue(tiles.size() > 1);
            for (int[] tile : tiles) {
                // More than 20 readable pixels means the tile shows a name.
                assertTrue(tile[0] > 20);
                // Red plus blue distance between text colours. Every unselected tile must be more
                // than 100 from the selected one; red 255 against 100 alone already gives 155.
                int apart = Math.abs(android.graphics.Color.red(tile[1]) - android.graphics.Color.red(selected[1]))
                        + Math.abs(android.graphics.Color.blue(tile[1]) - android.graphics.Color.blue(selected[1]));
                assertTrue(tile == selected || apart > 100);
            }
        }
    }

    @Test
    public void brightnessFollowsTheSystemOrTheLevelSetInItsPop() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(1, 10));
        // 51 of 255 is 0.2, the level expected once the switch returns brightness to the system.
        Settings.System.putInt(screen.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        menu(screen, R.string.dialog_menu_read_bright);
        GroupSeekBarLayout seek = (GroupSeekBarLayout) screen.activity.activePopup.findViewById(R.id.read_bright_adjust_group_id);
        // 70 is set and then applied with a key step of 0, giving a window level of 0.7; setting a
        // level turns autoBrightness off.
        seek.setValue(70);
        seek.changeValueBykeydown(0);
        ReadingScreen.idle();
        assertEquals(0.7f, screen.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(SettingManager.getInstance().getReadConfig().autoBrightness);

        ((GroupSlipRelativeLayout) screen.activity.activePopup.findViewById(R.id.read_bright_adjust_switch_id)).performClick();
        // Pause and resume apply the settings again, now following the system's 51 / 255 = 0.2.
        screen.controller.pause().resume();
        assertTrue(SettingManager.getInstance().getReadConfig().autoBrightness);
        assertEquals(0.2f, screen.activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void theProgressPopJumpsIntoTheBookAndToTheNextChapter() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(3, 40));
        menu(screen, R.string.dialog_menu_read_jump);
        GroupSeekBarLayout seek = (GroupSeekBarLayout) screen.activity.activePopup.findViewById(R.id.read_jump_group_id);
        // 5000 is applied like the brightness level, with a key step of 0, and lands the page in
        // chapter 2 of three.
        seek.setValue(5000);
        seek.changeValueBykeydown(0);
        ReadingScreen.idle();
        assertTrue(screen.pageText(), screen.pageText().contains("第2章"));

        // The next-chapter button is found by its label and moves to the start of chapter 3.
        View next = findText(screen.activity.activePopup, "下一章");
        next.performClick();
        ReadingScreen.idle();
        assertTrue(screen.pageText(), screen.pageText().startsWith("第3章 开始"));
    }

    @Test
    public void theStatusBarAndOrientationFollowTheSettingsAndTheMenuTurnsTheScreen() throws Exception {
        // Turned off before opening, so the window starts full screen.
        SettingManager.getInstance().getReadConfig().setShowSysBar(false);
        ReadingScreen screen = new ReadingScreen(txt(1, 10));
        int flags = screen.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Portrait is the starting orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.activity.getRequestedOrientation());

        // The screen-turn item switches to landscape and stores screenDirection 1.
        menu(screen, R.string.dialog_menu_read_screen_H);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.activity.getRequestedOrientation());
        assertEquals(1, ReadSettings.loadSettings().screenDirection);

        SettingManager.getInstance().getReadConfig().setShowSysBar(true);
        // Pause and resume apply the status-bar setting again and clear FLAG_FULLSCREEN.
        screen.controller.pause().resume();
        assertEquals(0, screen.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void theRestReminderComesAfterTheSetMinutesAndCanBeTurnedOff() throws Exception {
        // A 30-minute rest reminder is set before the book opens.
        SettingManager.getInstance().getReadConfig().setRestMindTime(30);
        ReadingScreen screen = new ReadingScreen(txt(1, 10));
        // The looper clock moves 29 minutes with no activity started, and one more minute brings
        // the total to 30 and starts Activity_RestMinder.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(null, shadowOf(screen.activity).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Activity_RestMinder.class.getName(), started.getComponent().getClassName());

        Activity_RestMinder rest = Robolectric.buildActivity(Activity_RestMinder.class, started).setup().get();
        ((CheckBox) rest.findViewById(R.id.restminder_no_id)).setChecked(true);
        // With the do-not-remind box checked, confirming stores a reminder time of 0.
        rest.findViewById(R.id.yes_btn_id).performClick();
        assertTrue(rest.isFinishing());
        assertEquals(0, ReadSettings.loadSettings().restMindTime);
    }

    @Test
    public void theScreenOffTimeoutIsSetWhileReadingAndGivenBackOnLeaving() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The system's own timeout, 30 s, is what must come back on pause.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        SettingManager.getInstance().getReadConfig().enableCustomLightUp = true;
        SettingManager.getInstance().getReadConfig().setCustomLightUpTime(5);
        ReadingScreen screen = new ReadingScreen(txt(1, 10));
        // 5 minutes × 60000 ms = 300000 ms while reading.
        assertEquals(300000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        screen.controller.pause();
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void closingSavesThePositionToTheBooksRowAndReturnsResultFour() throws Exception {
        File book = txt(2, 40);
        ReadingScreen screen = new ReadingScreen(book);
        // Two forward taps, so the saved position is not the book's start.
        tap(screen, screen.activity.bookView.getWidth() - 5);
        tap(screen, screen.activity.bookView.getWidth() - 5);
        String page = screen.pageText();
        // Back finishes the activity with result 4 and writes the book's row.
        screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.activity.isFinishing());
        assertEquals(4, shadowOf(screen.activity).getResultCode());
        String saved = BookDatabase.getInstance().getBookByPath(book.getPath()).readPosition;
        // The saved string is the key of the first element of the page showing.
        assertEquals(screen.activity.book.pageLayout.getPrevPosition().cursor.getElement(true).toKey(), saved);
        screen.controller.pause().stop().destroy();

        // A new screen on the same file opens at the same page.
        assertEquals(page, new ReadingScreen(book).pageText());
    }

    @Test
    public void readingPreferencesWrittenThroughTheSettersAreReadBackAfterRecreation() throws Exception {
        ReadingScreen screen = new ReadingScreen(txt(1, 10));
        // The same ReadSettings instance the activity uses; its setters are expected to store each
        // value.
        ReadSettings config = SettingManager.getInstance().getReadConfig();
        config.setVolumeKey(false);
        config.setBrightness(0.4f);
        config.setBookEffectMode(0);
        config.setScreenDirection(1);
        // recreate() builds a new activity, and loadSettings reads the preferences afresh instead
        // of the object in memory.
        screen.controller.recreate();
        ReadSettings read = ReadSettings.loadSettings();
        assertFalse(read.volumeKey);
        assertEquals(0.4f, read.brightness, 0.001f);
        assertEquals(0, read.bookEffectMode);
        // The recreated activity applies the stored direction 1 as landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.controller.get().getRequestedOrientation());
    }
}
