/*
 * Scans a UMD book file and writes a cache that stores, for each chapter, a header and references
 * into the book's 32768-byte text sections. readUmd checks the magic bytes and walks a chain of
 * '#' header tags, each followed by '$' data blocks. parseTag records file positions for text
 * blocks, section blocks and the cover, reads chapter offsets and titles, and skips data it does
 * not use. buildCache calls readUmd and then reuses readFile, opening writePath to emit the cache
 * through writeChapterHeader and writeBlockRef. The chapter offsets (tag 131) must be read before
 * the titles (tag 132), because title parsing walks chapterEntries.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.DisplayUtil;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

public final class UmdParser extends ParseTask {
    private List textBlocks = null;
    private List chapterEntries = null; // [ChapterEntry]
    private List sectionEntries = null; // [SectionEntry]
    private Inflater inflater;

    public UmdParser(String readPath) {
        super(readPath, "");
        inflater = new Inflater();
    }

    public UmdParser(String readPath, String zipPath) {
        super(readPath, zipPath);
        bookType = -1;
        inflater = new Inflater();
    }

    /**
     * Returns false for tag types it does not handle, but readUmd ignores that result; the file
     * pointer is not moved in that case.
     */
    private boolean parseTag(short tagType, int parseMode, int unzippedSize) throws IOException {
        int i;
        boolean success = true;
        switch (tagType) {
            case 14:
                // The list is replaced only when it is null or empty, so text blocks from several
                // data blocks collect in one list.
                if (textBlocks == null || (textBlocks != null && textBlocks.size() <= 0)) {
                    textBlocks = new ArrayList();
                }
                TextBlock textBlock = new TextBlock(this);
                textBlock.size = unzippedSize;
                textBlock.position = readFile.getFilePointer();

                readFile.skipBytes(unzippedSize);

                textBlocks.add(textBlock);
                break;
            case 15:
                readFile.skipBytes(unzippedSize);
                break;
            case 129:
                readFile.skipBytes(unzippedSize);
                break;
            case 130:
                // These cover bytes are only located here; readUmd copies them out after the tag
                // walk ends.
                elementMeta.offset = (int) readFile.getFilePointer();
                elementMeta.length = unzippedSize;

                readFile.skipBytes(unzippedSize);
                break;
            case 131:
                // Each chapter offset is a 4-byte int, so 40 bytes give 10 entries. The check
                // rejects a negative size or more entries than the rest of the file could hold.
                int size = unzippedSize / 4;
                if (unzippedSize < 0 || size > (readFile.length() - readFile.getFilePointer()) / 4) {
                    throw new IOException("UMD Book Error");
                }
                if (chapterEntries == null) {
                    chapterEntries = new ArrayList(size);
                }
                i = 0;
                while (i < size) {
                    ChapterEntry chapterInfo = new ChapterEntry(this);
                    chapterInfo.offset = DisplayUtil.readInt(readFile);
                    chapterEntries.add(chapterInfo);
                    i++;
                }
                break;
            case 132:
                // Data blocks whose parseMode differs from titleMode are text sections and are
                // only located. A block that matches titleMode holds one title per known chapter.
                if (titleMode != parseMode) {
                    if (sectionEntries == null || (sectionEntries != null && sectionEntries.size() <= 0)) {
                        sectionEntries = new ArrayList();
                    }
                    SectionEntry sectionEntry = new SectionEntry(this);
                    sectionEntry.offset = (int) readFile.getFilePointer();
                    sectionEntry.size = unzippedSize;

                    readFile.skipBytes(unzippedSize);

                    sectionEntries.add(sectionEntry);
                    break;
                }
                for (i = 0; i < chapterEntries.size(); i++) {
                    // Each title is a length byte (0 to 255) followed by that many raw bytes.
                    int titleLen = readFile.read() & 0xFF;
                    byte[] title = new byte[titleLen];
                    ChapterEntry chapterEntry = (ChapterEntry) chapterEntries.get(i);
                    readFile.read(title, 0, titleLen);
                    chapterEntry.title = title;

                    // A chapter's length is the gap to the next chapter's offset; the last one
                    // runs to totalLength. For offsets 0 and 500 with totalLength 1200, the
                    // lengths are 500 and 700.
                    if ((i + 1) < chapterEntries.size()) {
                        chapterEntry.length = ((ChapterEntry) chapterEntries.get(i + 1)).offset - chapterEntry.offset;
                    } else {
                        chapterEntry.length = totalLength - chapterEntry.offset;
                    }
                }
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    private void readUmd() throws IOException {
        closeFile();
        // closeFile runs first so a handle left from an earlier call is dropped before the file is
        // reopened.
        this.readFile = new RandomAccessFile(this.readPath, "r");
        boolean validUmdFile = true;
        byte[] head = new byte[4];
        this.readFile.read(head, 0, 4);
        // UMD files start with the magic bytes 0x89 0x9B 0x9A 0xDE
        if (!(head[0] == -119 && head[1] == -101 && head[2] == -102 && head[3] == -34)) {
            validUmdFile = false;
            closeFile();
        }
        if (!validUmdFile) {
            throw new IOException("UMD Book Error");
        }
        // '#' starts a header tag, '$' starts a data block of the preceding tag
        char tmp = (char) this.readFile.read();
        while (tmp == '#') {
            short tagType = DisplayUtil.readShort(this.readFile);
            this.readFile.readByte();
            // The size byte counts the five bytes already read ('#', type short, extra byte, size
            // byte), so what is left is the tag body handed to parseHeaderTag.
            int tagSize = this.readFile.read() - 5;
            parseHeaderTag(tagType, tagSize);
            tmp = (char) this.readFile.read();
            // Tags 241 and 10 hand their data blocks to title parsing (132) when bookType is 1 and
            // to text-block handling (14) otherwise. The switch is made after parseHeaderTag has
            // seen the real type.
            if (tagType == 241 || tagType == 10) {
                if (bookType == 1) {
                    tagType = (short) 132;
                } else {
                    tagType = (short) 14;
                }
            }
            // Each '$' block starts with a parseMode int and a size int; the size includes the 9
            // bytes of '$' plus those two ints, hence the subtraction. Any other byte, including
            // end of file, ends the loop.
            while (tmp == '$') {
                int parseMode = DisplayUtil.readInt(this.readFile);
                int unzippedSize = DisplayUtil.readInt(this.readFile) - 9;
                parseTag(tagType, parseMode, unzippedSize);
                tmp = (char) this.readFile.read();
            }
        }
        // The cover is copied only when its range lies inside the file. It is named after the book
        // path's hashCode and written only if that file does not exist yet; errors are printed and
        // ignored.
        if (this.elementMeta != null && this.elementMeta.offset >= 0 && this.elementMeta.length >= 0
                && (long) this.elementMeta.offset + this.elementMeta.length <= this.readFile.length()) {
            this.readFile.seek((long) this.elementMeta.offset);
            byte[] buf = new byte[this.elementMeta.length];
            this.readFile.read(buf, 0, this.elementMeta.length);
            String strCoverPath = new StringBuilder(String.valueOf(AppPaths.getCoverDir())).append(this.readPath.hashCode()).toString();
            if (buf.length > 0) {
                File coverFile = new File(strCoverPath);
                try {
                    if (!coverFile.exists()) {
                        coverFile.createNewFile();
                        RandomAccessFile coverReader = new RandomAccessFile(coverFile, "rw");
                        coverReader.write(buf);
                        coverReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.readFile.close();
        this.readFile = null;
    }

    @Override
    public final void buildCache() throws IOException {
        readUmd();
        this.readFile = new RandomAccessFile(this.writePath, "rw");
        // The cache begins with version int 1, before any chapter data.
        this.readFile.writeInt(1);
        if (chapterEntries == null) {
            this.readFile.close();
            this.readFile = null;
            throw new IOException("UMD Book Error");
        }
        int size = chapterEntries.size();
        for (int i = 0; i < size; i++) {
            OutputBlock outputBlock = new OutputBlock(this);
            ChapterEntry chapterEntry = (ChapterEntry) chapterEntries.get(i);
            // Chapters shorter than 3 bytes are left out of the cache.
            if (chapterEntry.length >= 3) {
                // Text is stored in sections of 32768 bytes
                int firstSection = chapterEntry.offset / 32768;
                int offsetInSection = chapterEntry.offset % 32768;
                int lastSection = (chapterEntry.offset + chapterEntry.length - 1) / 32768;
                // The same handle is closed before throwing, so a failed build does not leave the
                // cache file open.
                if (sectionEntries == null || chapterEntry.offset < 0 || firstSection < 0
                        || lastSection < firstSection || lastSection >= sectionEntries.size()) {
                    this.readFile.close();
                    this.readFile = null;
                    throw new IOException("UMD Book Error");
                }
                outputBlock.chapterIndex = i;
                outputBlock.sectionOffset = ((SectionEntry) sectionEntries.get(firstSection)).offset;
                outputBlock.offsetInSection = offsetInSection;
                outputBlock.title = chapterEntry.title;
                outputBlock.titleLength = chapterEntry.title.length;
                writeChapterHeader(outputBlock, chapterEntry.length, lastSection - firstSection + 1);
                int remaining = chapterEntry.length;
                for (int section = firstSection; section <= lastSection; section++) {
                    int sectionOffset = ((SectionEntry) sectionEntries.get(section)).offset;
                    int start;
                    if (section == firstSection) {
                        start = offsetInSection;
                    } else {
                        start = 0;
                    }
                    int count = 32768 - start;
                    if (remaining <= count) {
                        count = remaining;
                    }
                    // Each reference packs the section's file position into the high 32 bits and
                    // the start inside that section into the low 32 bits. The flag marks the
                    // chapter's first block.
                    writeBlockRef(((long) sectionOffset << 32) + start, count, section == firstSection);
                    remaining -= count;
                }
            }
        }
        this.readFile.close();
        this.readFile = null;
        textBlocks = null;
        sectionEntries = null;
        chapterEntries = null;
        sectionEntries = null;
        textBlocks = null;
        chapterEntries = null;
        System.gc();
    }

    /**
     * Runs the UMD scan, which extracts the cover if it has not been extracted yet, and then drops
     * the parsed tables without writing a cache.
     */
    public final void release() throws IOException {
        readUmd();
        sectionEntries = null;
        textBlocks = null;
        chapterEntries = null;
    }
}
