/*
 * Instances hold one lazily opened file that d, read and a() share, while the static helpers open
 * and close their own handle per call. chapters walks the book after its 5-byte header by reading
 * each length and seeking past the text. writeChapter makes one record per non-blank line, with
 * offset textStart plus two bytes per character. add appends only chapter numbers not yet held,
 * taking the number from the chapter file's name. It appends that chapter's records to an existing
 * cache and returns the cache's prior length as the header's offset.
 */
package com.torbedor.iReader.JNI;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Book.Ebk3_Property;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Stands in for the native reader and writer of EBK3 books. The maker's own closed format is not
 * rebuilt or read here; EBK3 books are only made by the stand-in server and by the app's own
 * downloads, so this reads and writes them in a plain layout of its own (numbers big-endian, as
 * DataOutputStream writes them):
 * <pre>
 *   the mark "EBK3 stand-in\n" (ASCII)
 *   i32  the store's book id (writeBookId stamps it)
 *   u8   1 for an online serial (its chapters come one by one), 0 for a whole book
 *   then each chapter, in the order it was added:
 *   i32  its number (0-based)
 *   i32  length, and the bytes of its title (UTF-8)
 *   i32  length, and the bytes of its text (UTF-16LE); each line is a paragraph
 * </pre>
 * A downloaded chapter file is plain UTF-8 text as the server serves it, its first line the
 * title; its number is the file's name (AppPaths.getChapterPath). append adds one to the book,
 * and to the book's cache when there is one. The cache (a(cachePath), read by
 * Ebk3CacheProvider) holds a chapter header for each chapter and a paragraph record for each
 * line that is not blank, whose offset is the byte of the line's text in the book file;
 * Ebk3ChapterLoader reads the text there through read.
 */
public class FileEbk3 {
    private static final byte[] MARK = "EBK3 stand-in\n".getBytes(StandardCharsets.US_ASCII);

    /** One chapter of the book file: its number, title, and where its text is. */
    private static final class Chapter {
        int number;
        String title;
        long textStart;
        int textBytes;
    }

    private final String path;
    private RandomAccessFile file;

    /** A reader of the book file at path. */
    public FileEbk3(String path) {
        this.path = path;
    }

    /** The book file, checked to be one, positioned after its mark. */
    private static RandomAccessFile openBook(String path, String mode) throws IOException {
        RandomAccessFile book = new RandomAccessFile(path, mode);
        byte[] mark = new byte[MARK.length];
        if (book.read(mark) != mark.length || !Arrays.equals(mark, MARK)) {
            book.close();
            throw new IOException("not a book: " + path);
        }
        return book;
    }

    private static List<Chapter> chapters(String path) throws IOException {
        List<Chapter> chapters = new ArrayList<Chapter>();
        RandomAccessFile book = openBook(path, "r");
        try {
            book.skipBytes(5);
            while (book.getFilePointer() < book.length()) {
                Chapter chapter = new Chapter();
                chapter.number = book.readInt();
                byte[] title = new byte[book.readInt()];
                book.readFully(title);
                chapter.title = new String(title, StandardCharsets.UTF_8);
                chapter.textBytes = book.readInt();
                chapter.textStart = book.getFilePointer();
                book.seek(chapter.textStart + chapter.textBytes);
                chapters.add(chapter);
            }
        } finally {
            book.close();
        }
        return chapters;
    }

