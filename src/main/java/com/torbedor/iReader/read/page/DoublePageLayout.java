/*
 * Lays out and paints a two-column spread. drawTextLines fills a left column and then a right
 * column, each getTextHeight()/2 high, and widens line spacing so each column reaches its bottom.
 * resizeBitmaps stores the view width in topPadding and the height in bottomPadding, and nearly
 * every size getter derives from those two fields plus the style's margins, paddings and info
 * bars, so it and setLayoutConfig must run before any measuring or drawing. The surface methods
 * lock a canvas and paint in layers: background, a mirrored edge strip in the left margin, content
 * in margin-shifted coordinates, then the right edge. They unlock the canvas in a finally block.
 */
package com.torbedor.iReader.read.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.effect.CanvasOverlay;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.read.Core.Class.Alignment;

import com.torbedor.iReader.read.Core.Class.TextPainter;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.PageInfo;
import com.torbedor.iReader.read.Core.cache.PageLayout;
import com.torbedor.iReader.read.Core.cache.TextLine;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.b.scroll.SelectionLayer;

import java.util.ArrayList;

/**双页渲染器*/
final public class DoublePageLayout extends com.torbedor.iReader.read.Core.AbstractPageRenderer {

    public DoublePageLayout() {
        super();

        pageMode = 2;
        valid = true;
        lineContainer = new PageLayout();

        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setLinearText(false);
        textPaint.setTextAlign(Paint.Align.LEFT);

        highlightPaint = new Paint();
        // The top byte 0x55 is the ARGB alpha, so highlights are translucent over the text.
        highlightPaint.setColor(0x552E4F51);

        // 标题画笔
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setLinearText(false);
        titlePaint.setTextAlign(Paint.Align.LEFT);

        contentPainter = new DoublePageContentPainter();
    }

    /**
     * Created once in the constructor and reused by every drawContent call.
     */
    DoublePageContentPainter contentPainter;

    /**
     * Fills the whole canvas, so it must be the first step of each paint sequence. With a
     * background image it first calls initHelper if pageHelper is still null. It recycles the
     * "iReader_BG" cache entry when pageTitle and the style's image path are not the same
     * reference, then draws that entry at the origin.
     */
    final private void drawBackground(Canvas canvas) {
        if (style.isUseBgImg()) {
            if (pageHelper == null)
                initHelper();
            if (pageTitle != style.getBgImgPath()) {
                BitmapCache.getInstance().getCachedBitmap(pageHelper, "iReader_BG").recycle();
            }
            canvas.drawBitmap(BitmapCache.getInstance().getCachedBitmap(pageHelper, "iReader_BG"), 0, 0, null);
        } else {
            canvas.drawColor(style.getBgColor());
        }
    }

    /**
     * Paints the right_side nine-patch into the left margin, mirrored, so one image serves both
     * outer edges.
     */
    final private void drawFlippedRightEdge(Canvas canvas) {
        Bitmap bmpRight = BitmapCache.getInstance().getBitmap(R.drawable.right_side, null);
        NinePatch rightSide = new NinePatch(bmpRight, bmpRight.getNinePatchChunk(), null);
        canvas.save();

        Matrix matrix = new Matrix();
        // This matrix maps x to marginLeft - x. With marginLeft 20, x 0 lands at 20 and x 20 lands
        // at 0, so the rect 0..marginLeft fills the left margin with the image flipped. setMatrix
        // replaces the canvas matrix outright, which is why save and restore surround it.
        float[] values = new float[] {
                -1, 0, style.getMarginLeft(),
                0, 1, 0,
                0, 0, 1
        };
        matrix.setValues(values);
        canvas.setMatrix(matrix);

        rightSide.draw(canvas, new Rect(0, style.getMarginTop(), style.getMarginLeft(), (int) bottomPadding - style.getMarginBottom()));
        canvas.restore();
    }

    /**
     * The strip covers the last marginRight pixels of the width held in topPadding, between the
     * top and bottom margins.
     */
    final private void drawRightEdge(Canvas canvas) {
        Bitmap bmpRight = BitmapCache.getInstance().getBitmap(R.drawable.right_side, null);
        NinePatch rightSide = new NinePatch(bmpRight, bmpRight.getNinePatchChunk(), null);
        rightSide.draw(canvas, new Rect((int) topPadding - style.getMarginRight(), style.getMarginTop(), (int) topPadding,
                (int) bottomPadding - style.getMarginBottom()));
    }

