/*
 * Turns the cache file that Ebk2Converter builds into the parser's chapters map and tocEntries
 * list. load() builds the cache first when its ".cache" file is missing, then streams it into
 * readCache. readCache reads a version int and then a run of tagged records: a chapter header (tag
 * 9) opens a new paragraph list, and each later paragraph record (tag 0) is added to that list.
 * Once the stream ends, each stored chapter gets its start percentage. If the version is not 1,
 * the cache file is deleted and load() runs again to rebuild it.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Book.TocEntry;
import com.torbedor.iReader.read.Core.BookParser;
import com.torbedor.iReader.read.Core.Class.ChapterInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.file.BookFile;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Loads the cache file built by Ebk2Converter into chapters and tocEntries.
 */
public final class Ebk2CacheParser extends BookParser {
    /**
     * The map is a TreeMap so chapter indexes stay sorted, which readCache needs for its
     * firstKey/lastKey walk at end of stream.
     */
    public Ebk2CacheParser(BookFile bookFile) {
        super(bookFile);
        this.chapters = new TreeMap();
        this.tocEntries = new ArrayList();
    }

    /**
     * position tracks the byte offset of the current record in the file, starting at 4 because the
     * version int has been read. chapterInfo.offset is computed from it, so it has to advance by
     * exactly each block's size.
     */
    private void readCache(DataInputStream stream) throws IOException {
        // Any other version skips the record loop and falls through to the rebuild below.
        if (stream.readInt() == 1) {
            int position = 4;
            ArrayList list = null;
            TocEntry tocEntry = null;
            while (true) {
                int read = stream.read();
                // At end of stream each chapter's percent is the text before it over totalLength:
                // lengths 100 and 300 give 0 and 0.25. An empty chapters map makes lastKey throw.
                if (read == -1) {
                    source = null;
                    stream.close();
                    int lastChapter = (Integer) chapters.lastKey();
                    int chapter = (Integer) chapters.firstKey();
                    int textOffset = 0;
                    // Indexes missing from the map are skipped without moving textOffset, so gaps
                    // in the numbering do not shift later percentages.
                    for (; chapter <= lastChapter; chapter++) {
                        ChapterInfo chapterInfo = (ChapterInfo) chapters.get(chapter);
                        if (chapterInfo != null) {
                            chapterInfo.startPercent = (float) textOffset / totalLength;
                            textOffset = chapterInfo.length + textOffset;
                        } else {
                            String missing = "chap:" + chapter;
                        }
                    }
                    return;
                }
                switch (read) {
                    // A paragraph record adds to the list of the last chapter header read, so a
                    // paragraph can only come after a tag 9 record; before one, list is still
                    // null.
                    case 0: {
                        boolean newLine = stream.readBoolean();
                        long offset = stream.readLong();
                        int length = stream.readInt();
                        list.add(new TextParagraph(newLine, offset, length));
                        continue;
                    }
                    case 9: {
                        list = new ArrayList();
                        ChapterInfo chapterInfo = new ChapterInfo(list);
                        // The chapter index is stored as an int but cut to a short, and it is used
                        // both as the map key and as the TOC target.
                        short index = (short) stream.readInt();
                        stream.readLong();
                        int readInt = stream.readInt();
                        int titleLength = stream.readInt();
                        ElementMeta meta = new ElementMeta();
                        meta.chapter = index;
                        meta.offset = 0;
                        meta.length = 0;
                        tocEntry = null;
                        if (titleLength > 0) {
                            byte[] titleBytes = new byte[titleLength];
                            if (titleLength != stream.read(titleBytes, 0, titleLength)) {
                                return;
                            }
                            // Titles are UTF-16LE, so titleLength counts bytes, two per character.
                            // A short read ends parsing at once, without computing percentages.
                            String title = new String(titleBytes, 0, titleLength, "UTF-16LE");
                            tocEntry = new TocEntry(title, meta, readInt);
                        }
                        byte flag = stream.readByte();
                        // 22 is the fixed header size: tag byte 1, index 4, skipped long 8,
                        // readInt 4, title length 4 and flag byte 1. For example, with position 4
                        // and a 10-byte title, headerEnd is 36, the text starts at 44 after the
                        // two ints, and a blockSize of 40 moves position to 76.
                        titleLength += 22;
                        int headerEnd = position + titleLength;
                        int blockSize = stream.readInt();
                        int textLength = stream.readInt();
                        chapterInfo.offset = headerEnd + 8;
                        chapterInfo.length = textLength;
                        chapterInfo.loaded = true;
                        chapterInfo.flag = flag;
                        totalLength += textLength;
                        position = headerEnd + blockSize;
                        // Chapters with no text are left out of the map, and so is their TOC
                        // entry, though their records were still read.
                        if (chapterInfo.length > 0) {
                            chapters.put(new Integer(index), chapterInfo);
                            if (tocEntry != null) {
                                tocEntries.add(tocEntry);
                            }
                        }
                        continue;
                    }
                    default:
                        continue;
                }
            }
        }
        // Unknown cache version: drop the cache and rebuild it
        String cachePath = AppPaths.getCachePath(source.getFilePath());
        // This is the same path load() checks, so deleting it makes load() rebuild the cache.
        File file = new File(new StringBuilder(String.valueOf(cachePath)).append(".cache").toString());
        if (file.exists()) {
            file.delete();
        }
        load();
    }

    @Override
    public final void load() throws IOException {
        String path = source.getFilePath();
        String cachePath = AppPaths.getCachePath(path);
        File file = new File(new StringBuilder(String.valueOf(cachePath)).append(".cache").toString());
        if (!file.exists()) {
            // The converter gets the path without ".cache", so the file name it writes has to
            // match the one built above for the check that follows.
            new Ebk2Converter(path, cachePath).buildCache();
        }
        if (!file.exists()) {
            throw new IOException("EBK2 Parser Error");
        }
        FileInputStream fileStream = new FileInputStream(file);
        BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
        // The stream is closed inside readCache only when it reaches the end of the data.
        readCache(new DataInputStream(bufferedStream));
    }

    @Override
    public final void loadChapter(int index) {
    }
}
