/*
 * Keeps one shared, lazily created object holding the header title, the progress, and an optional
 * selection range that page drawing reads. The setters only store values; nothing is drawn here.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * What the page header and footer show: the chapter title and the reading progress.
 */
public class TextPainter {
    private static TextPainter instance;
    public String title = "";
    public float progress;

    /**
     * Synchronized so that two threads can never create two instances.
     */
    public static synchronized TextPainter getInstance() {
        if (instance == null)
            instance = new TextPainter();
        return instance;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Limits the drawing to the text of a selection; null draws the header and footer. */
    public CursorInfo range;

    public void setRange(CursorInfo range) {
        this.range = range;
    }
}