    /**
     * The spine is centred on half the inner width and is marginRight + marginLeft wide, so it
     * covers the gutter between the two columns. drawFrameToSurface translates by the margins
     * before calling it.
     */
    final private void drawBookSpine(Canvas canvas) {
        Bitmap bitmapMiddle = BitmapCache.getInstance().getBitmap(R.drawable.book_spine, null);
        NinePatch patchMiddle = new NinePatch(bitmapMiddle, bitmapMiddle.getNinePatchChunk(), null);

        int left = getInnerWidth() / 2 - style.getMarginRight();
        int right = getInnerWidth() / 2 + style.getMarginLeft();
        int top = style.getMarginTop();
        int bottom = getContentHeight2() - style.getMarginBottom();

        Rect rect = new Rect(left, top, right, bottom);

        patchMiddle.draw(canvas, rect);
    }

    /** 获取正文高度 */
    @Override
    final public int getContentHeight2() {
        // This is the height inside the top and bottom margins, and resizeBitmaps sizes both page
        // bitmaps with it. For example, a height of 1000 with margins of 20 gives 960.
        return (int) bottomPadding - style.getMarginTop() - style.getMarginBottom();
    }

    /**
     * Adds the left padding, and vertically the top padding plus the top info bar height from
     * getPageWidth; no margin is added.
     */
    @Override
    final public Point toScreenPoint(Point ptCurr) {
        Point ptResult = new Point();
        ptResult.x = ptCurr.x + style.getPaddingLeft();
        ptResult.y = ptCurr.y + style.getPaddingTop() + getPageWidth();
        return ptResult;
    }

    /**
     * Gives a point relative to the cursor's text area by removing the margins and then area.left
     * and area.top. The area must already have been set by drawTextLines.
     */
    @Override
    final public Point toScreenPointIn(PageCursor currPageCursor, Point ptCurr) {
        Point ptResult = new Point();
        ptResult.x = (int) (ptCurr.x - style.getMarginLeft() - currPageCursor.area.left);
        ptResult.y = (int) (ptCurr.y - style.getMarginTop() - currPageCursor.area.top);
        return ptResult;
    }

    /**
     * Width and height are stored first because getInnerWidth and getContentHeight2 read them to
     * size the new bitmaps. Old bitmaps are recycled only when present and not yet recycled, so a
     * first call with null fields works. For example, 1600×1000 with all margins at 20 gives two
     * 1560×960 ARGB_8888 bitmaps.
     */
    @Override
    final public void resizeBitmaps(int width, int height, boolean landscapeChanged) {
        topPadding = width;
        bottomPadding = height;
        if (bitmapB != null && !bitmapB.isRecycled()) {
            bitmapB.recycle();
        }

        if (bitmapA != null && !bitmapA.isRecycled()) {
            bitmapA.recycle();
        }
        bitmapB = Bitmap.createBitmap(getInnerWidth(), getContentHeight2(), Bitmap.Config.ARGB_8888);
        bitmapA = Bitmap.createBitmap(getInnerWidth(), getContentHeight2(), Bitmap.Config.ARGB_8888);
    }

    /**
     * A null canvas makes this a no-op. Later steps paint over earlier ones, so the page bitmap at
     * the margin offset goes over the picture, and the right edge is painted last.
     */
    @Override
    final public void drawPage(Bitmap bitmap, Canvas canvas) {
    	if (null != canvas) {
            drawBackground(canvas);
    		drawFlippedRightEdge(canvas);
            // The picture is drawn with the origin at the margin corner. restore undoes the shift
            // before the bitmap is drawn, so the bitmap's offset is passed explicitly.
            canvas.save();
            canvas.translate(style.getMarginLeft(), style.getMarginTop());
            if (picture != null) {
                picture.draw(canvas);
            }
            canvas.restore();
            canvas.drawBitmap(bitmap, style.getMarginLeft(), style.getMarginTop(), null);
            drawRightEdge(canvas);
        }
    }

