/*
 * Decodes an item's text straight from the memory-mapped book. Each call gets a fresh decoder and
 * a duplicate of the buffer, so the shared buffer's position and limit never change. Malformed or
 * unmappable bytes become replacement characters.
 */
package com.torbedor.iReader.read.Core.content;

import com.torbedor.iReader.read.Core.ChapterLoader;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Text of a TXT book from the mapped file: an item's offset is a byte of the file, its length
 * the number of characters from there.
 */
public final class TxtContentSource implements ChapterLoader {
    private final MappedByteBuffer buffer;
    private final int length;
    private final String encoding;
    private final Charset charset;

    public TxtContentSource(MappedByteBuffer buffer, int length, String encoding) {
        this.buffer = buffer;
        this.length = length;
        this.encoding = encoding;
        this.charset = Charset.forName(encoding);
    }

    @Override
    public void loadChapter(String path) {
    }

    @Override
    public String getSourceName() {
        return encoding;
    }

    @Override
    public String getText(long offset, int count, boolean markup) {
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer in = buffer.duplicate();
        int start = (int) Math.min(offset, length);
        // At most four bytes per character are read; for example, 100 characters from byte 5000
        // read up to byte 5400, clamped to the file length.
        in.limit((int) Math.min(length, start + (long) count * 4));
        in.position(start);
        // The output holds exactly count characters, so decoding stops once it is full even if
        // more bytes were given.
        CharBuffer out = CharBuffer.allocate(count);
        decoder.decode(in, out, true);
        out.flip();
        return out.toString();
    }
}
