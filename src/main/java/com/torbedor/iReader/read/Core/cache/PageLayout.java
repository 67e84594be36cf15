/*
 * Builds the renderer's list of lines. prepare clears the list and bumps layoutId, then the layout
 * pass calls startLine to open each line and add to append pieces or to note a chapter marker. A
 * PageMarker's chapter waits in chapterStart until the next line is opened, then is stamped onto
 * that line. view.originX follows the x where the next piece on the current line will go.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.read.Core.AbstractPageRenderer;

import java.util.ArrayList;

/**
 * The renderer's lines: the text the PageTurner laid out last. Each new layout gets a new
 * layoutId, which tells page cursors whether their line numbers still hold.
 */
public class PageLayout {
    public ArrayList<TextLine> lines = new ArrayList<TextLine>();
    public int layoutId;
    public TextLine currentLine;
    public long updateTime;
    private AbstractPageRenderer view;
    private int chapterStart = -1;

    /** Starts a new layout: the lines are dropped. */
    public void prepare(AbstractPageRenderer view, boolean reset, int anchor) {
        this.view = view;
        lines.clear();
        currentLine = null;
        chapterStart = -1;
        // Bumping the id makes any cursor still holding line numbers from the previous layout see
        // them as stale.
        layoutId++;
        view.originX = 0;
    }

    /** Adds a piece of text to the current line, or marks a chapter start on the next line. */
    public void add(Object element, boolean inLine) {
        if (element instanceof PageMarker) {
            chapterStart = ((PageMarker) element).chapter;
        } else if (element instanceof OverflowHandler) {
            OverflowHandler piece = (OverflowHandler) element;
            currentLine.add(piece);
            // The next piece starts where the line's width ends; for example, after pieces 120 and
            // 80 px wide, originX is 200.
            view.originX = currentLine.getWidth();
        }
    }

    /** Ends the current line and opens the next one; a line still empty is kept as the next. */
    public void startLine(boolean paragraphStart) {
        view.originX = 0;
        // A current line with no pieces is reused instead of a new one being added, so repeated
        // calls leave no blank lines; a pending chapter mark moves onto it.
        if (currentLine != null && currentLine.elements.isEmpty()) {
            if (chapterStart != -1) {
                currentLine.chapterStart = chapterStart;
                chapterStart = -1;
            }
            return;
        }
        currentLine = new TextLine(paragraphStart, view.getTextWidth(), view.getLineHeight());
        currentLine.chapterStart = chapterStart;
        chapterStart = -1;
        lines.add(currentLine);
    }
}