    /**
     * Same layering as drawPage, but on a locked surface, and the bitmap is drawn inside the
     * translation at 0,0, which reaches the same margin offset. The canvas is posted only if the
     * lock returned one, even when drawing throws.
     */
    @Override
    final public void drawPageToSurface(Bitmap bmpPage, SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBackground(canvas);
    			drawFlippedRightEdge(canvas);
                canvas.save();
                canvas.translate(style.getMarginLeft(), style.getMarginTop());
                if (picture != null) {
                    picture.draw(canvas);
                }
                canvas.drawBitmap(bmpPage, 0, 0, null);
                canvas.restore();
                drawRightEdge(canvas);
            }
        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Paints only the two edge strips; background and content are left to the caller.
     */
    @Override
    final public void drawPage(Canvas canvas) {
        drawFlippedRightEdge(canvas);
        drawRightEdge(canvas);
    }

    /**
     * Paints an empty spread of background, both edges and the spine, with no text.
     */
    @Override
    final public void drawFrameToSurface(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBackground(canvas);
    			drawFlippedRightEdge(canvas);
                canvas.save();
                canvas.translate(style.getMarginLeft(), style.getMarginTop());
                drawBookSpine(canvas);
                canvas.restore();
                drawRightEdge(canvas);
            }
        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The overlay paints in margin-shifted coordinates, between the left-margin strip and the
     * right edge.
     */
    @Override
    final public void drawCustomToSurface(CanvasOverlay canvasOverlay, SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBackground(canvas);
    	    	drawFlippedRightEdge(canvas);
                canvas.save();
                canvas.translate(style.getMarginLeft(), style.getMarginTop());
                canvasOverlay.draw(canvas);
                canvas.restore();
                drawRightEdge(canvas);
            }

        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * save and restore throw away any transform or clip the content painter leaves on the canvas.
     */
    @Override
    final public void drawContent(TextPainter perTextPainter, Canvas canvas) {
    	canvas.save();
        contentPainter.draw(perTextPainter, canvas, this);
    	canvas.restore();
    }

