/*
 * Base for turning a book file into a cache file. run creates the cache's folder, calls the
 * subclass's buildCache and records the outcome in result. Subclasses open readFile, pass header
 * tags to parseHeaderTag, which fills bookType, totalLength and titleMode, and write records with
 * writeChapterHeader and writeBlockRef. On any IOException the file is closed, and result
 * separates a non-text book (bookType above 1) from other failures.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Turns a book file (readPath) into a book cache (writePath + ".cache"). result: 0 written,
 * -1 failed, 2 the file is a kind of book the reader does not show.
 */
public abstract class ParseTask {
    protected String readPath;
    protected String writePath;
    protected RandomAccessFile readFile;
    /** 1 for a text book; -1 until the header says. */
    protected int bookType = -1;
    /** Where the cover lies in the file (offset, length). */
    protected ElementMeta elementMeta = new ElementMeta();
    /**
     * Set from header tag 132; stays -1 if that tag never appears.
     */
    protected int titleMode = -1;
    /**
     * Set from header tag 11, as a big-endian int read by DisplayUtil.
     */
    protected int totalLength;
    public int result = -1;

    protected ParseTask(String readPath, String writePath) {
        this.readPath = readPath;
        this.writePath = writePath + ".cache";
        // -1 means no cover has been found yet.
        elementMeta.offset = -1;
    }

    public abstract void buildCache() throws IOException;

    public void run() {
        try {
            // getParentFile is the cache's folder; mkdirs leaves an existing folder as it is.
            new java.io.File(writePath).getParentFile().mkdirs();
            buildCache();
            result = 0;
        } catch (IOException e) {
            e.printStackTrace();
            closeFile();
            // For example, a header with book type 2 gives result 2, while a failure before the
            // type is read (bookType -1) or with type 1 gives -1.
            result = bookType > 1 ? 2 : -1;
        }
    }

    protected void closeFile() {
        if (readFile != null) {
            try {
                readFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            readFile = null;
        }
    }

    /**
     * Reads the payload of a header tag (size bytes): tag 1 gives the book type, 11 the text
     * length, 132 the id of the titles block.
     */
    protected void parseHeaderTag(short type, int size) throws IOException {
        // Seeking to end afterwards skips any payload bytes not read, including unknown tags and
        // tags too short for their field, so the next tag starts in the right place.
        long end = readFile.getFilePointer() + size;
        if (type == 1 && size >= 1) {
            bookType = readFile.read();
        } else if (type == 11 && size >= 4) {
            totalLength = DisplayUtil.readInt(readFile);
        } else if (type == 132 && size >= 4) {
            titleMode = DisplayUtil.readInt(readFile);
        }
        readFile.seek(end);
    }

    /** Chapter header: tag 9, id, place of its text, toc index, title, flag, size, text length. */
    protected void writeChapterHeader(OutputBlock block, int textLength, int blockCount) throws IOException {
        readFile.write(9);
        readFile.writeInt(block.chapterIndex);
        // The section offset goes in the high 32 bits and the offset inside the section in the low
        // ones.
        readFile.writeLong(((long) block.sectionOffset << 32) + block.offsetInSection);
        readFile.writeInt(block.chapterIndex);
        readFile.writeInt(block.titleLength);
        readFile.write(block.title, 0, block.titleLength);
        readFile.write(0);
        // Size of the block list that follows: 8 bytes plus 14 per block, which matches
        // writeBlockRef's 1 + 1 + 8 + 4 bytes.
        readFile.writeInt(8 + blockCount * 14);
        readFile.writeInt(textLength);
    }

    /**
     * A piece of a chapter's UTF-16LE text: ref is (section data offset << 32) + start in the
     * inflated section, count its bytes; stored as characters. first: it starts the chapter.
     */
    protected void writeBlockRef(long ref, int count, boolean first) throws IOException {
        readFile.write(0);
        readFile.writeBoolean(first);
        readFile.writeLong(ref);
        // The byte count is halved to a character count because UTF-16LE uses two bytes per
        // character; for example, 200 bytes are stored as 100.
        readFile.writeInt(count / 2);
    }
}
