/*
 * Gets an item's text by fetching the inflated block named by the offset's upper 32 bits from the
 * FileZip. It then decodes count characters starting at the byte given by the lower half.
 */
package com.torbedor.iReader.read.Core.source;

import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.read.Core.ChapterLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Text of a UMD (or EBK2) book: an item's offset is (file offset of a zlib block << 32) + the
 * byte in the inflated block where it starts; the text is UTF-16LE.
 */
public final class UmdContentSource implements ChapterLoader {
    private final FileZip zip;

    public UmdContentSource(FileZip zip) {
        this.zip = zip;
    }

    @Override
    public void loadChapter(String path) {
    }

    @Override
    public String getSourceName() {
        return "UTF-16LE";
    }

    @Override
    public String getText(long offset, int count, boolean markup) {
        int start = (int) offset;
        try {
            byte[] block = zip.getBlock(offset >>> 32);
            // Two bytes per character, with the end clamped to the block; for example, start 100
            // and count 50 in a 180-byte block read bytes 100 to 180.
            int end = Math.min(block.length, start + count * 2);
            return start >= end ? "" : new String(block, start, end - start, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any read or decoding failure ends as empty text.
        return "";
    }
}
