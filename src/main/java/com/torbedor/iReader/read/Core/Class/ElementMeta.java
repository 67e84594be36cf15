/*
 * Names a place in a book and orders places by chapter, then element, then offset. Only these
 * three fields take part in parse, compare, toKey, set and the long form. The fields length, kind,
 * id and level are carried along but never read by these methods.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * A place in a book: the chapter, the element (line item) in the chapter and the character
 * offset in that element. Saved as the key "chapter,paragraph,offset".
 */
public class ElementMeta {
    public int chapter;
    public int paragraph;
    public int offset;
    public int length;
    public int kind;
    public short id;
    public int level;

    /** Reads a key written by toKey; any other string (legacy keys, null) gives the book start. */
    public static ElementMeta parse(String key) {
        ElementMeta meta = new ElementMeta();
        if (key != null) {
            // A key such as "3,12,40" gives chapter 3, element 12, offset 40, while "3,12" or
            // "a,b,c" give a zeroed place.
            String[] parts = key.split(",");
            if (parts.length == 3) {
                try {
                    meta.chapter = Integer.parseInt(parts[0]);
                    meta.paragraph = Integer.parseInt(parts[1]);
                    meta.offset = Integer.parseInt(parts[2]);
                } catch (NumberFormatException e) {
                    // A fresh object throws away any field that was already parsed before the
                    // failing one.
                    meta = new ElementMeta();
                }
            }
        }
        return meta;
    }

    /** Orders two places: negative when a is before b, 0 when equal, positive when after. */
    public static int compare(ElementMeta a, ElementMeta b) {
        if (a.chapter != b.chapter)
            return a.chapter < b.chapter ? -1 : 1;
        if (a.paragraph != b.paragraph)
            return a.paragraph < b.paragraph ? -1 : 1;
        return a.offset == b.offset ? 0 : (a.offset < b.offset ? -1 : 1);
    }

    /** True when target lies at or after current, so the move goes forward. */
    public static boolean sameLocation(ElementMeta current, ElementMeta target) {
        // Moving from offset 10 to offset 10 of the same element counts as forward.
        return compare(target, current) >= 0;
    }

    public String toKey() {
        return chapter + "," + paragraph + "," + offset;
    }

    public boolean isChapterStart() {
        // Any offset of zero or below in the first element counts as the chapter start.
        return paragraph == 0 && offset <= 0;
    }

    public void set(ElementMeta other) {
        chapter = other.chapter;
        paragraph = other.paragraph;
        offset = other.offset;
    }

    /**
     * The place as one number that orders as the places do (the highlight table's positions):
     * chapter, element and offset in 24, 20 and 20 bits.
     */
    public long toLong() {
        // Chapter 2, element 3, offset 5 gives 2·2^40 + 3·2^20 + 5. The order holds only while the
        // element and the offset both stay below 2^20.
        return ((long) chapter << 40) | ((long) paragraph << 20) | (offset & 0xfffff);
    }

    public static ElementMeta fromLong(long value) {
        ElementMeta meta = new ElementMeta();
        // Unsigned shifts undo toLong, so fromLong(toLong()) gives back the same three fields
        // while they are in range.
        meta.chapter = (int) (value >>> 40);
        meta.paragraph = (int) ((value >>> 20) & 0xfffff);
        meta.offset = (int) (value & 0xfffff);
        return meta;
    }
}
