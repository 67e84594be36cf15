/*
 * Wraps a short of bit flags from a block record and tests one bit per optional field: 1 size, 2
 * alignment, 4 margins, 8 source, 16 title. Any combination may be set; 5, for example, means size
 * and margins.
 */
package com.torbedor.iReader.read.Core.cache;

/**
 * Which optional fields follow a block record of a book cache.
 */
public class BlockFlags {
    public static final int SIZE = 1, ALIGNMENT = 2, MARGINS = 4, SOURCE = 8, TITLE = 16;
    private final short bits;

    public BlockFlags(short bits) {
        this.bits = bits;
    }

    public boolean hasSize() {
        return (bits & SIZE) != 0;
    }

    public boolean hasAlignment() {
        return (bits & ALIGNMENT) != 0;
    }

    public boolean hasMargins() {
        return (bits & MARGINS) != 0;
    }

    public boolean hasSource() {
        return (bits & SOURCE) != 0;
    }

    public boolean hasTitle() {
        return (bits & TITLE) != 0;
    }
}
