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
 * blanks folded (readText reads them back). parse(BookFile) extracts the cover picture.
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
                    writeChapter(out, chapter, entry, title, paragraphs(page));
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
                                     List<int[]> paragraphs) throws IOException {
        byte[] titleBytes = title.getBytes("UTF-8");
        int textLength = 0;
        for (int[] paragraph : paragraphs)
            textLength += paragraph[1];
        out.write(9);
        out.writeInt(chapter);
        out.writeLong(entry);
        out.writeInt(chapter);
        out.writeInt(titleBytes.length);
        out.write(titleBytes);
        out.write(0);
        out.writeInt(8 + paragraphs.size() * 14);
        out.writeInt(textLength);
        for (int[] paragraph : paragraphs) {
            out.write(0);
            out.writeBoolean(true);
            out.writeLong(((long) entry << 32) + paragraph[0]);
            out.writeInt(paragraph[1]);
        }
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

    /** The paragraphs of a page: {character where the text starts, its length once read}. */
    static List<int[]> paragraphs(String page) {
        List<int[]> list = new ArrayList<int[]>();
        int body = page.indexOf("<body");
        int i = body < 0 ? 0 : body;
        int start = -1, length = 0;
        boolean blank = false;
        while (i < page.length()) {
            char c = page.charAt(i);
            if (c == '<') {
                int end = tagEnd(page, i);
                if (end < 0)
                    break;
                String name = tagName(page, i, end);
                boolean closing = page.charAt(i + 1) == '/';
                if (BLOCKS.contains(name) || SKIPPED.contains(name)) {
                    if (start >= 0)
                        list.add(new int[] {start, blank ? length - 1 : length});
                    start = -1;
                    length = 0;
                    blank = false;
                }
                if (SKIPPED.contains(name) && !closing && page.charAt(end - 2) != '/') {
                    int close = page.indexOf("</", end);
                    while (close >= 0 && !tagName(page, close, tagEnd(page, close)).equals(name))
                        close = page.indexOf("</", close + 2);
                    end = close < 0 ? page.length() : tagEnd(page, close);
                }
                i = end;
                continue;
            }
            if (isBlank(c)) {
                if (start >= 0 && !blank) {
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
        if (start >= 0)
            list.add(new int[] {start, blank ? length - 1 : length});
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
                if (out.length() > 0 && !blank) {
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
