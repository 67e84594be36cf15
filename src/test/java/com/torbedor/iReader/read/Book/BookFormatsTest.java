/*
 * These tests build UMD and EPUB books byte by byte in a temporary folder and open them through
 * Reader. They check the message codes it reports, the chapter titles from getBookmarks and the
 * lines of the current page. Every Reader run here starts with 400. Successful opens expect 401,
 * broken files 402, and a UMD book that is not text 403. The EBK2 and EBK3 cases check that
 * loading fails and its thread ends. The last test builds an EBK3 file with FileEbk3.append and
 * reads a chapter back through Ebk3CacheProvider.
 */
package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.cache.Ebk3CacheProvider;
import com.torbedor.iReader.read.Core.file.BookFile;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BookFormatsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.load();
    }

    /**
     * Each bookmark is cast to ChapterItem, so any other item type throws ClassCastException.
     */
    static List<String> titles(TextBook book) {
        List<String> titles = new ArrayList<String>();
        for (Object item : book.getBookmarks())
            titles.add(((ChapterItem) item).title);
        return titles;
    }

    /**
     * Writes the bytes to a new file in the temporary folder, replacing any file of that name.
     */
    File write(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    // ---- UMD: '#' type(LE16) flag length payload, '$' id(LE32) length(LE32) data ----

    static void tag(ByteArrayOutputStream out, int type, byte[] payload) {
        // The single length byte counts the five header bytes as well, so a four-byte payload
        // gives 9. A payload over 250 bytes would not fit in that byte.
        out.write('#');
        out.write(type & 0xff);
        out.write(type >> 8);
        out.write(0);
        out.write(payload.length + 5);
        out.write(payload, 0, payload.length);
    }

    static byte[] le(int value) {
        // Little-endian: 0x100 becomes {0, 1, 0, 0}.
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static void block(ByteArrayOutputStream out, int id, byte[] data) {
        out.write('$');
        out.write(le(id), 0, 4);
        // The length counts the nine header bytes ('$', id, length) plus the data.
        out.write(le(data.length + 9), 0, 4);
        out.write(data, 0, data.length);
    }

    /**
     * Chapter texts are joined as UTF-16LE, and offsets records each chapter's starting byte. For
     * the two-chapter book below, the first text has 21 characters, so the offsets are 0 and 42.
     * Each title is stored after a one-byte length, which is 6 for a three-character title.
     */
    public static byte[] umd(int bookType, String[] titles, String[] texts) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        ByteArrayOutputStream titleBlock = new ByteArrayOutputStream();
        for (int i = 0; i < texts.length; i++) {
            offsets.write(le(text.size()));
            text.write(texts[i].getBytes("UTF-16LE"));
            byte[] title = titles[i].getBytes("UTF-16LE");
            titleBlock.write(title.length);
            titleBlock.write(title);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(text.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        // All text is deflated into one section in a single call, so it must compress into 65536
        // bytes. copyOf trims the buffer to the bytes produced.
        byte[] section = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE});
        tag(out, 1, new byte[] {(byte) bookType, 0, 0});
        tag(out, 11, le(text.size()));
        // Only type 1 gets the offset, title and text blocks. Tags 131 and 132 carry the ids of
        // the blocks that follow them.
        if (bookType == 1) {
            tag(out, 131, le(0x100));
            block(out, 0x100, offsets.toByteArray());
            tag(out, 132, le(0x200));
            block(out, 0x200, titleBlock.toByteArray());
            block(out, 0x300, section);
        }
        // The closing tag is written for every book type.
        tag(out, 12, le(0));
        return out.toByteArray();
    }

    @Test
    public void opensAUmdBookIntoItsChaptersAndText() throws Exception {
        File file = write("book.umd", umd(1, new String[] {"第一回", "第二回"}, new String[] {
                "第一回\u2029月光照在河面上。\u2029远处有人唱歌。\u2029",
                "第二回\u2029天亮了。\u2029"}));
        Reader reader = new Reader(file.getPath(), 20, 200);
        assertEquals("[400, 401]", reader.messages.toString());
        assertEquals("UTF-16LE", reader.book.getBookInfo().charset);
        assertEquals("[第一回, 第二回]", titles(reader.book).toString());
        // Pages split at the U+2029 separators in the text, so chapter one yields three lines.
        assertEquals("[第一回, 月光照在河面上。, 远处有人唱歌。]", reader.page().toString());
        reader.book.prev(1, 0);
        assertEquals("[第二回, 天亮了。]", reader.page().toString());
        reader.book.release();
    }

    @Test
    public void opensAUmdBookWhoseTextEndsOnASectionBoundary() throws Exception {
        StringBuilder text = new StringBuilder("第一回\u2029");
        // Starting from four characters, the loop stops at exactly 16384 characters, which is
        // 32768 UTF-16LE bytes.
        while (text.length() < 16384) // 32768 bytes: one whole section
            text.append('月');
        Reader reader = new Reader(write("full.umd", umd(1, new String[] {"第一回"}, new String[] {text.toString()})).getPath(), 20, 200);
        assertEquals("[400, 401]", reader.messages.toString());
        assertEquals("[第一回]", titles(reader.book).toString());
        reader.book.release();
    }

    @Test
    public void aUmdBookThatIsNoTextBookIsUnsupportedAndABrokenOneFails() throws Exception {
        // Type 2 with no chapters writes only tags 1, 11 with a zero length, and 12.
        Reader pictures = new Reader(write("comic.umd", umd(2, new String[0], new String[0])).getPath(), 20, 200);
        assertEquals("[400, 403]", pictures.messages.toString());
        // Plain text that lacks the UMD header bytes gives 402 rather than 403.
        Reader broken = new Reader(write("broken.umd", "not a umd book".getBytes("UTF-8")).getPath(), 20, 200);
        assertEquals("[400, 402]", broken.messages.toString());
    }

    // ---- EPUB ----

    static final byte[] COVER = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * The same book with nothing added to chapter one.
     */
    public static byte[] epub(boolean withContainer) throws Exception {
        return epub(withContainer, "");
    }

    /** The book above, with more text at the end of its first chapter. */
    static byte[] epub(boolean withContainer, String more) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The manifest lists c2 before c1 while the spine lists c1 first, so the expected order
        // comes from the spine. The second TOC link carries a #start fragment. Chapter one mixes
        // entities, nested tags, newlines and runs of spaces.
        String[][] entries = {
            {"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata><meta name=\"cover\" content=\"img\"/></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"img\" href=\"images/cover.png\" media-type=\"image/png\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
            {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                + "<navPoint id=\"a\"><navLabel><text>One</text></navLabel><content src=\"text/one.xhtml\"/></navPoint>"
                + "<navPoint id=\"b\"><navLabel><text>Two</text></navLabel><content src=\"text/two.xhtml#start\"/></navPoint></navMap></ncx>"},
            {"OEBPS/text/two.xhtml", "<html><head><title>2</title></head><body><p>The end.</p></body></html>"},
            {"OEBPS/text/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>x</title><style>p{}</style></head>\n<body>\n<h1>Chapter One</h1>\n"
                + "<p>Fish &amp; <b>chips</b>\n   at    sea.</p><div><p>Next&#33;</p></div>" + more + "</body></html>"},
        };
        for (String[] entry : entries) {
            // Without the container only META-INF/container.xml is dropped, and every other entry
            // stays.
            if (!withContainer && entry[0].startsWith("META-INF"))
                continue;
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
        }
        // The cover is stored as raw bytes under the href of item img, which the metadata names as
        // the cover.
        zip.putNextEntry(new ZipEntry("OEBPS/images/cover.png"));
        zip.write(COVER);
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void opensAnEpubBookInSpineOrderWithItsTextAndCover() throws Exception {
        Reader reader = new Reader(write("book.epub", epub(true)).getPath(), 40, 200);
        assertEquals("[400, 401]", reader.messages.toString());
        assertEquals("[One, Two]", titles(reader.book).toString());
        // Entities are decoded, whitespace runs collapse to one space, and head content does not
        // appear.
        assertEquals("[Chapter One, Fish & chips at sea., Next!]", reader.page().toString());
        reader.book.prev(1, 0);
        assertEquals("[The end.]", reader.page().toString());
        String cover = reader.book.getBookInfo().coverPath;
        // The extracted cover must match COVER byte for byte.
        assertArrayEquals(COVER, Files.readAllBytes(new File(cover).toPath()));
        reader.book.release();
    }

    @Test
    public void findsTheChaptersAfterAnEpubChapterOfManyParagraphs() throws Exception {
        StringBuilder more = new StringBuilder();
        // A thousand extra paragraphs go at the end of chapter one, before the second chapter.
        for (int i = 0; i < 1000; i++)
            more.append("<p>More.</p>");
        Reader reader = new Reader(write("long.epub", epub(true, more.toString())).getPath(), 40, 200);
        assertEquals("[400, 401]", reader.messages.toString());
        assertEquals("[One, Two]", titles(reader.book).toString());
        // Jumping to the second bookmark's meta must succeed and land on chapter two's text.
        assertTrue(reader.book.gotoLocation(((ChapterItem) reader.book.getBookmarks().get(1)).meta));
        assertEquals("[The end.]", reader.page().toString());
        reader.book.release();
    }

    @Test
    public void anEpubWithoutContainerFails() throws Exception {
        Reader reader = new Reader(write("bad.epub", epub(false)).getPath(), 40, 200);
        assertEquals("[400, 402]", reader.messages.toString());
    }

    @Test
    public void ebk2AndEbk3BooksFailToOpenCleanly() throws Exception {
        Reader ebk2 = new Reader(write("book.ebk2", "EBK2 data".getBytes("UTF-8")).getPath(), 20, 200);
        assertEquals("[400, 402]", ebk2.messages.toString());
        // A failed open must also leave its load thread finished.
        assertTrue(!ebk2.book.loadThread.isAlive());
        // the EBK3 reader opens the book through the stand-in native reader, which reads no EBK3 file
        Reader ebk3 = new Reader(write("book.ebk3", "EBK3 data".getBytes("UTF-8")).getPath(), 20, 200);
        // The .ebk3 extension selects Ebk3BookReader.
        assertTrue(ebk3.book instanceof Ebk3BookReader);
        assertEquals("[400, 402]", ebk3.messages.toString());
        assertTrue(!ebk3.book.loadThread.isAlive());
    }

    @Test
    public void anEbk3ChapterReadFromItsPlaceInTheCacheIsLoadedWhenAnotherFollowsIt() throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write("EBK3 stand-in\n".getBytes("US-ASCII"));
        head.write(new byte[] {0, 0, 0, 42, 1});
        String book = write("serial.ebk3", head.toByteArray()).getPath();
        // Two chapter files named 0 and 1, each holding a title line and one text line, are
        // appended to the book.
        FileEbk3.append(book, write("0", "第一章\n开头\n".getBytes("UTF-8")).getPath(), null, 42);
        FileEbk3.append(book, write("1", "第二章\n后来\n".getBytes("UTF-8")).getPath(), null, 42);
        FileEbk3 ebk3 = new FileEbk3(book);
        // The provider takes the book file, the FileEbk3 reader and the value from ebk3.f().
        Ebk3CacheProvider index = new Ebk3CacheProvider(BookFile.fromPath(book), ebk3, ebk3.f());
        index.load();
        // the first chapter's header follows the cache's leading int
        index.refreshChapters(4);
        // After refreshChapters(4), chapter 0 is loaded and yields two lines, as many as were
        // written for it.
        assertFalse(index.needsLoading(0));
        assertEquals(2, index.getLines(0).size());
    }
}
