/*
 * Reads an item's text by decoding the zip entry named in the offset's upper half with the book's
 * encoding. The last decoded entry is cached, so items on one page share the work. Markup text
 * goes through EpubParser.readText; plain text is a clamped substring. getBlock hands out raw
 * entries.
 */
package com.torbedor.iReader.read.Core.content;

import com.torbedor.iReader.JNI.EpubParser;
import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.JNI.NativeFile;
import com.torbedor.iReader.read.Core.ChapterLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Text of an EPUB book from its zip: an item's offset is (entry number << 32) + the character of
 * the page where the item starts; with markup, tags are skipped and entities decoded. A picture is
 * read by the number of its zip entry.
 */
public final class EpubContentSource implements ChapterLoader, NativeFile {
    private final FileZip zip;
    private final String encoding;
    /**
     * -1 matches no entry, so the first getText always decodes.
     */
    private int entry = -1;
    private String page;

    public EpubContentSource(FileZip zip, String encoding) {
        this.zip = zip;
        this.encoding = encoding;
    }

    @Override
    public void loadChapter(String path) {
    }

    @Override
    public byte[] getBlock(long key) throws IOException {
        return zip.getBlock(key);
    }

    @Override
    public String getSourceName() {
        return encoding;
    }

    /**
     * Synchronized because entry and page are replaced together; without it a caller could read a
     * page that does not match entry.
     */
    @Override
    public synchronized String getText(long offset, int count, boolean markup) {
        int index = (int) (offset >>> 32);
        int start = (int) offset;
        try {
            if (index != entry) {
                page = new String(zip.getBlock(index), encoding);
                entry = index;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A failure returns empty text rather than throwing, and the cached page stays as it
            // was.
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        if (markup)
            return EpubParser.readText(page, start, count);
        // Both ends are clamped to the page, so an offset past the end gives an empty string
        // instead of an exception.
        return page.substring(Math.min(start, page.length()), Math.min(page.length(), start + count));
    }
}
