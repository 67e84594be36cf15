/*
 * Extends PlainText with the run's own style values, each stored by its setter. Unset fields keep
 * Java defaults (0 or null). The margin and alignment setters write fields inherited from
 * LineItem.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.read.Core.Class.Alignment;

/**
 * A run of text with its own style.
 */
public class StyledText extends PlainText {
    private byte fontSize;
    private String fontName;
    private String styleName;
    private int color;
    private int backgroundColor;

    public StyledText(StyleFlags flags, long offset, int length) {
        super(flags, offset, length);
    }

    public void setFontSize(byte fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    /** The run's link (a note reference's href), null when it has none. */
    public String getStyleName() {
        return styleName;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Margins are bytes, so each lies between -128 and 127.
     */
    public void setMarginLeft(byte margin) {
        marginLeft = margin;
    }

    public void setMarginTop(byte margin) {
        marginTop = margin;
    }

    public void setMarginRight(byte margin) {
        marginRight = margin;
    }

    public void setMarginBottom(byte margin) {
        marginBottom = margin;
    }

    public void setAlignment(byte value) {
        // Alignment.valueOf turns the stored byte into the enum; the mapping is defined in
        // Alignment.
        alignment = Alignment.valueOf(value);
    }
}
