/*
 * Turns a place in the book into one page. Each move asks the PageTurner to lay text out into the
 * renderer's line container, then picks the run of lines that fits the text height. setLines is
 * the only place that writes startLine, endLine, lineBottoms, both places and layoutRef, so these
 * always describe the same container. commit and movePrev fill forward from a start, while
 * moveNext measures backward from an end. A move returns false when the load fails or no line is
 * left, and by then the range has already been collapsed onto one of its ends.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.PageLayout;
import com.torbedor.iReader.read.Core.cache.TextLine;

import java.util.List;

/**
 * One page: its first and last place in the book, and the lines of the renderer's line
 * container (layout layoutRef) it shows. The moves lay text out through the PageTurner and
 * fill the text height of the renderer with lines.
 */
public class PageCursor {
    public CursorInfo cursor = new CursorInfo();
    /** The layoutId of the line container that startLine and endLine refer to. */
    public int layoutRef = -1;
    public int startLine;
    public int endLine;
    /** Bottom of each shown line, from startLine on, measured from the text top. */
    public float[] lineBottoms = new float[0];
    public int anchorIndex = -1;

    /** Lays the text out again around the page start and fills the page from there. */
    public boolean commit(PageTurner turner) {
        // Collapses the range onto its start; the lines chosen later decide the new end.
        cursor.setElement(false, cursor.getElement(true));
        if (!turner.loadForward(this))
            return false;
        List lines = turner.view.lineContainer.lines;
        ElementMeta start = cursor.getElement(true);
        int first = 0;
        // Picks the last line that starts at or before the page start, so a start inside a line
        // still shows that line. With lines starting at offsets 0, 40 and 80 and a start at 50,
        // first is 1.
        for (int i = 0; i < lines.size(); i++) {
            if (ElementMeta.compare(((TextLine) lines.get(i)).start, start) > 0)
                break;
            first = i;
        }
        return fillForward(turner, first);
    }

    /** The page after this one: text from the page end on. */
    public boolean movePrev(PageTurner turner, boolean relayout) {
        // The old end becomes the new start, so pages follow each other with no gap and no
        // overlap.
        cursor.setElement(true, cursor.getElement(false));
        if (!turner.loadAfter(this))
            return false;
        return fillForward(turner, 0);
    }

    /**
     * The page before this one: text up to the page start. From a chapter's end it is the page
     * holding the chapter's last line, cut as the forward fill cuts the chapter from its start.
     */
    public boolean moveNext(PageTurner turner, boolean relayout) {
        // Collapses the range onto its start, which is the place the page before must end at.
        cursor.setElement(false, cursor.getElement(true));
        if (!turner.loadBackward(this))
            return false;
        List lines = turner.view.lineContainer.lines;
        ElementMeta start = cursor.getElement(true);
        // A start at or past the length of the chapter's last element means the wanted page is the
        // last page of the chapter.
        if (start.paragraph == turner.chapterIndex.getLineCount(start.chapter) - 1
                && start.offset >= turner.chapterIndex.getLine(start.chapter, start.paragraph).getLength()) {
            // Paging forward again from the chapter start puts the breaks exactly where forward
            // reading puts them, so going back never shows a page that reading forward would not.
            ElementMeta chapterStart = new ElementMeta();
            chapterStart.chapter = start.chapter;
            cursor.setElement(false, chapterStart);
            // Each loop step moves one page on. It loads more text while the chapter goes on after
            // the container's last line; otherwise it takes the next lines already in the
            // container. The loop stops when canMove is false or a step fails.
            boolean moved = movePrev(turner, relayout);
            // pages go on in the lines laid out once they reach the chapter's end
            while (moved && canMove(turner))
                moved = turner.hasRoomFor(((TextLine) lines.get(lines.size() - 1)).end)
                        ? movePrev(turner, relayout) : fillForward(turner, endLine + 1);
            return moved;
        }
        // Finds the last line that ends at or before the page start; that line closes the page
        // before.
        int last = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (ElementMeta.compare(((TextLine) lines.get(i)).end, start) > 0)
                break;
            last = i;
        }
        // No line ends before the start, so the page is filled forward from the container's first
        // line instead.
        if (last < 0)
            return fillForward(turner, 0);
        AbstractPageRenderer view = turner.view;
        // Adds lines upward from last until the next one would overflow the text height. The last
        // line is always kept, even if it is too tall.
        float height = 0;
        int first = last;
        // measured as fillForward does: the page's first line without its paragraph spacing
        while (first >= 0) {
            float lineHeight = view.getLineOffset((TextLine) lines.get(first), true);
            if (height + lineHeight > view.getTextHeight() && first < last)
                break;
            height += view.getLineOffset((TextLine) lines.get(first), false);
            first--;
        }
        // first stops one line above the top line kept, or at -1 after taking every line.
        return setLines(turner, first + 1, last);
    }

    /** True while the chapter goes on after this page. */
    public boolean canMove(PageTurner turner) {
        return turner.hasRoomFor(cursor.getElement(false));
    }

    /** True while the chapter has text before this page. */
    public boolean isPending() {
        return !cursor.getElement(true).isChapterStart();
    }

    public void assignFrom(PageCursor other) {
        cursor.setElement(true, other.cursor.getElement(true));
        cursor.setElement(false, other.cursor.getElement(false));
        layoutRef = other.layoutRef;
        startLine = other.startLine;
        endLine = other.endLine;
        // The array is copied, so a later fill of either page leaves the other page's bottoms
        // alone.
        lineBottoms = other.lineBottoms.clone();
        anchorIndex = other.anchorIndex;
    }

    /** Reading progress at the page start (end = false) or end. */
    public float getPageIndex(PageTurner turner, boolean end) {
        return turner.chapterIndex.getReadProgress(cursor.getElement(!end));
    }

    /**
     * Takes lines from first onward while they fit the text height, always including the first
     * one. It returns false only when first is past the last line.
     */
    private boolean fillForward(PageTurner turner, int first) {
        List lines = turner.view.lineContainer.lines;
        if (first >= lines.size())
            return false;
        AbstractPageRenderer view = turner.view;
        float height = 0;
        int last = first;
        for (int i = first; i < lines.size(); i++) {
            // The first line is measured with the flag true, just as setLines measures it, so this
            // check and the stored bottoms agree.
            float lineHeight = view.getLineOffset((TextLine) lines.get(i), i == first);
            if (height + lineHeight > view.getTextHeight() && i > first)
                break;
            height += lineHeight;
            last = i;
        }
        return setLines(turner, first, last);
    }

    /**
     * Both indexes must lie in the current container, with first at most last; lineBottoms gets
     * one entry per line.
     */
    private boolean setLines(PageTurner turner, int first, int last) {
        PageLayout container = turner.view.lineContainer;
        startLine = first;
        endLine = last;
        lineBottoms = new float[last - first + 1];
        float bottom = 0;
        for (int i = first; i <= last; i++) {
            // Bottoms accumulate: line heights of 30, 32 and 30 give bottoms of 30, 62 and 92.
            bottom += turner.view.getLineOffset(container.lines.get(i), i == first);
            lineBottoms[i - first] = bottom;
        }
        cursor.setElement(true, container.lines.get(first).start);
        cursor.setElement(false, container.lines.get(last).end);
        // Recording the container's id ties startLine and endLine to this exact layout.
        layoutRef = container.layoutId;
        return true;
    }

    /** The text box of the page as last drawn. */
    public android.graphics.RectF area;
    /** The stored highlights drawn on the page. */
    public List highlights;
}
