/*
 * Wraps the bit mask read with a text-run record. Each has-method tests one bit, and hasStyle is
 * true when any bit is set.
 */
package com.torbedor.iReader.read.Core.cache;

/**
 * Which optional fields follow a text-run record of a book cache.
 */
public class StyleFlags {
    /**
     * Each constant is its own bit, so a record can carry any mix; for example, bits 5 (1 + 4)
     * mean a font size and a color follow.
     */
    public static final int FONT_SIZE = 1, FONT_NAME = 2, COLOR = 4, BACKGROUND_COLOR = 8,
            STYLE_NAME = 16, MARGINS = 32, ALIGNMENT = 64;
    private final short bits;
    private final boolean inline;

    public StyleFlags(short bits, boolean inline) {
        this.bits = bits;
        this.inline = inline;
    }

    public boolean hasStyle() {
        return bits != 0;
    }

    public boolean hasFontSize() {
        return (bits & FONT_SIZE) != 0;
    }

    public boolean hasFontName() {
        return (bits & FONT_NAME) != 0;
    }

    public boolean hasColor() {
        return (bits & COLOR) != 0;
    }

    public boolean hasBackgroundColor() {
        return (bits & BACKGROUND_COLOR) != 0;
    }

    public boolean hasStyleName() {
        return (bits & STYLE_NAME) != 0;
    }

    public boolean hasMargins() {
        return (bits & MARGINS) != 0;
    }

    public boolean hasAlignment() {
        return (bits & ALIGNMENT) != 0;
    }
}
