/*
 * Holds a block's size and file position; both start at zero.
 */
package com.torbedor.iReader.read.Core.cache;

/** A data block of a UMD file: its size and where its data starts. */
final class TextBlock {
    int size;
    long position;

    TextBlock(UmdParser parser) {
    }
}
