/*
 * Decodes the cache's alignment byte and answers the layout's questions about a line.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * Horizontal alignment of a line.
 */
public enum Alignment {
    left, right, center, justify;

    /** Cache byte: 1 left, 2 right, 3 center, anything else justified. */
    public static Alignment valueOf(byte value) {
        switch (value) {
            case 1: return left;
            case 2: return right;
            case 3: return center;
            default: return justify;
        }
    }

    /**
     * Only center answers true, so centred lines are the ones treated as unindented.
     */
    public boolean isNoIndent() {
        return this == center;
    }

    public boolean isRight() {
        return this == right;
    }

    public boolean isCenter() {
        return this == center;
    }

    public boolean isLeft() {
        return this == left;
    }
}
