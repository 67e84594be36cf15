/*
 * Holds one section's data offset and size; both start at zero.
 */
package com.torbedor.iReader.read.Core.cache;

/** A compressed 32 KiB text section of a UMD file: where its data starts and its size. */
final class SectionEntry {
    int offset;
    int size;

    SectionEntry(UmdParser parser) {
    }
}
