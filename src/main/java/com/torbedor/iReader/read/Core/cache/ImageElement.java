package com.torbedor.iReader.read.Core.cache;

/**
 * A picture of the book; it holds no text, so the text layout passes over it.
 */
public class ImageElement extends LineItem {
    private int width, height;

    public ImageElement(long offset, boolean inline) {
        super(offset, 0, !inline);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSourceId() {
        return offset;
    }
}
