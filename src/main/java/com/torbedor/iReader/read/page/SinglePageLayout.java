/*
 * Lays out and paints a single page. drawTextLines fits lines from the cursor's start into
 * getTextHeight() and spreads the spare height evenly over them. For a real-book style the margins
 * become edge strips drawn with the left and right nine-patches, and the page shifts down by the
 * top margin; otherwise those insets are 0. resizeBitmaps stores the width in topPadding and the
 * height in bottomPadding, which the geometry getters read, so it must run before drawing. The
 * surface methods paint background, left edge, content and right edge in that order, and unlock in
 * finally.
 */
package com.torbedor.iReader.read.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.effect.CanvasOverlay;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.util.DisplayUtil;

import com.torbedor.iReader.read.Core.Class.TextPainter;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.PageInfo;
import com.torbedor.iReader.read.Core.cache.PageLayout;
import com.torbedor.iReader.read.Core.cache.TextLine;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.b.scroll.SelectionLayer;

import java.util.ArrayList;

/** 单页内容布局类 */
final public class SinglePageLayout extends com.torbedor.iReader.read.Core.AbstractPageRenderer {
    // 内容绘制
    SinglePageContentPainter contentPainter;

    public SinglePageLayout() {
        super();

        valid = true;
        // 行容器
        lineContainer = new PageLayout();

        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setLinearText(false);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // 高亮颜色
        highlightPaint = new Paint();
        highlightPaint.setColor(0x552E4F51);

        // 标题画笔
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setLinearText(false);
        titlePaint.setTextAlign(Paint.Align.LEFT);

        // 内容区域绘制类
        contentPainter = new SinglePageContentPainter();
    }

    private int getLeftInset() {
        return !style.isRealBook() ? style.getPaddingLeft() : style.getPaddingLeft();
    }

    /**
     * Each inset and edge width is the matching style margin for a real-book style and 0
     * otherwise, so a plain page uses the full view.
     */
    private int getBottomInset() {
        return !style.isRealBook() ? 0 : style.getMarginBottom();
    }
    
    private int getLeftEdgeWidth() {
    	return !style.isRealBook() ? 0 : style.getMarginLeft();
    }
    
    private int getRightEdgeWidth() {
    	return !style.isRealBook() ? 0 : style.getMarginRight();	
    }

    private int getTopInset() {
        return !style.isRealBook() ? 0 : style.getMarginTop();
    }

    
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
     * The strip runs from x 0 to the left edge width, between the top and bottom insets; for a
     * plain style the rect has zero width.
     */
    final private void drawLeftEdge(Canvas canvas) {
        Bitmap bmpLeft = BitmapCache.getInstance().getBitmap(R.drawable.left_side, null);
        NinePatch leftSide = new NinePatch(bmpLeft, bmpLeft.getNinePatchChunk(), null);        
        leftSide.draw(canvas, new Rect(0, getTopInset(), getLeftEdgeWidth(), (int) bottomPadding - getBottomInset()));
    }

    /**
     * The strip covers the last getRightEdgeWidth() pixels of the width.
     */
    final private void drawRightEdge(Canvas canvas) {
        Bitmap bmpRight = BitmapCache.getInstance().getBitmap(R.drawable.right_side, null);
        NinePatch rightSide = new NinePatch(bmpRight, bmpRight.getNinePatchChunk(), null);
        rightSide.draw(canvas, new Rect((int) topPadding - getRightEdgeWidth(), getTopInset(),
                (int) topPadding, (int) bottomPadding - getBottomInset()));
    }

    /**
     * Height between the insets, which is the full height for a plain style.
     */
    @Override
    final public int getContentHeight2() {
    	return (int) bottomPadding - getTopInset() - getBottomInset();
    }

