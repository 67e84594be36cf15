/*
 * Holds one UMD chapter's text offset, raw title bytes and length as package fields.
 */
package com.torbedor.iReader.read.Core.cache;

/** A chapter of a UMD file: its start in the text (bytes), its title bytes and its length. */
final class ChapterEntry {
    int offset;
    byte[] title;
    int length;

    ChapterEntry(UmdParser parser) {
    }
}
