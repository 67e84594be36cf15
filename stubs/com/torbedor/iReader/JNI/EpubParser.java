/*
 * Book opens the zip once per call and lists its entries in zip order, and those positions are the
 * entry numbers written to the cache; it also indexes the OPF's manifest items by id. parse walks
 * the spine, reads each page as UTF-8 and turns it into Records with paragraphs, resolving picture
 * sources against the page's folder. writeChapter puts the Records behind a tag-9 header whose
 * size field is the body length plus 8. paragraphs and readText must fold blanks and decode
 * entities identically, since a record keeps only a start character and a decoded length. Spine
 * items missing from the manifest or zip are skipped, leaving gaps in chapter numbers.
 */
package com.torbedor.iReader.JNI;

import com.torbedor.iReader.read.Core.file.BookFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Java replacement of the native EPUB parser, written with java.util.zip and the platform's XML
 * parser. parse(epub, cache) writes the EPUB book cache that EpubCacheReader reads:
 * META-INF/container.xml names the OPF, whose spine gives the chapters in order (titles from the
 * NCX table of contents, else the page's title). Each chapter (id = spine number) lists its
 * paragraphs as records: offset (zip entry number << 32) + the character of the page where the
 * paragraph's text starts, length its characters once tags are skipped, entities decoded and
 * blanks folded (readText reads them back). A note reference (an a element of epub:type noteref)
 * is a text-run record of its own with its href as the run's link (StyleFlags.STYLE_NAME), the text
 * around it runs that go on in the paragraph's line; a footnote (an aside of epub:type footnote) is
 * not page text but a block record with its text (BlockFlags.SOURCE) and "#" + its id as its link
 * (BlockFlags.TITLE). A picture (an img element) is a picture record on a line of its own, its offset
 * the number of its zip entry (the block FileZip reads for it); it takes one place in the chapter's
 * text. parse(BookFile) extracts the cover picture.
 */
public final class EpubParser {
    private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList(
            "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "br", "tr", "td", "th", "blockquote",
            "section", "article", "dt", "dd", "pre", "hr", "table", "ul", "ol", "body", "header",
            "footer", "aside", "figure", "figcaption", "nav"));
    private static final Set<String> SKIPPED = new HashSet<String>(Arrays.asList("script", "style", "head"));

    private EpubParser() {
    }

    /** The parts of an opened EPUB: the zip, its entries in order, the OPF and its folder. */
    private static final class Book {
        ZipFile zip;
        List<? extends ZipEntry> entries;
        Document opf;
        String base;
        Map<String, Element> items = new HashMap<String, Element>();

        Book(String path) throws Exception {
            zip = new ZipFile(path);
            entries = Collections.list(zip.entries());
            Document container = xml(read("META-INF/container.xml"));
            String opfPath = ((Element) container.getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
            opf = xml(read(opfPath));
            base = opfPath.lastIndexOf('/') < 0 ? "" : opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
            NodeList list = opf.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < list.getLength(); i++) {
                Element item = (Element) list.item(i);
                items.put(item.getAttribute("id"), item);
            }
        }

        int indexOf(String name) {
            for (int i = 0; i < entries.size(); i++)
                if (entries.get(i).getName().equals(name))
                    return i;
            return -1;
        }

        String read(String name) throws IOException {
            int index = indexOf(name);
            if (index < 0)
                throw new IOException("no entry " + name);
            return new String(bytes(index), "UTF-8");
        }

        byte[] bytes(int index) throws IOException {
            InputStream in = zip.getInputStream(entries.get(index));
            try {
                return FileZip.readAll(in);
            } finally {
                in.close();
            }
        }

        String path(Element item) {
            return resolve(base, item.getAttribute("href"));
        }

        void close() {
            try {
                zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static Document xml(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        int start = text.indexOf('<');
        return builder.parse(new InputSource(new StringReader(start > 0 ? text.substring(start) : text)));
    }

    /** A path relative to a folder ("a/b/") with "../" and "#fragment" resolved away. */
    static String resolve(String base, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0)
            href = href.substring(0, hash);
        href = href.replace("%20", " ");
        ArrayList<String> parts = new ArrayList<String>(Arrays.asList((base + href).split("/")));
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).equals("..") && i > 0) {
                parts.remove(i);
                parts.remove(i - 1);
                i -= 2;
            } else if (parts.get(i).equals(".") || parts.get(i).isEmpty()) {
                parts.remove(i--);
            }
        }
        StringBuilder out = new StringBuilder();
        for (String part : parts)
            out.append(out.length() > 0 ? "/" : "").append(part);
        return out.toString();
    }

    /** Titles of the NCX table of contents, by page path (first entry of a page wins). */
    private static Map<String, String> tocTitles(Book book) {
        Map<String, String> titles = new HashMap<String, String>();
        try {
            Element spine = (Element) book.opf.getElementsByTagNameNS("*", "spine").item(0);
            Element ncx = book.items.get(spine.getAttribute("toc"));
            if (ncx == null)
                return titles;
            String ncxPath = book.path(ncx);
            String ncxBase = ncxPath.lastIndexOf('/') < 0 ? "" : ncxPath.substring(0, ncxPath.lastIndexOf('/') + 1);
            NodeList points = xml(book.read(ncxPath)).getElementsByTagNameNS("*", "navPoint");
            for (int i = 0; i < points.getLength(); i++) {
                Element point = (Element) points.item(i);
                Element label = (Element) point.getElementsByTagNameNS("*", "text").item(0);
                Element content = (Element) point.getElementsByTagNameNS("*", "content").item(0);
                if (label == null || content == null)
                    continue;
                String page = resolve(ncxBase, content.getAttribute("src"));
                if (!titles.containsKey(page))
                    titles.put(page, label.getTextContent().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return titles;
    }

    /** Writes cachePath + ".cache"; 0 on success, -1 on failure. */
    public static int parse(String epubPath, String cachePath) {
        File cache = new File(cachePath + ".cache");
        Book book = null;
        try {
            book = new Book(epubPath);
            Map<String, String> titles = tocTitles(book);
            cache.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cache)));
            try {
                out.writeInt(1);
                NodeList refs = book.opf.getElementsByTagNameNS("*", "itemref");
                for (int chapter = 0; chapter < refs.getLength(); chapter++) {
                    Element item = book.items.get(((Element) refs.item(chapter)).getAttribute("idref"));
                    if (item == null)
                        continue;
                    String path = book.path(item);
                    int entry = book.indexOf(path);
                    if (entry < 0)
                        continue;
                    String page = new String(book.bytes(entry), "UTF-8");
                    String title = titles.containsKey(path) ? titles.get(path) : pageTitle(page);
                    List<Record> records = paragraphs(page);
                    for (Record record : records)
                        if (record.src != null)
                            record.start = book.indexOf(resolve(path.substring(0, path.lastIndexOf('/') + 1), record.src));
                    writeChapter(out, chapter, entry, title, records);
                }
            } finally {
                out.close();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            cache.delete();
            return -1;
        } finally {
            if (book != null)
                book.close();
        }
    }

    private static String pageTitle(String page) {
        int start = page.indexOf("<title");
        int end = page.indexOf("</title");
        if (start < 0 || end < 0)
            return "";
        start = page.indexOf('>', start) + 1;
        return start <= 0 || start > end ? "" : readText(page, start, end - start).trim();
    }

    private static void writeChapter(DataOutputStream out, int chapter, int entry, String title,
                                     List<Record> records) throws IOException {
        byte[] titleBytes = title.getBytes("UTF-8");
        int textLength = 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        for (Record record : records) {
            long offset = ((long) entry << 32) + record.start;
            if (record.src != null) {
                // a picture found in the zip, not inline
                if (record.start < 0)
                    continue;
                body.write(1);
                body.writeBoolean(false);
                body.writeLong(record.start);
                textLength++;
                continue;
            }
            if (record.text != null) {
                body.write(3);
                body.writeShort(com.torbedor.iReader.read.Core.cache.BlockFlags.SOURCE
                        | com.torbedor.iReader.read.Core.cache.BlockFlags.TITLE);
                body.writeLong(offset);
                writeString(body, record.text);
                writeString(body, record.link);
                continue;
            }
            textLength += record.length;
            if (record.newLine) {
                body.write(0);
                body.writeBoolean(true);
                body.writeLong(offset);
                body.writeInt(record.length);
            } else {
                body.write(2);
                body.writeShort(record.link == null ? 0 : com.torbedor.iReader.read.Core.cache.StyleFlags.STYLE_NAME);
                body.writeLong(offset);
                body.writeInt(record.length);
                if (record.link != null)
                    writeString(body, record.link);
            }
        }
        out.write(9);
        out.writeInt(chapter);
        out.writeLong(entry);
        out.writeInt(chapter);
        out.writeInt(titleBytes.length);
        out.write(titleBytes);
        out.write(0);
        out.writeInt(8 + body.size());
        out.writeInt(textLength);
        bytes.writeTo(out);
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /** An attribute of the tag page[i, end) (any namespace prefix), null when it has none. */
    private static String attribute(String page, int i, int end, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[\\s:]" + name + "\\s*=\\s*([\"'])(.*?)\\1")
                .matcher(page.substring(i, end));
        return m.find() ? m.group(2) : null;
    }

    private static boolean isBlank(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    /** The decoded text of the entity at i ("&amp;" …), or "&" when it is none. */
    private static String entity(String page, int i) {
        int end = page.indexOf(';', i);
        if (end < 0 || end - i > 10)
            return "&";
        String name = page.substring(i + 1, end);
        try {
            if (name.startsWith("#x") || name.startsWith("#X"))
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            if (name.startsWith("#"))
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
        } catch (IllegalArgumentException e) {
            return "&";
        }
        if (name.equals("amp")) return "&";
        if (name.equals("lt")) return "<";
        if (name.equals("gt")) return ">";
        if (name.equals("quot")) return "\"";
        if (name.equals("apos")) return "'";
        if (name.equals("nbsp")) return "\u00A0";
        return "&";
    }

    private static int entityEnd(String page, int i, String decoded) {
        return decoded.equals("&") && !page.startsWith("&amp;", i) ? i + 1 : page.indexOf(';', i) + 1;
    }

    /** Where the tag (or comment) at i ends, -1 when it does not. */
    private static int tagEnd(String page, int i) {
        if (page.startsWith("<!--", i)) {
            int end = page.indexOf("-->", i);
            return end < 0 ? -1 : end + 3;
        }
        int end = page.indexOf('>', i);
        return end < 0 ? -1 : end + 1;
    }

    private static String tagName(String page, int i, int end) {
        int s = i + 1;
        while (s < end && (page.charAt(s) == '/' || page.charAt(s) == '!' || page.charAt(s) == '?'))
            s++;
        int e = s;
        while (e < end && Character.isLetterOrDigit(page.charAt(e)))
            e++;
        String name = page.substring(s, e).toLowerCase();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /**
     * A record of a page: text (from the character start, length characters once read) that
     * starts a paragraph or goes on in its line, with the link of a note reference; or a footnote
     * (text not null); or a picture (src not null, start its zip entry once resolved).
     */
    static final class Record {
        int start, length;
        boolean newLine;
        String link, text, src;

        Record(int start, int length, boolean newLine, String link) {
            this.start = start;
            this.length = length;
            this.newLine = newLine;
            this.link = link;
        }
    }

    /** The records of a page in order (see Record). */
    static List<Record> paragraphs(String page) {
        List<Record> list = new ArrayList<Record>();
        int body = page.indexOf("<body");
        int i = body < 0 ? 0 : body;
        int start = -1, length = 0;
        boolean blank = false;
        // newLine: the next text starts a paragraph; link: it is a note reference's
        boolean newLine = true;
        String link = null;
        while (i < page.length()) {
            char c = page.charAt(i);
            if (c == '<') {
                int end = tagEnd(page, i);
                if (end < 0)
                    break;
                String name = tagName(page, i, end);
                boolean closing = page.charAt(i + 1) == '/';
                String type = closing ? null : attribute(page, i, end, "type");
                boolean noteref = name.equals("a") && (closing ? link != null : "noteref".equals(type));
                boolean img = name.equals("img") && !closing;
                if (BLOCKS.contains(name) || SKIPPED.contains(name) || noteref || img) {
                    // (a run that goes on in the line keeps the blank before it)
                    if (start >= 0 && (blank && !noteref ? length - 1 : length) > 0)
                        list.add(new Record(start, blank && !noteref ? length - 1 : length, newLine, link));
                    if (start >= 0 || !noteref)
                        newLine = !noteref;
                    link = noteref && !closing ? attribute(page, i, end, "href") : null;
                    start = -1;
                    length = 0;
                    blank = false;
                }
                String src = img ? attribute(page, i, end, "src") : null;
                if (src != null) {
                    Record picture = new Record(i, 1, true, null);
                    picture.src = src;
                    list.add(picture);
                }
                boolean footnote = name.equals("aside") && "footnote".equals(type);
                if ((SKIPPED.contains(name) || footnote) && !closing && page.charAt(end - 2) != '/') {
                    int close = page.indexOf("</", end);
                    while (close >= 0 && !tagName(page, close, tagEnd(page, close)).equals(name))
                        close = page.indexOf("</", close + 2);
                    if (footnote) {
                        Record note = new Record(end, 0, true, "#" + attribute(page, i, end, "id"));
                        int stop = close < 0 ? page.length() : close;
                        note.text = readText(page.substring(0, stop), end, stop - end).trim();
                        list.add(note);
                    }
                    end = close < 0 ? page.length() : tagEnd(page, close);
                }
                i = end;
                continue;
            }
            if (isBlank(c)) {
                if ((start >= 0 || !newLine) && !blank) {
                    if (start < 0)
                        start = i;
                    length++;
                    blank = true;
                }
                i++;
                continue;
            }
            if (start < 0)
                start = i;
            if (c == '&') {
                String decoded = entity(page, i);
                length += decoded.length();
                i = entityEnd(page, i, decoded);
            } else {
                length++;
                i++;
            }
            blank = false;
        }
        if (start >= 0 && (blank ? length - 1 : length) > 0)
            list.add(new Record(start, blank ? length - 1 : length, newLine, link));
        return list;
    }

    /** count characters of the page's text from the character start on (see paragraphs). */
    public static String readText(String page, int start, int count) {
        StringBuilder out = new StringBuilder();
        int i = start;
        boolean blank = false;
        while (i < page.length() && out.length() < count) {
            char c = page.charAt(i);
            if (c == '<') {
                int end = tagEnd(page, i);
                if (end < 0)
                    break;
                i = end;
            } else if (isBlank(c)) {
                if ((out.length() > 0 || i == start) && !blank) {
                    out.append(' ');
                    blank = true;
                }
                i++;
            } else if (c == '&') {
                String decoded = entity(page, i);
                out.append(decoded);
                i = entityEnd(page, i, decoded);
                blank = false;
            } else {
                out.append(c);
                i++;
                blank = false;
            }
        }
        return out.length() > count ? out.substring(0, count) : out.toString();
    }

    /** Extracts the cover picture into a temporary file; null when the book names none. */
    public static BookFile parse(BookFile file) {
        Book book = null;
        try {
            book = new Book(file.getFilePath());
            Element cover = null;
            NodeList metas = book.opf.getElementsByTagNameNS("*", "meta");
            for (int i = 0; i < metas.getLength() && cover == null; i++) {
                Element meta = (Element) metas.item(i);
                if ("cover".equals(meta.getAttribute("name")))
                    cover = book.items.get(meta.getAttribute("content"));
            }
            for (Element item : book.items.values()) {
                if (cover == null && item.getAttribute("properties").contains("cover-image"))
                    cover = item;
            }
            for (Element item : book.items.values()) {
                if (cover == null && item.getAttribute("media-type").startsWith("image/")
                        && (item.getAttribute("id") + item.getAttribute("href")).toLowerCase().contains("cover"))
                    cover = item;
            }
            int entry = cover == null ? -1 : book.indexOf(book.path(cover));
            if (entry < 0)
                return null;
            File image = File.createTempFile("cover", ".img");
            FileOutputStream out = new FileOutputStream(image);
            try {
                out.write(book.bytes(entry));
            } finally {
                out.close();
            }
            return BookFile.fromPath(image.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (book != null)
                book.close();
        }
    }
}