    /**
     * Adds the left edge and left inset, plus the top padding and top info bar; unlike toPagePoint
     * it leaves out the top inset.
     */
    @Override
    final public Point toScreenPoint(Point ptCurr) {
        Point ptResult = new Point();
        ptResult.x = ptCurr.x + getLeftEdgeWidth() + getLeftInset();
        ptResult.y = ptCurr.y + style.getPaddingTop() + getPageWidth();
        return ptResult;
    }

    /**
     * Relative to the text area recorded by drawTextLines, which must have set it first.
     */
    @Override
    final public Point toScreenPointIn(PageCursor currPageCursor, Point ptCurr) {
        Point ptResult = new Point();
        ptResult.x = (int) (ptCurr.x - currPageCursor.area.left);
        ptResult.y = (int) (ptCurr.y - currPageCursor.area.top);
        return ptResult;
    }

    /**
     * Sizes are stored before the bitmaps are made because the getters read them. When
     * landscapeChanged is true both bitmaps take the sizes DisplayUtil.toTextureSize returns for x
     * and y; otherwise they are exactly x by y.
     */
    @Override
    final public void resizeBitmaps(int x, int y, boolean landscapeChanged) {
        topPadding = x;
        bottomPadding = y;
        if (bitmapB != null && !bitmapB.isRecycled()) {
            bitmapB.recycle();
        }

        if (bitmapA != null && !bitmapA.isRecycled()) {
            bitmapA.recycle();
        }

        if (landscapeChanged) {
            bitmapB = Bitmap.createBitmap(DisplayUtil.toTextureSize(x), DisplayUtil.toTextureSize(y), Bitmap.Config.ARGB_8888);
            bitmapA = Bitmap.createBitmap(DisplayUtil.toTextureSize(x), DisplayUtil.toTextureSize(y), Bitmap.Config.ARGB_8888);
        } else {
            bitmapB = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            bitmapA = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * The picture is drawn at the canvas origin and then painted over. The page bitmap goes at y =
     * top inset so it sits below the top edge.
     */
    @Override
    final public void drawPage(Bitmap bitmap, Canvas canvas) {
        if (null != canvas) {
            drawBackground(canvas);
            drawLeftEdge(canvas);
            if (picture != null)
                picture.draw(canvas);
            canvas.drawBitmap(bitmap, 0, getTopInset(), null);
            drawRightEdge(canvas);
        }
    }

    /**
     * Same layering on a locked surface; only a canvas that was actually locked is posted.
     */
    @Override
    final public void drawPageToSurface(Bitmap bmpPage, SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBackground(canvas);
                drawLeftEdge(canvas);
                if (picture != null)
                    picture.draw(canvas);
                canvas.drawBitmap(bmpPage, 0, getTopInset(), null);
                drawRightEdge(canvas);
            }
        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    final public void drawPage(Canvas canvas) {
    	drawLeftEdge(canvas);
        drawRightEdge(canvas);
    }

    /**
     * Paints an empty page of background and both edges, with no content.
     */
    @Override
    final public void drawFrameToSurface(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBackground(canvas);
                drawLeftEdge(canvas);
                drawRightEdge(canvas);
            }

        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    final public void drawCustomToSurface(CanvasOverlay canvasOverlay, SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBackground(canvas);
                drawLeftEdge(canvas);
                canvas.save();
                // The overlay is shifted down by the top inset to line up with where page bitmaps
                // are drawn.
                final int translateY = getTopInset();
                canvas.translate(0, translateY);
                canvasOverlay.draw(canvas);
                canvas.restore();
                drawRightEdge(canvas);
            }
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // 在Page中绘制内容区域
    @Override
    final public void drawContent(TextPainter perTextPainter, Canvas canvas) {
        // Passes true to the content painter, whereas drawSelectionToSurface passes false.
        canvas.save();
        contentPainter.draw(perTextPainter, canvas, this, true);
        canvas.restore();
    }

    // 在绘制Page下，普通模式翻页的多行绘制
    @Override
    final public void drawTextLines(PageCursor currPageCursor, Canvas tempCanvas,
                                    PageTurner perChapterProvider) {
        // Two passes from currPageCursor.startLine. The first measures how much height is spare;
        // the second draws and fills endLine, lineBottoms, area and the start and end elements.
        this.highlighted = false;
        this.underlined = false;

        float fHeightLeft = 0, fLineLeft = 0, xAdjustment = 0;
        // yAdjustment is the available text height. xAdjustment, filled below, is the extra gap
        // added per line.
        int yAdjustment = getTextHeight();

        int transX = getLeftEdgeWidth() + getLeftInset();
        int transY = style.getPaddingTop() + getPageWidth();

        ArrayList<TextLine> paraLines = lineContainer.lines;
        int startLine = currPageCursor.startLine;
        int endLine = paraLines.size();
        TextLine currLine = null;
        float currLineHeight = 0, currLineMinTop = 0;
        boolean exceedHeight = false;
        int lineIndex;

        // 计算填满页面所需的行距补偿
        for (lineIndex = startLine; lineIndex < endLine; lineIndex++) {
            currLine = paraLines.get(lineIndex);
            // Null entries are skipped while measuring.
            if (null == currLine)
                continue;
            currLineHeight = getLineOffset(currLine, lineIndex == currPageCursor.startLine);
            currLineMinTop = fLineLeft + currLineHeight;

            // On overflow, the spare height is divided by the number of lines that fit. For
            // example, 1000 available with 20 lines of 48 (960) before the 21st overflows gives
            // 40/20 = 2.
            if (currLineMinTop > yAdjustment) {
                exceedHeight = true;
                if (lineIndex > currPageCursor.startLine) {
                    xAdjustment = ((float) yAdjustment - fLineLeft) / (float) (lineIndex - currPageCursor.startLine);
                }
                break;
            }

            fLineLeft += currLineHeight;
        }

        // Even when every line fits, the page is stretched if the spare space is smaller than the
        // last line's height. For example, 1000 available with lines ending at 960 and a last line
        // of 48 gives 960 > 952, so the spare 40 is spread out.
        if (!exceedHeight && currLineMinTop > yAdjustment - currLineHeight) {
            exceedHeight = true;
            if (lineIndex > currPageCursor.startLine) {
                xAdjustment = ((float) yAdjustment - fLineLeft) / (float) (lineIndex - currPageCursor.startLine);
            }
        }

        // 画布平移
        tempCanvas.save();
        float lineWidth0 = 0;
        float lineHeight0 = 0;

        tempCanvas.translate(transX, transY);

        // A gap larger than halfLineHeight is dropped to 0, so the page keeps normal spacing.
        if (xAdjustment > halfLineHeight) {
            xAdjustment = 0;
        }

        for (int i = currPageCursor.startLine, size = paraLines.size(); i < size; ++i) {
            currLine = paraLines.get(i);
            // x comes from getLineStartX; the height uses the same first-line flag as the
            // measuring pass.
            lineWidth0 = getLineStartX(currLine);
            lineHeight0 = getLineOffset(currLine, i == currPageCursor.startLine);

            // Stops at the first line that no longer fits; endLine keeps the last line drawn.
            if (fHeightLeft + lineHeight0 > yAdjustment) {
                exceedHeight = true;
                break;
            }

            currPageCursor.endLine = i;
            fHeightLeft += lineHeight0;
            // Running bottom plus index × gap, minus getLayoutAdjust(). The first line gets no
            // gap, and the last gets (n-1)/n of the spare height.
            float lineTop = (i - currPageCursor.startLine) * xAdjustment + fHeightLeft - getLayoutAdjust();
            currLine.draw(tempCanvas, textPaint, lineWidth0, lineTop);
            // Lines past the length of lineBottoms are drawn but not recorded.
            if (i - currPageCursor.startLine < currPageCursor.lineBottoms.length)
                currPageCursor.lineBottoms[i - currPageCursor.startLine] = lineTop;
        }

        // 画布恢复
        tempCanvas.restore();

        if (currPageCursor.area == null) {
            currPageCursor.area = new RectF();
        }

        // The area starts at the text origin, is one text width wide and is getTextHeight() - 1
        // high.
        currPageCursor.area.top = exceedHeight ? transY + 0 : transY;
        currPageCursor.area.left = transX;
        currPageCursor.area.right = currPageCursor.area.left + getTextWidth();
        currPageCursor.area.bottom = currPageCursor.area.top + getTextHeight() - 1.0F;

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



    /**
     * The selection layer is painted over the background and under the text. Its range is then set
     * on the shared TextPainter instance, which draws the content, before the right edge is
     * painted.
     */
    @Override
    final public void drawSelectionToSurface(SelectionLayer selectionLayer, SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
            if (null != canvas) {
                drawBackground(canvas);
                drawLeftEdge(canvas);

                selectionLayer.draw(canvas);

                TextPainter tp = TextPainter.getInstance();
                tp.setRange(selectionLayer.getRange());
                canvas.save();

                // 绘制内容
                contentPainter.draw(tp, canvas, this, false);
                canvas.restore();
                drawRightEdge(canvas);
            }

        } finally {
            if (canvas != null)
                holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Like toScreenPoint, but it also adds the top inset.
     */
    @Override
    final public Point toPagePoint(Point ptCurr) {
        Point ptResult = new Point();
        ptResult.x = ptCurr.x + getLeftEdgeWidth() + getLeftInset();
        ptResult.y = ptCurr.y + getTopInset() + style.getPaddingTop() + getPageWidth();
        return ptResult;
    }

    @Override
    final public int getPageWidth() {
        return style.isShowTopInfoBar() ? style.getInfoBarHeight() : 0;
    }

    @Override
    final public int getPageHeight() {
        return style.isShowBottomInfoBar() ? style.getInfoBarHeight() : 0;
    }

    @Override
    final public int getContentWidth() {
        return getTopInset();
    }

    @Override
    final public int getContentHeight() {
        // Height down to the bottom inset, less the bottom info bar.
        return (int) bottomPadding - getBottomInset() - getPageHeight();
    }

    @Override
    final public RectF getPageRect() {
        // Starts at the origin; the width excludes only the right edge, and the height is the
        // space between the insets.
        return new RectF(0, 0, getInnerWidth(), getContentHeight2());
    }

    @Override
    final public RectF getContentRect() {
        return new RectF(getTextLeft(), getTextTop(), getTextRight(), getTextBottom());
    }

    @Override
    final public int getPageWidth2() { return (int) topPadding; }

    @Override
    final public int getPageHeight2() {  return (int) bottomPadding;}

    @Override
    final public int getTextTop() {
        return getTopInset() + getPageWidth() + style.getPaddingTop();
    }

    @Override
    final public int getTextBottom() {
        return (int) bottomPadding - getBottomInset() - getPageHeight() - style.getPaddingBottom();
    }

    @Override
    final public int getTextLeft() {
        return getLeftEdgeWidth() + getLeftInset();
    }

    @Override
    final public int getTextRight() {
        return (int) topPadding - getRightEdgeWidth() - style.getPaddingRight();
    }

    @Override
    final public int getTextWidth() {
        // For example, width 1080, padding 40 on each side and a plain style give 1080 - 40 - 40 =
        // 1000.
        return (int) topPadding - getLeftInset() - style.getPaddingRight() - getLeftEdgeWidth() - getRightEdgeWidth();
    }

    @Override
    final public int getTextHeight() {
        // Full height less the paddings, insets and both info bars. For example, 1920 with
        // paddings of 50, a 60 top bar and a plain style gives 1760.
        return (int) bottomPadding - style.getPaddingTop() - style.getPaddingBottom() - getTopInset() - getBottomInset()
                - getPageWidth() - getPageHeight();
    }

    @Override
    final public int getInnerWidth() {
        // Only the right edge strip is subtracted; the left edge is not.
        return (int) topPadding - getRightEdgeWidth();
    }

}
