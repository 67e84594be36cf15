/*
 * Holds the style settings a renderer lays text out with, as plain fields that each have a getter
 * and a setter. No setter checks or converts its value, and nothing here reacts when a value
 * changes. A style counts as usable only once isReady sees a positive text size, so a fresh
 * object, with every field zero, false or null, is not ready.
 */
package com.torbedor.iReader.read.Core;

/**
 * The page style the text is laid out and drawn with: font, colours, background, spacing, info
 * bars, paddings (around the text) and margins (around the page), in pixels unless noted.
 */
public class PageInfo {
    /** Text size in pixels. */
    private int fontSize;
    private int fontColor;
    private int bgColor;
    /**
     * The path is only stored; nothing here opens it or checks that it exists.
     */
    private String bgImgPath;
    private boolean useBgImg;
    private String fontFamily;
    /** Line spacing, a factor of the line height. */
    private float lineSpace;
    /** Paragraph spacing, a factor of the line height. */
    private float sectSpace;
    /** First-line indent in characters. */
    private float indentChar;
    private boolean showLastLine;
    private boolean indent;
    private boolean showTopInfoBar;
    private boolean showBottomInfoBar;
    /**
     * Kept in pixels whether or not either info bar is shown.
     */
    private int infoBarHeight;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private boolean realBook;

    /**
     * Returns the stored pixel size unchanged, which is 0 until a size is set.
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Any value is kept, including 0 or a negative size, either of which leaves isReady false.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public void setBgImgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
    }

    public boolean isUseBgImg() {
        return useBgImg;
    }

    public void setUseBgImg(boolean useBgImg) {
        this.useBgImg = useBgImg;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    /**
     * The factor is stored as given; a zero or negative factor is not rejected.
     */
    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public float getSectSpace() {
        return sectSpace;
    }

    /**
     * Stored as given, like the line spacing, with no check on its range.
     */
    public void setSectSpace(float sectSpace) {
        this.sectSpace = sectSpace;
    }

    public float getIndentChar() {
        return indentChar;
    }

    /**
     * Counted in characters, not pixels, unlike the paddings and margins.
     */
    public void setIndentChar(float indentChar) {
        this.indentChar = indentChar;
    }

    public boolean isShowLastLine() {
        return showLastLine;
    }

    public void setShowLastLine(boolean showLastLine) {
        this.showLastLine = showLastLine;
    }

    public boolean isIndent() {
        return indent;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    public boolean isShowTopInfoBar() {
        return showTopInfoBar;
    }

    public void setShowTopInfoBar(boolean showTopInfoBar) {
        this.showTopInfoBar = showTopInfoBar;
    }

    public boolean isShowBottomInfoBar() {
        return showBottomInfoBar;
    }

    public void setShowBottomInfoBar(boolean showBottomInfoBar) {
        this.showBottomInfoBar = showBottomInfoBar;
    }

    public int getInfoBarHeight() {
        return infoBarHeight;
    }

    public void setInfoBarHeight(int infoBarHeight) {
        this.infoBarHeight = infoBarHeight;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Paddings and margins are independent fields; setting one side never changes another.
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public boolean isRealBook() {
        return realBook;
    }

    public void setRealBook(boolean realBook) {
        this.realBook = realBook;
    }

    /** True once a text size is set, so text can be laid out with this style. */
    public boolean isReady() {
        // Only the text size is checked, so a style with no colours, font family or paddings still
        // counts as ready.
        return fontSize > 0;
    }
}
