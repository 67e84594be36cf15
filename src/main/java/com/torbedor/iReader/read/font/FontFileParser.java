/*
 * Parses the file with FontBox's TTFParser and returns the family name from its naming table; the
 * parsed font is closed in a finally block, even when reading the name throws.
 */
package com.torbedor.iReader.read.font;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;

/**
 * Reads the family name of a TrueType font file from its name table.
 */
public final class FontFileParser {

    public String parse(String path) throws Exception {
        TrueTypeFont font = new TTFParser().parse(new RandomAccessReadBufferedFile(path));
        try {
            return font.getNaming().getFontFamily();
        } finally {
            font.close();
        }
    }
}