    /**
     * Runs two passes from currPageCursor.startLine with the same break rules: the first only
     * measures spare height per column, the second draws. The draw pass reuses nColBreakLine from
     * the measuring pass, so both must break at the same line. Results go into the cursor:
     * endLine, lineBottoms, area and the start and end elements.
     */
    @Override
    final public void drawTextLines(PageCursor currPageCursor, Canvas tempCanvas,
                                    PageTurner perChapterProvider) {
        highlighted = false;
        this.underlined = false;

        float fAutoSpacingL = 0, fAutoSpacingR = 0;
        // getTextHeight returns twice one column's height, so half of it is what a single column
        // holds.
        int nHalfHeight = getTextHeight() / 2;
        int nLeft = style.getPaddingLeft();
        int transY = style.getPaddingTop() + getPageWidth();
        style.getPaddingBottom();
        getPageHeight();
        // nRight is the step from the left column's origin to the right column's: padding, text
        // width, padding and both gutter margins. For example, paddings of 40, a text width of 680
        // and margins of 20 give 800.
        int nRight = style.getPaddingLeft() + getTextWidth() + style.getPaddingRight() + style.getMarginLeft()
                + style.getMarginRight();

        ArrayList<TextLine> paraLines = lineContainer.lines;
        boolean bIsPageBreak = false;
        int nColBreakLine = 0;
        int startLine = currPageCursor.startLine, endLine = lineContainer.lines.size();
        TextLine currLine = null;
        float fLineLastWidth = 0, currLineHeight = 0, fColumnHeight = 0;
        boolean bFirstInColumn = true;

        // 计算左右两栏的行距补偿
        for (int i = startLine; i < endLine; i++) {
            currLine = paraLines.get(i);

            if (currLine.hasIndent)
                fLineLastWidth = charWidth;
            else
                fLineLastWidth = 0;

            if (currLine.getAlignment().isRight())
                fLineLastWidth += getTextWidth() - currLine.getWidth();

            // Uses the same first-in-column flag as the draw pass, so measured heights match drawn
            // ones.
            currLineHeight = getLineOffset(currLine, bFirstInColumn);

            // On the first overflow the left column ends, and its spare height is shared over the
            // n-1 gaps between its n lines so the last line lands on the bottom. For example, a
            // 600 column with 10 lines totalling 570 and a break at i=10 gives 30/9 ≈ 3.33. A
            // column holding a single line gets nothing.
            if (!bIsPageBreak && fColumnHeight + currLineHeight > nHalfHeight) {
                if (i > currPageCursor.startLine + 1) {
                    fAutoSpacingL = (nHalfHeight - fColumnHeight) / (i - currPageCursor.startLine - 1);
                }
                bIsPageBreak = true;
                bFirstInColumn = true;
                fColumnHeight = 0;
                // 当前行转入右栏重新计算
                nColBreakLine = i;
                // Stepping back makes the same line be measured again as the first line of the
                // right column.
                i--;
                continue;
            }

            // On the second overflow the right column is full: its spare height is divided by its
            // line count and measuring stops. If the lines run out first, the spacing stays 0.
            if (fColumnHeight + currLineHeight > nHalfHeight) {
                if (i > nColBreakLine) {
                    fAutoSpacingR = (nHalfHeight - fColumnHeight) / (i - nColBreakLine);
                }
                break;
            }

            fColumnHeight += currLineHeight;
            bFirstInColumn = false;
        }

        // Spacing above 8 pixels is dropped rather than applied. For example, 100 spare pixels
        // over 9 gaps would be about 11.1, so it becomes 0 and the column keeps normal spacing.
        if (fAutoSpacingL > 8.0F) {
            fAutoSpacingL = 0;
        }

        if (fAutoSpacingR > 8.0F) {
            fAutoSpacingR = 0;
        }

        String debug = "";
        debug += "fixhl:" + fAutoSpacingL;
        debug += "," + "fixhr:" + fAutoSpacingR;

        bIsPageBreak = false;
        float currLeftTab = 0, lineLastWidth = 0;
        float transX = 0;
        float fHeight = 0;
        boolean bFirstLine = true;

        tempCanvas.save();
        // Line x values below are relative to the left padding, and y values to the point below
        // the top padding and top info bar.
        tempCanvas.translate(nLeft, transY);

        TextLine line = null;
        for (int i = currPageCursor.startLine, size = paraLines.size(); i < size; ++i) {
            line = paraLines.get(i);
            Alignment lineAlign = line.getAlignment();
            lineLastWidth = currLeftTab;

            // The indent is added only to lines that are neither left- nor right-aligned.
            if (line.hasIndent && !lineAlign.isLeft() && !lineAlign.isRight())
                lineLastWidth += charWidth;

            // For centred lines this reduces to transX + (textWidth - lineWidth)/2, so any indent
            // is dropped and centring is measured from the current column's origin. For example, a
            // text width of 680, a line of 480 and transX 800 give x = 900.
            if (lineAlign.isCenter()) {
                float fAlignDeltaX = (getTextWidth() - line.getWidth()) / 2.0F;
                lineLastWidth += fAlignDeltaX - (lineLastWidth - transX);
            }
            if (lineAlign.isRight()) {
                lineLastWidth += getTextWidth() - line.getWidth();
            }

            float fLineHeight = getLineOffset(line, bFirstLine);

            // Left column full: both the tab and the column origin move to nRight, and this line
            // is redone there.
            if (!bIsPageBreak && fHeight + fLineHeight > nHalfHeight) {
                // 左栏已满，当前行转入右栏
                bFirstLine = true;
                bIsPageBreak = true;
                fHeight = 0;
                i--;
                currLeftTab = nRight;
                transX = nRight;
                continue;
            }

            // Right column full: this line and the ones after it are not drawn on this spread.
            if (fHeight + fLineHeight > nHalfHeight) {
                break;
            }

            // Only drawn lines update endLine, so it ends on the last line that fitted.
            currPageCursor.endLine = i;
            fHeight += fLineHeight;

            // The line's running bottom plus the column spacing times its index in the column; the
            // first line of each column gets no extra.
            float lineTop;
            if (bIsPageBreak)
                lineTop = (i - nColBreakLine) * fAutoSpacingR + fHeight;
            else
                lineTop = (i - currPageCursor.startLine) * fAutoSpacingL + fHeight;

            line.draw(tempCanvas, textPaint, lineLastWidth, lineTop);
            currLeftTab = (bIsPageBreak ? nRight : 0);

            // lineBottoms has a fixed length, so lines past it are drawn but not recorded.
            if (i - currPageCursor.startLine < currPageCursor.lineBottoms.length)
                currPageCursor.lineBottoms[i - currPageCursor.startLine] = lineTop;

            bFirstLine = false;
        }

        tempCanvas.restore();
        // Drawn after restore, so the spine is placed independently of the text translation.
        drawBookSpine(tempCanvas);

        if (currPageCursor.area == null) {
            currPageCursor.area = new RectF();
        }

        // The area spans both columns horizontally and one column's height vertically.
        currPageCursor.area.top = bIsPageBreak ? transY + 0 : transY;
        currPageCursor.area.left = nLeft;
        currPageCursor.area.right = nLeft + nRight + getTextWidth();
        currPageCursor.area.bottom = currPageCursor.area.top + getTextHeight() / 2 - 0.0F;

        // The start element comes from the page's first line and the end element from the last
        // line drawn.
        TextLine forefooterLine = paraLines.get(currPageCursor.startLine);
        TextLine rearFooterLine = paraLines.get(currPageCursor.endLine);

        if (forefooterLine != null && rearFooterLine != null) {
            currPageCursor.cursor.setElement(true, forefooterLine.start);
            currPageCursor.cursor.setElement(false, rearFooterLine.end);
        }
    }

