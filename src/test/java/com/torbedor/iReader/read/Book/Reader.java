/*
 * Opens a text book through BookBase.create and drives it as the reading screen would, so tests
 * can read the laid-out page back as strings. The nested Renderer gives the book's page layout a
 * fixed text box of the given width and height, and its drawing calls do nothing. The constructor
 * attaches the renderer and a main-looper handler that records each message's what value. It then
 * waits for the book's load thread and runs the main looper so the posted messages arrive. After a
 * page turn, idle() must be called before messages or last() show that turn's messages; page() and
 * pageText() read the current page's lines from the renderer's line container.
 */
package com.torbedor.iReader.read.Book;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.PageInfo;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.TextPainter;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.Core.cache.PageLayout;
import com.torbedor.iReader.read.Core.cache.TextLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a book the way the reading screen does: a renderer of a given text size on the book's
 * page layout, the surface-ready signal, the handler, the opener thread; records the messages.
 */
final class Reader {
    /** The page box of the reading screen; drawing is the screen's own business. */
    static final class Renderer extends AbstractPageRenderer {
        /**
         * The text box that every size getter reports, while getPageWidth and getPageHeight return
         * 0.
         */
        private final int width, height;

        Renderer(int width, int height) {
            this.width = width;
            this.height = height;
            // page() reads the laid-out lines from this container, reaching it through
            // book.pageLayout.view.
            lineContainer = new PageLayout();
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        @Override public int getTextWidth() { return width; }
        @Override public int getTextHeight() { return height; }
        /**
         * The Reader constructor calls this with style() right after construction, before the
         * renderer is handed to the book.
         */
        @Override public void setLayoutConfig(PageInfo pageStyle) { style = pageStyle; applyTextStyle(); }
        @Override public void resizeBitmaps(int w, int h, boolean landscapeChanged) { }
        @Override public void drawTextLines(PageCursor cursor, Canvas canvas, PageTurner turner) { }
        @Override public void drawContent(TextPainter painter, Canvas canvas) { }
        @Override public Point toScreenPoint(Point p) { return p; }
        @Override public Point toScreenPointIn(PageCursor c, Point p) { return p; }
        @Override public void drawPage(Canvas canvas) { }
        @Override public Point toPagePoint(Point p) { return p; }
        @Override public int getPageWidth() { return 0; }
        @Override public int getPageHeight() { return 0; }
        @Override public int getContentWidth() { return width; }
        @Override public int getContentHeight() { return height; }
        @Override public RectF getPageRect() { return new RectF(0, 0, width, height); }
        @Override public RectF getContentRect() { return new RectF(0, 0, width, height); }
        @Override public int getContentHeight2() { return height; }
        @Override public void drawPage(android.graphics.Bitmap page, Canvas canvas) { }
        @Override public void drawPageToSurface(android.graphics.Bitmap page, android.view.SurfaceHolder holder) { }
        @Override public void drawFrameToSurface(android.view.SurfaceHolder holder) { }
        @Override public void drawCustomToSurface(com.torbedor.iReader.effect.CanvasOverlay overlay, android.view.SurfaceHolder holder) { }
        @Override public void drawSelectionToSurface(com.torbedor.iReader.read.b.scroll.SelectionLayer selection, android.view.SurfaceHolder holder) { }
        @Override public int getPageWidth2() { return width; }
        @Override public int getPageHeight2() { return height; }
        @Override public int getTextTop() { return 0; }
        @Override public int getTextBottom() { return height; }
        @Override public int getTextLeft() { return 0; }
        @Override public int getTextRight() { return width; }
        @Override public int getInnerWidth() { return width; }
    }

    final TextBook book;
    final List<Integer> messages = new ArrayList<Integer>();

    /**
     * The style every Reader lays out with: text size 20, line space 0.5 and an indent of 2. The
     * line breaks the tests expect depend on these values and on the Reader's width.
     */
    static PageInfo style() {
        PageInfo style = new PageInfo();
        style.setFontSize(20);
        style.setFontColor(0xff000000);
        style.setLineSpace(0.5f);
        style.setIndentChar(2);
        return style;
    }

    Reader(String path, int width, int height) throws InterruptedException {
        book = (TextBook) BookBase.create(path);
        Renderer renderer = new Renderer(width, height);
        renderer.setLayoutConfig(style());
        // The book lays out through this renderer; both assignments come before setHandler, so
        // they are in place when the handler is given.
        book.pageLayout.view = renderer;
        book.pageLayout.hasPendingDraw = true;
        book.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        // Waits up to 10 seconds for the opener thread; a thread still running after that does not
        // fail here, only the later assertions. idle() then delivers what was posted to the main
        // looper, which is when the codes reach messages.
        book.loadThread.join(10000);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines of the current page. */
    List<String> page() {
        // The current page is the range startLine to endLine, both inclusive, of the position
        // getPrevPosition returns; each index is a line in the renderer's container.
        PageCursor pos = book.pageLayout.getPrevPosition();
        List<String> lines = new ArrayList<String>();
        for (int i = pos.startLine; i <= pos.endLine; i++) {
            StringBuilder line = new StringBuilder();
            // A line's text is its elements' texts joined in order.
            for (OverflowHandler piece : ((TextLine) book.pageLayout.view.lineContainer.lines.get(i)).elements)
                line.append(piece.getText());
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Joins the page's lines with no separator, so a sentence wrapped over two lines reads whole
     * for the contains and endsWith checks.
     */
    String pageText() {
        StringBuilder text = new StringBuilder();
        for (String line : page())
            text.append(line);
        return text.toString();
    }

    int last() {
        // Returns -1 when nothing has arrived yet, so a comparison with a message code fails
        // instead of throwing.
        return messages.isEmpty() ? -1 : messages.get(messages.size() - 1);
    }
}
