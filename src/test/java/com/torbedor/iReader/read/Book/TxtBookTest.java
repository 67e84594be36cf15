/*
 * Checks the whole text-book path on a generated three-chapter novel. It covers opening in GBK and
 * UTF-8, chapter detection, layout in a 20 by 200 box, page turns, jumps by fraction and by
 * chapter, and the reading position saved and read back. Each test writes the novel into a
 * temporary folder, opens it through Reader, and compares page lines and the recorded message
 * codes. setUp mounts external storage and loads AppContext before any book is opened.
 */
package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Core.Class.ChapterItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TxtBookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
    }

    /**
     * A preface line and a blank line come first, then three chapter headings, each followed by 12
     * paragraphs that start with two full-width spaces; every line ends in CRLF. In the 20-wide
     * box a paragraph lays out as two lines, the first ending at 长, and the leading spaces do not
     * appear in the line text.
     */
    static String novel() {
        StringBuilder text = new StringBuilder("这是一本小书的前言。\r\n\r\n");
        String[] titles = {"第一章 出发", "第二章 路上", "第三章 到达"};
        for (int c = 0; c < titles.length; c++) {
            text.append(titles[c]).append("\r\n");
            for (int p = 0; p < 12; p++)
                text.append("　　我们在").append(c + 1).append("章").append(p + 1).append("段，天气很好，一起走在长长的路上，说着话。\r\n");
        }
        return text.toString();
    }

    File write(String name, String text, String charset) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(charset));
        out.close();
        return file;
    }

    /**
     * The chapter titles of getBookmarks, in order; TxtRulesTest uses this too.
     */
    static List<String> titles(TextBook book) {
        List<String> titles = new java.util.ArrayList<String>();
        for (Object item : book.getBookmarks())
            titles.add(((ChapterItem) item).title);
        return titles;
    }

    @Test
    public void opensGbkAndUtf8BooksIntoChaptersAndPagesAndReopensAtTheSavedPlace() throws Exception {
        // Each pair is the charset the file is written with and the charset the book should
        // report; GBK bytes are reported as GB18030.
        String[][] cases = {{"GBK", "GB18030"}, {"UTF-8", "UTF-8"}};
        for (String[] c : cases) {
            File file = write("book-" + c[0] + ".txt", novel(), c[0]);
            Reader reader = new Reader(file.getPath(), 20, 200);
            // Opening alone produces exactly these two codes.
            assertEquals("[400, 401]", reader.messages.toString());
            assertEquals(c[1], reader.book.getBookInfo().charset);
            assertEquals("[第一章 出发, 第二章 路上, 第三章 到达]", titles(reader.book).toString());
            assertEquals("[这是一本小书的前言。]", reader.page().toString());

            // Here prev(1, 0) moves on through the book, from the preface page to the page that
            // opens chapter one.
            reader.book.prev(1, 0);
            assertEquals("[第一章 出发, 我们在1章1段，天气很好，一起走在长, 长的路上，说着话。]", reader.page().toString());
            // The first turn's code was never delivered, so this idle delivers both 302 codes at
            // once.
            reader.book.prev(1, 0);
            reader.idle();
            List<String> page = reader.page();
            assertEquals("[400, 401, 302, 302]", reader.messages.toString());
            assertEquals("[我们在1章2段，天气很好，一起走在长, 长的路上，说着话。, 我们在1章3段，天气很好，一起走在长]", page.toString());
            // onLayout with the same size stores the reading position in the book's row, as the
            // marking test shows by reading it back from the database.
            reader.book.onLayout(20, 200);
            reader.book.release();

            // A second Reader on the same file must show the very page that was left, so the saved
            // position is what it opens at.
            Reader again = new Reader(file.getPath(), 20, 200);
            assertEquals(page, again.page());
            again.book.release();
        }
    }

    @Test
    public void goesToAFractionAndToAChapterAndTurnsPagesWithEndMessagesAtTheEnds() throws Exception {
        Reader reader = new Reader(write("nav.txt", novel(), "UTF-8").getPath(), 20, 200);
        TextBook book = reader.book;

        // Going half way lands within 0.05 of 0.5 by the page's own index, on a page of chapter
        // two.
        assertTrue(book.gotoProgress(0.5f));
        float progress = book.pageLayout.getPrevPosition().getPageIndex(book.pageLayout, false);
        assertTrue(String.valueOf(progress), Math.abs(progress - 0.5f) < 0.05f);
        assertTrue(reader.pageText(), reader.pageText().contains("2章"));

        ChapterItem third = (ChapterItem) book.getBookmarks().get(2);
        // A chapter's meta locates its heading, which becomes the first line of the page.
        assertTrue(book.gotoLocation(third.meta));
        assertEquals("第三章 到达", reader.page().get(0));
        // next(2, 5) goes back to the previous page here and reports 303.
        book.next(2, 5);
        reader.idle();
        assertEquals(303, reader.last());
        // the page holding chapter 2's last line, as the forward fill cuts it
        assertEquals("[长长的路上，说着话。]", reader.page().toString());

        // From progress 0, a next(1, 0) reports 511. From progress 1, up to five prev(1, 0) turns
        // are tried until 510 is reported, and the page is then the last one of chapter three.
        assertTrue(book.gotoProgress(0f));
        book.next(1, 0);
        reader.idle();
        assertEquals(511, reader.last());
        assertTrue(book.gotoProgress(1f));
        for (int i = 0; i < 5 && reader.last() != 510; i++) {
            book.prev(1, 0);
            reader.idle();
        }
        assertEquals(510, reader.last());
        assertEquals(3, book.pageLayout.getPrevPosition().cursor.getElement(true).chapter);
        assertTrue(reader.pageText(), reader.pageText().endsWith("长长的路上，说着话。"));
        book.release();
    }

    @Test
    public void marksTheCurrentPageFindsTheMarkAgainAndSavesThePositionInTheBooksRow() throws Exception {
        File file = write("mark.txt", novel(), "UTF-8");
        Reader reader = new Reader(file.getPath(), 20, 200);
        TextBook book = reader.book;
        book.prev(1, 0);
        book.prev(1, 0);
        // isParsed is false until isOpened has been called and true afterwards; the two asserts
        // pin that order.
        assertFalse(book.isParsed());

        assertTrue(book.isOpened());
        assertTrue(book.isParsed());
        // The catalog then holds one record for the current page: its summary is the page's first
        // line and its position is the key of the element the page starts at. This is only the
        // third page, so its percent lies between 0 and 0.4.
        List marks = book.getCatalog();
        assertEquals(1, marks.size());
        BookRecord mark = (BookRecord) marks.get(0);
        assertEquals("我们在1章2段，天气很好，一起走在长", mark.summary);
        String key = book.pageLayout.getPrevPosition().cursor.getElement(true).toKey();
        assertEquals(key, mark.position);
        assertTrue(mark.percent > 0f && mark.percent < 0.4f);

        reader.idle();
        // onLayout writes the position to the book's database row with the same key and percent as
        // the record, and with type 1.
        book.onLayout(20, 200);
        BookInfo row = BookDatabase.getInstance().getBookByPath(file.getPath());
        assertEquals(key, row.readPosition);
        assertEquals(mark.percent, row.readPercent, 0.0001f);
        assertEquals(1, row.type);
        book.release();
    }
}