    /** Opens the book: false when the file is not one. */
    public boolean d() {
        try {
            file = openBook(path, "r");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The book's properties: the store's book id and whether it is an online serial. */
    public Ebk3_Property f() {
        try {
            RandomAccessFile book = openBook(path, "r");
            try {
                return new Ebk3_Property(book.readInt(), book.read() == 1);
            } finally {
                book.close();
            }
        } catch (IOException e) {
            return new Ebk3_Property(0, false);
        }
    }

    /** The numbers of the chapters held in the book file. */
    public int[] e() {
        try {
            List<Chapter> chapters = chapters(path);
            int[] numbers = new int[chapters.size()];
            for (int i = 0; i < numbers.length; i++)
                numbers[i] = chapters.get(i).number;
            return numbers;
        } catch (IOException e) {
            return new int[0];
        }
    }

    /** Closes the book. */
    public synchronized void a() {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }

    /** length bytes of the book file from offset (the text of a paragraph record). */
    public synchronized byte[] read(long offset, int length) {
        try {
            if (file == null)
                file = new RandomAccessFile(path, "r");
            byte[] bytes = new byte[(int) Math.max(0, Math.min(length, file.length() - offset))];
            file.seek(offset);
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /** Writes the book's cache to cachePath + ".cache": its chapters in number order. */
    public void a(String cachePath) {
        File cache = new File(cachePath + ".cache");
        try {
            TreeMap<Integer, Chapter> sorted = new TreeMap<Integer, Chapter>();
            for (Chapter chapter : chapters(path))
                sorted.put(chapter.number, chapter);
            cache.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(cache));
            try {
                out.writeInt(1);
                for (Chapter chapter : sorted.values())
                    writeChapter(out, chapter, new String(read(chapter.textStart, chapter.textBytes), StandardCharsets.UTF_16LE));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            cache.delete();
        }
    }

    /** The chapter header (tag 9) and a paragraph record (tag 0) for each line that is not blank. */
    private static void writeChapter(DataOutputStream out, Chapter chapter, String text) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream records = new DataOutputStream(body);
        int length = 0;
        for (int pos = 0; pos < text.length();) {
            int end = text.indexOf('\n', pos);
            end = end < 0 ? text.length() : end;
            int first = pos;
            while (first < end && TxtParser.isBlank(text.charAt(first)))
                first++;
            int last = end;
            while (last > first && TxtParser.isBlank(text.charAt(last - 1)))
                last--;
            if (last > first) {
                records.write(0);
                records.writeBoolean(true);
                records.writeLong(chapter.textStart + 2L * first);
                records.writeInt(last - first);
                length += last - first;
            }
            pos = end + 1;
        }
        TxtParser.writeChapter(out, chapter.number, chapter.textStart, chapter.title, StandardCharsets.UTF_8, body, length);
    }

    /**
     * Adds the chapter file to the book file, and to the book's cache when it has one. Returns
     * the cache offset of the chapter's header, 0 when the book has no cache or holds the chapter
     * already.
     */
    private static int add(String bookPath, String chapterPath) throws IOException {
        Chapter chapter = new Chapter();
        chapter.number = Integer.parseInt(new File(chapterPath).getName());
        for (Chapter held : chapters(bookPath))
            if (held.number == chapter.number)
                return 0;
        String text = new String(Files.readAllBytes(new File(chapterPath).toPath()), StandardCharsets.UTF_8);
        chapter.title = text.trim().split("\n", 2)[0].trim();
        byte[] title = chapter.title.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
        RandomAccessFile book = openBook(bookPath, "rw");
        try {
            book.seek(book.length());
            book.writeInt(chapter.number);
            book.writeInt(title.length);
            book.write(title);
            book.writeInt(bytes.length);
            chapter.textStart = book.getFilePointer();
            book.write(bytes);
        } finally {
            book.close();
        }
        File cache = new File(AppPaths.getCachePath(bookPath) + ".cache");
        if (!cache.exists())
            return 0;
        int offset = (int) cache.length();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(cache, true));
        try {
            writeChapter(out, chapter, text);
        } finally {
            out.close();
        }
        return offset;
    }

    /** Adds a downloaded chapter file to the open book and its cache: the cache offset of its header, -1 on failure. */
    public int a(String chapterPath, String auxPath, int bookId) {
        try {
            int offset = add(path, chapterPath);
            return offset > 0 ? offset : -1;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Adds the chapter file to the book (aux: the book's temporary file): 0, or -1 on failure. */
    public static int append(String bookPath, String chapterPath, String auxPath, int bookId) {
        try {
            add(bookPath, chapterPath);
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Writes the store's book id into the book file: 0, or -1 when it is not a book. */
    public static int writeBookId(String bookPath, int bookId) {
        try {
            RandomAccessFile book = openBook(bookPath, "rw");
            try {
                book.writeInt(bookId);
            } finally {
                book.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