    @Override
    final public void setLayoutConfig(PageInfo pageStyle) {
        style = pageStyle;
        applyTextStyle();
    }

	// 双页模式下不绘制选区
	@Override
	final public void drawSelectionToSurface(SelectionLayer selectionLayer, SurfaceHolder holder) {
	}

    @Override
    final public Point toPagePoint(Point ptScreen) {
        Point ptResult = new Point();
        ptResult.x = ptScreen.x + style.getMarginLeft() + style.getPaddingLeft();
        ptResult.y = ptScreen.y + style.getMarginTop() + style.getPaddingTop() + getPageWidth();
        return ptResult;
    }

    /**
     * Height of the top info bar, or 0 when the bar is hidden; it is part of the vertical offset
     * above the text in several methods.
     */
    @Override
    final public int getPageWidth() {
        return style.isShowTopInfoBar() ? style.getInfoBarHeight() : 0;
    }

    /**
     * Height of the bottom info bar, or 0 when hidden.
     */
    @Override
    final public int getPageHeight() {
        return style.isShowBottomInfoBar() ? style.getInfoBarHeight() : 0;
    }

    @Override
     final public int getContentWidth() {
        return style.getMarginTop();
    }

    @Override
    final public int getContentHeight() {
        // Height down to the bottom margin, less the bottom info bar.
        return (int) bottomPadding - style.getMarginBottom() - getPageHeight();
    }

    @Override
    final public RectF getPageRect() {
        // Starts at the left margin, spans the inner width, and is as tall as the space inside the
        // margins, starting at y 0.
        RectF contentRect = new RectF(style.getMarginLeft(), 0, style.getMarginLeft() + getInnerWidth(), getContentHeight2());
        return contentRect;
    }

    // empty in two-page mode
    @Override
    final public RectF getContentRect() {
        return new RectF(0, 0, 0, 0);
    }

    @Override
    final public int getPageWidth2() { return (int) topPadding; }

    @Override
    final public int getPageHeight2() {  return (int) bottomPadding;}

    @Override
    final public int getTextTop() {
        // Text top is the top margin, then the top info bar, then the top padding.
        return style.getMarginTop() + getPageWidth() + style.getPaddingTop();
    }

    @Override
    final public int getTextBottom() {
        return (int) bottomPadding - style.getMarginBottom() - getPageHeight() - style.getPaddingBottom();
    }

    @Override
    final public int getTextLeft() {
        return style.getPaddingLeft();
    }

    @Override
    final public int getTextRight() {
        return (int) topPadding - style.getMarginRight() - style.getPaddingRight() - style.getMarginLeft();
    }

    @Override
    final public int getTextWidth() {
        // Width of one column: half the view width less one set of paddings and margins. For
        // example, width 1600, paddings 40 and margins 20 give 800 - 120 = 680.
        return (int) (topPadding / 2) - style.getPaddingLeft() - style.getPaddingRight() - style.getMarginLeft() - style.getMarginRight();
    }

    @Override
    final public int getTextHeight() {
        // Twice one column's usable height, which drawTextLines halves back. For example, height
        // 1000, paddings 30, margins 20, a 40 top bar and no bottom bar give 2×(1000-60-40-40) =
        // 1720, so a column is 860.
        return (int) (bottomPadding * 2.0F) - style.getPaddingTop() * 2 - style.getPaddingBottom() * 2 - style.getMarginTop() * 2 -
                style.getMarginBottom() * 2 - getPageWidth() * 2 - getPageHeight() * 2;
    }

    /** 获取内容级宽 */
    @Override
    final public int getInnerWidth() {
        // For a width of 1600 and margins of 20 this is 1560.
        return (int) topPadding - style.getMarginLeft() - style.getMarginRight();
    }

}
