/*
 * open must come first; it resets all state through close and sets homePage, charset and urlPrefix
 * for either mode. After open, findEntry and writeEntry serve book files from memory, while
 * resolveUrl writes every entry into the workspace once and then returns a file URL. loadCatalog
 * reads the .hhc entry found by open, so it requires hasCatalog to be true. fillCatalog builds the
 * contents when there is no .hhc.
 */
package com.torbedor.iReader.chm;

import org.apache.tika.exception.TikaException;
import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;
import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a book for the web view. A CHM file is opened with Tika's ChmExtractor ("loaded"): its
 * files are found by path and served from memory, its contents come from its .hhc file and its
 * home page is the first page the .hhc names (else the default topic of its #SYSTEM entry, else
 * its first HTML file). Any other file is a plain
 * HTML page whose files already lie on disk ("extracted"): it is found by its full path, and the
 * server serves it and what it links to from disk.
 * Paths in the book are written without a leading "/", e.g. "ch1/page2.html".
 */
public final class ChmParser {
    /**
     * Matches only a param whose double-quoted name comes before its value; the first match in the
     * .hhc gives the home page.
     */
    private static final Pattern LOCAL = Pattern.compile(
            "<param\\s+name\\s*=\\s*\"Local\"\\s+value\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private ChmExtractor extractor;
    private List<DirectoryListingEntry> entries;
    private DirectoryListingEntry catalog;
    private boolean loaded;
    private boolean extracted;
    private String homePage;
    private String charset;
    private String urlPrefix = "file://";

    public void open(String file, String workspace) throws IOException {
        // Clearing first means a failed open leaves the parser unloaded rather than still pointing
        // at the previous book.
        close();
        if (!file.toLowerCase().endsWith(".chm")) {
            homePage = toBookPath(file);
            charset = detectCharset(readHead(file));
            urlPrefix = "file:///";
            extracted = true;
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            extractor = new ChmExtractor(in);
        } catch (TikaException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
        entries = extractor.getChmDirList().getDirectoryListingEntryList();
        DirectoryListingEntry firstPage = null;
        DirectoryListingEntry system = null;
        // A single pass picks the first .hhc entry, the #SYSTEM entry and the first HTML entry,
        // comparing lower-cased names.
        for (DirectoryListingEntry e : entries) {
            String name = e.getName().toLowerCase();
            if (catalog == null && name.endsWith(".hhc"))
                catalog = e;
            if (name.equals("/#system"))
                system = e;
            if (firstPage == null && isPage(name))
                firstPage = e;
        }
        byte[] toc = catalog != null ? extract(catalog) : null;
        if (toc != null) {
            // ISO-8859-1 maps every byte to one char, so this ASCII pattern finds the Local path
            // whatever the book's real charset is.
            Matcher m = LOCAL.matcher(new String(toc, "ISO-8859-1"));
            if (m.find())
                homePage = toBookPath(m.group(1));
        }
        if (homePage == null && system != null)
            homePage = defaultTopic(file, system);
        if (homePage == null && firstPage != null)
            homePage = toBookPath(firstPage.getName());
        // The charset is guessed from the .hhc bytes, else from the first HTML page, else from an
        // empty array, which leaves the choice to detectCharset's fallback.
        charset = detectCharset(toc != null ? toc : firstPage != null ? extract(firstPage) : new byte[0]);
        urlPrefix = "file://" + workspace + file.hashCode() + "/";
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isExtracted() {
        return extracted;
    }

    public String getCharset() {
        return charset;
    }

    public boolean hasCatalog() {
        return catalog != null;
    }

    /** Writes the book's .hhc file to outFile. */
    public boolean loadCatalog(String outFile) {
        // Prints the trace and returns false when extraction or writing fails.
        try {
            writeFile(new File(outFile), extract(catalog));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The contents of a book without a .hhc file: one entry per HTML file, at the top level. */
    public void fillCatalog(ArrayList list) {
        // An extracted-mode or unopened parser has no entries, so its single page, if any, becomes
        // the only entry; for example, "sdcard/a.html" is titled "a.html".
        if (entries == null) {
            if (homePage != null)
                list.add(new ChmChapter(new File(homePage).getName(), homePage, 0));
            return;
        }
        for (DirectoryListingEntry e : entries) {
            // Titles are bare file names, all at level 0, in directory order.
            if (isPage(e.getName().toLowerCase()))
                list.add(new ChmChapter(new File(e.getName()).getName(), toBookPath(e.getName()), 0));
        }
    }

    public String getHomePage() {
        return homePage;
    }

    /**
     * A URL the web view loads without the local server: the file on disk. A CHM book is first
     * unpacked into its folder of the workspace.
     */
    public String resolveUrl(String path) {
        // Unpacks only on the first call for a loaded CHM; once extracted is true, later calls
        // just build the URL. If a write fails, the flag stays false and the next call tries
        // again.
        if (loaded && !extracted) {
            String root = urlPrefix.substring("file://".length());
            try {
                for (DirectoryListingEntry e : entries) {
                    // Only names that start with "/" are written, and names ending in "/", which
                    // are folders, are skipped.
                    if (e.getName().startsWith("/") && !e.getName().endsWith("/")) {
                        File out = new File(root + e.getName().substring(1));
                        // Any entry whose name would land outside the book's folder, for example
                        // through "..", is not written.
                        if (out.getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator))
                            writeFile(out, extract(e));
                    }
                }
                extracted = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return urlPrefix + path;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public int getUrlPrefixLength() {
        return urlPrefix.length();
    }

    /** The file of the book at path (query and fragment ignored, case ignored as CHM does); null if none. */
    public ChmEntry findEntry(String path) throws IOException {
        // Returns null when no CHM is loaded, so an extracted-mode book is never served from
        // memory.
        if (entries == null || path == null)
            return null;
        // Example: "ch1/p.html?x=1#top" is cut to "ch1/p.html" and looked up as "/ch1/p.html".
        // "a#b?c" is cut at the "#" because it comes first.
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0)
            end = q;
        int f = path.indexOf('#');
        if (f >= 0 && f < end)
            end = f;
        String name = "/" + toBookPath(path.substring(0, end));
        for (DirectoryListingEntry e : entries) {
            // Every match extracts the entry again; nothing is cached here.
            if (e.getName().equalsIgnoreCase(name))
                return new ChmEntry(extract(e));
        }
        return null;
    }

    public void writeEntry(OutputStream os, ChmEntry entry) throws IOException {
        os.write(entry.data);
    }

    /**
     * Drops only the book references and flags; charset and urlPrefix keep their last values until
     * the next open sets them.
     */
    public void close() {
        extractor = null;
        entries = null;
        catalog = null;
        loaded = false;
        extracted = false;
        homePage = null;
    }

    /** A path of the book as the catalog and the saved position write it: no "file.chm::" part, no leading "/". */
    static String toBookPath(String path) {
        if (path == null)
            return null;
        // Example: "book.chm::/ch1/p.html" becomes "ch1/p.html", and "//a.htm" becomes "a.htm".
        int pos = path.indexOf("::");
        if (pos >= 0)
            path = path.substring(pos + 2);
        while (path.startsWith("/"))
            path = path.substring(1);
        return path;
    }

    /**
     * The default topic of the book: record 2 of its #SYSTEM entry (after a version, records of
     * code, length and data), which lies uncompressed in the file; Tika extracts no "/#" entry.
     */
    private String defaultTopic(String file, DirectoryListingEntry system) throws IOException {
        // The bytes are read straight from the file at the directory's data offset plus the
        // entry's offset, without going through the extractor.
        byte[] data = new byte[system.getLength()];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(extractor.getChmDirList().getDataOffset() + system.getOffset());
            in.readFully(data);
        } finally {
            in.close();
        }
        ByteBuffer records = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 4-byte version; an entry shorter than that leaves nothing to read.
        records.position(Math.min(4, data.length));
        while (records.remaining() >= 4) {
            // Each record is a 2-byte code, a 2-byte length, then that many bytes. The length is
            // clipped to what remains, so reads stay inside the data.
            int code = records.getShort() & 0xffff;
            int length = Math.min(records.getShort() & 0xffff, records.remaining());
            // The record text is cut at its first NUL. An empty topic is passed over and the
            // search goes on.
            String topic = new String(data, records.position(), length, "ISO-8859-1").split("\0", 2)[0];
            if (code == 2 && topic.length() > 0)
                return toBookPath(topic);
            records.position(records.position() + length);
        }
        return null;
    }

    /**
     * Expects a name that is already lower-cased; ".HTM" would not match.
     */
    private static boolean isPage(String name) {
        return name.endsWith(".htm") || name.endsWith(".html");
    }

    /**
     * Wraps TikaException in IOException, as open does, so callers handle one exception type.
     */
    private byte[] extract(DirectoryListingEntry e) throws IOException {
        try {
            return extractor.extractChmEntry(e);
        } catch (TikaException ex) {
            throw new IOException(ex);
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        // Parent folders are created first, so file must have a parent path.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] readHead(String file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[65536];
            // Only the first read is used, up to 64 KB, which may be less than the file holds. An
            // empty file gives an empty array, because read returns -1.
            int n = Math.max(in.read(buffer), 0);
            byte[] head = new byte[n];
            System.arraycopy(buffer, 0, head, 0, n);
            return head;
        } finally {
            in.close();
        }
    }

    /** As the app detects a text file's charset: what juniversalchardet finds, else GBK. */
    private static String detectCharset(byte[] data) {
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(data, 0, data.length);
        detector.dataEnd();
        String found = detector.getDetectedCharset();
        // A detected name that the JVM cannot use also falls back to GBK.
        if (found != null && java.nio.charset.Charset.isSupported(found))
            return found;
        return "GBK";
    }
}
