/*
 * Pins three rules of opening plain text: how the charset is chosen, which lines count as chapter
 * headings, and how an old byte-offset position and an existing cache file are handled. Files are
 * written as raw bytes into a temporary folder and opened through Reader in a 200 by 200 box, wide
 * enough that short sentences stay on one line.
 */
package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.BookDatabase;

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

@RunWith(RobolectricTestRunner.class)
public class TxtRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
    }

    File write(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void charsetIsTakenFromTheByteOrderMarkOrTheText() throws Exception {
        String text = "春天来了，河边的柳树发芽了，孩子们在草地上放风筝，老人们坐在门口晒太阳。";
        // GBK bytes are detected as GB18030 and plain UTF-8 as UTF-8, while a UTF-16LE byte order
        // mark decides the charset whatever the content.
        assertEquals("GB18030", Common.detectCharset(write("a.txt", text.getBytes("GBK")).getPath()));
        assertEquals("UTF-8", Common.detectCharset(write("b.txt", text.getBytes("UTF-8")).getPath()));
        // The byte order mark is part of the string, so getBytes encodes it first.
        byte[] utf16 = ("\uFEFF" + text).getBytes("UTF-16LE");
        File file = write("c.txt", utf16);
        assertEquals("UTF-16LE", Common.detectCharset(file.getPath()));
        // the whole open path decodes it, the mark being no text
        Reader reader = new Reader(file.getPath(), 200, 200);
        assertEquals("[" + text + "]", reader.page().toString());
    }

    @Test
    public void chaptersStartAtShortHeadingLinesOnly() throws Exception {
        String plain = "No heading here.\nJust two lines.\n";
        Reader untitled = new Reader(write("plain.txt", plain.getBytes("UTF-8")).getPath(), 200, 200);
        // With no heading line the book has no chapters, yet its text still lays out line by line.
        assertEquals(0, untitled.book.getBookmarks().size());
        assertEquals("[No heading here., Just two lines.]", untitled.page().toString());

        // Only short lines count as headings. The long line that begins with a chapter word stays
        // body text, while the padded 第三章 line becomes the title 第三章 结束 with its outer spaces
        // trimmed.
        String text = "Chapter 1\nIt began.\n第二章是这样开始的一个很长很长的句子，它说了很多很多的话，所以它不是标题，而是正文的一段。\n"
                + "  第三章 结束  \nThe end.\n";
        Reader reader = new Reader(write("heads.txt", text.getBytes("UTF-8")).getPath(), 200, 200);
        assertEquals("[Chapter 1, 第三章 结束]", TxtBookTest.titles(reader.book).toString());
        assertEquals(3, reader.page().size());
        reader.book.prev(1, 0);
        assertEquals("[第三章 结束, The end.]", reader.page().toString());
    }

    @Test
    public void anOldByteOffsetPositionOpensAtItsChapterAndAnExistingCacheIsReused() throws Exception {
        String text = "Chapter 1\nAlpha.\nChapter 2\nBeta.\n";
        File file = write("old.txt", text.getBytes("UTF-8"));
        BookInfo row = new BookInfo(file.getPath());
        row.type = 1;
        // The old position form is a byte offset after the prefix. The text is ASCII, so indexOf
        // gives the byte offset, 17, where Chapter 2 starts, and the book opens on that chapter's
        // page.
        row.readPosition = "/TXT_byte_" + text.indexOf("Chapter 2");
        BookDatabase.getInstance().insertBook(row);

        Reader reader = new Reader(file.getPath(), 200, 200);
        assertEquals("[Chapter 2, Beta.]", reader.page().toString());

        // The cache file sits at the book's cache path plus .cache. Its modification time is moved
        // back 60 seconds; when opening again leaves that time unchanged, the cache was read and
        // not written anew.
        File cache = new File(com.torbedor.iReader.app.AppPaths.getCachePath(file.getPath()) + ".cache");
        long written = cache.lastModified();
        assertTrue(cache.setLastModified(written - 60000));
        new Reader(file.getPath(), 200, 200);
        assertEquals(written - 60000, cache.lastModified());
    }
}
