/*
 * Reads only the padding rectangle out of a nine-patch chunk byte array.
 */
package com.torbedor.iReader.skin;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The padding of a compiled nine-patch chunk (the serialized form that
 * Bitmap.getNinePatchChunk returns: 4 count bytes, two offsets, then left, right, top and bottom
 * padding).
 */
final class NinePatchChunk {
    final Rect padding = new Rect();

    static NinePatchChunk parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        NinePatchChunk chunk = new NinePatchChunk();
        // Skips the 4 count bytes and the two 4-byte offsets (4 + 8 = 12), so the next four ints
        // are the padding.
        buffer.position(12);
        // An array shorter than 28 bytes (12 + 4 × 4) makes a getInt throw
        // BufferUnderflowException; one shorter than 12 already fails at position.
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        return chunk;
    }
}
