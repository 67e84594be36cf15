/*
 * Reads the whole .hhc file into memory, decodes it with the given charset and walks only ul,
 * object and param tags with a regex, ignoring all other markup. An opening ul raises the depth
 * and a closing one lowers it. A text/sitemap object collects its Name and Local params, and its
 * closing tag appends a chapter. Entries build up across load calls until clear is called.
 */
package com.torbedor.iReader.chm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The contents of a CHM book, read from its .hhc file (HTML lists of sitemap objects): one
 * ChmChapter per object, in file order, its level the depth of the list it sits in.
 */
public final class ChmCatalog {
    /**
     * Group 1 is "/" for a closing tag, group 2 is the tag name and group 3 holds the raw
     * attributes. \b keeps tags such as <ulx> from matching.
     */
    static final Pattern TAG = Pattern.compile("<(/?)(ul|object|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern VALUE = Pattern.compile("\\bvalue\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /**
     * A raw list that holds ChmChapter objects.
     */
    private final ArrayList list = new ArrayList();

    public ArrayList getList() {
        return list;
    }

    public void clear() {
        list.clear();
    }

    public void load(String file, String charset) throws IOException {
        // The length is cast to int, so the buffer assumes a file under 2 GB. The loop stops early
        // at end of stream, which leaves any unread tail as zero bytes.
        byte[] data = new byte[(int) new File(file).length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    break;
                n += r;
            }
        } finally {
            in.close();
        }
        String hhc = new String(data, charset);

        // depth counts the open ul lists, so entries inside the outermost list end up at level 0.
        int depth = 0;
        String title = null;
        String url = null;
        boolean inObject = false;
        Matcher m = TAG.matcher(hhc);
        while (m.find()) {
            boolean end = m.group(1).length() > 0;
            String tag = m.group(2).toLowerCase();
            if ("ul".equals(tag)) {
                depth += end ? -1 : 1;
            } else if ("object".equals(tag)) {
                if (!end) {
                    // Only sitemap objects are collected; params of any other object are skipped
                    // because inObject stays false.
                    inObject = m.group(3).toLowerCase().contains("text/sitemap");
                    // Resetting here keeps the previous object's title and url from leaking into
                    // this one.
                    title = null;
                    url = null;
                } else if (inObject) {
                    inObject = false;
                    // Example: an object inside two nested ul lists has depth 2 and gets level 1.
                    // A depth of 0 or below, from a missing or stray ul, is clamped to level 0.
                    ChmChapter chapter = new ChmChapter(title, url, Math.max(depth - 1, 0));
                    // the entry before a deeper one holds it
                    if (!list.isEmpty() && ((ChmChapter) list.get(list.size() - 1)).level < chapter.level)
                        ((ChmChapter) list.get(list.size() - 1)).setChildren(true);
                    list.add(chapter);
                }
            } else if (inObject) {
                String name = attribute(NAME, m.group(3));
                // Param names are compared ignoring case. A param with no double-quoted value
                // leaves title or url null.
                if ("Name".equalsIgnoreCase(name)) {
                    title = attribute(VALUE, m.group(3));
                } else if ("Local".equalsIgnoreCase(name)) {
                    // Local values lose any "file.chm::" part and leading slashes, which gives the
                    // same form of path that ChmParser serves.
                    url = ChmParser.toBookPath(attribute(VALUE, m.group(3)));
                }
            }
        }
    }

    /**
     * Returns group 1 of p's first match in attributes, or null. Single-quoted or unquoted values
     * do not match.
     */
    static String attribute(Pattern p, String attributes) {
        Matcher m = p.matcher(attributes);
        return m.find() ? m.group(1) : null;
    }
}
