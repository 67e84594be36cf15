/*
 * Holds the fields of one chapter header that the UMD parser writes: indexes, offsets and title
 * bytes.
 */
package com.torbedor.iReader.read.Core.cache;

/** The chapter header the UMD parser writes into the cache. */
final class OutputBlock {
    int chapterIndex;
    int sectionOffset;
    int offsetInSection;
    byte[] title;
    int titleLength;

    OutputBlock(UmdParser parser) {
    }
}
