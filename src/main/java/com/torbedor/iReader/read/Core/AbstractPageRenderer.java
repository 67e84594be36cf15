/*
 * Lays out and paints reader pages and hit-tests them; subclasses supply page geometry,
 * screen/page coordinate mapping and drawPage. The paints, bitmaps, picture, margins and cached
 * line height are static, so every renderer shares them, while spacing metrics are per instance.
 * applyTextStyle must run after textPaint is assigned: it copies font, colour and size from the
 * PageInfo style and derives indent width, line height and spacing, which getLineStartX,
 * getLineOffset and getLayoutAdjust then use. Each selection-drawing method asks every
 * OverflowHandler element of a line for its selected area, maps it to screen points, paints it,
 * and merges the pieces into one PageArea.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.torbedor.iReader.app.ConfigManager;
import com.torbedor.iReader.app.PageHelper;
import com.torbedor.iReader.read.Core.Class.Alignment;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.DefaultMargins;
import com.torbedor.iReader.read.Core.Class.PageArea;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.Core.cache.PageLayout;
import com.torbedor.iReader.read.Core.cache.TextLine;

import java.util.List;

public abstract class AbstractPageRenderer implements ReadStyle {

	/**
	 * Shared by all renderer instances; clearBitmaps drops both references at once.
	 */
	protected static Bitmap bitmapA, bitmapB;
	protected static Picture picture;

	/**
	 * -1 means "not measured yet"; being static, a reset in any instance's applyTextStyle forces
	 * every renderer to re-measure.
	 */
	private static int cachedLineHeight = -1;

	/**
	 * Static and never created here, so textPaint must be set before applyTextStyle, getLineHeight
	 * or any selection method runs.
	 */
	public static Paint textPaint, titlePaint, highlightPaint;
	/**
	 * Created lazily on first request and then reused.
	 */
	public static Picture getPicture() {
		if (picture == null) {
			picture = new Picture();
		}
		return picture;
	}

	public int pageMode = 1;
	public static DefaultMargins defaultMargins = new DefaultMargins();

	/**
	 * Source of font family, colour, size, indent count and spacing factors; isReady just asks it.
	 */
	protected PageInfo style = new PageInfo();

	protected String pageTitle;

	public PageLayout lineContainer;
	public Paint.FontMetricsInt fontMetrics;
	protected PageHelper pageHelper;

	/**
	 * Pixel values that applyTextStyle derives by multiplying the measured line height by the
	 * style's factors.
	 */
	protected float lineSpacing;
	protected float halfLineHeight;
	protected float paragraphSpacing;
	public float originX, originY;


	public float topPadding, bottomPadding, leftPadding;

	public float charWidth;
	public boolean drawn, valid, highlighted, underlined;
	/**
	 * -1 means no hit recorded; resetState puts both back to -1.
	 */
	public int lastHitIndex = -1;
	public int lastHitLine = -1;

	// Finds the line of the cursor's range whose bottom lies below the point and whose horizontal span contains it.
	private TextLine findLineAt(PageCursor cursor, Point screenPoint) {
		// lineBottoms is indexed from the cursor's first line, so a second counter runs alongside
		// the absolute line index.
		List<TextLine> lines = lineContainer.lines;

		int x = screenPoint.x;
		int y = screenPoint.y;

		int distanceThreshold = getTextWidth();

		try {
			
			int cursorValue = cursor.startLine;
			int cursorValue2 = 0;

			for (int i = cursorValue; i <= cursor.endLine; i++) {

				TextLine line = lines.get(i);

				if (line != null) {
					float start = cursor.lineBottoms[cursorValue2];
					float startOffset = line.getFixedX();

					// The first line in range whose bottom lies below y is returned, so bottoms
					// must be in top-to-bottom order. Right bound: with text width 600 and fixed X
					// 100, x must lie in 100..600; with fixed X 700 it must lie in 700..1300. A
					// line without fixed X reports -1, so its range is -1..600.
					if (y < start && x >= startOffset && x <= ((startOffset > distanceThreshold) ? startOffset + distanceThreshold : distanceThreshold)) {
						return line;
					}
				}

				cursorValue2++;

			}
		} catch (Exception e) {
			// An index past lines or lineBottoms lands here; the error is printed and null is
			// returned.
			e.printStackTrace();
		}

		return null;
	}

	public static Bitmap getBitmapB() {
		return bitmapB;
	}

	public static Bitmap getBitmapA() {
		return bitmapA;
	}

	public static void clearBitmaps() {
		bitmapA = bitmapB = null;
	}

	/**
	 * A fixed X other than -1 wins outright; otherwise the start comes from alignment. Example
	 * with text width 600 and line width 400: centred gives 100, right gives 200, a left-aligned
	 * paragraph start gives charWidth.
	 */
	public final float getLineStartX(TextLine line) {
		float startX = 0;

		if (line.getFixedX() == -1) {
			Alignment align = line.getAlignment();

			if (line.isParagraphStart && !align.isNoIndent() && !align.isRight()) {
				startX += charWidth;
			}

			if (align.isCenter()) {
				// Subtracting startX cancels any indent added above, so a centred line is never
				// indented.
				startX += (getTextWidth() - line.getWidth()) / 2.0f - startX;
			}

			if (align.isRight()) {
				startX += getTextWidth() - line.getWidth();
			}
		} else {
			startX = line.getFixedX();
		}

		return startX;
	}

	/**
	 * Vertical step from this line to the next. Example with height 40, lineSpacing 8,
	 * paragraphSpacing 20: 48 for a normal line, 68 for a paragraph start unless
	 * paragraphFirstLineOnly is true.
	 */
	public final float getLineOffset(TextLine line, boolean paragraphFirstLineOnly) {
		float lineOffset = line.getHeight() + lineSpacing;

		if (line.isParagraphStart && !paragraphFirstLineOnly && lineOffset > 0) {
			lineOffset += paragraphSpacing;
		}

		return lineOffset;
	}

	/**
	 * Also overwrites the shared fontMetrics field; ascent is negative, so the difference is the
	 * full glyph height.
	 */
	public final int measureLineHeight(Paint paint) {
		fontMetrics = paint.getFontMetricsInt();
		return fontMetrics.descent - fontMetrics.ascent;
	}

	public abstract Point toScreenPoint(Point pagePoint);
	public abstract Point toScreenPointIn(PageCursor lineRange, Point pagePoint);

	/**
	 * Only the left and right of the Rect carry meaning, as x bounds; top and bottom stay 0. The
	 * merged result keeps the first piece's start point and start offset, takes end point and end
	 * offset from the last piece, and appends the text of each piece in element order. Null comes
	 * back when no element is selected.
	 */
	public final PageArea drawSelectionRange(Canvas canvas, TextLine line, int startAreaIndex, int endAreaIndex, int selectionDirection, ChapterLoader chapterLoader) {
		PageArea resultPageArea = null;
		OverflowHandler currentWord = null;
		PageArea pageArea = null;

		if (line == null) {
			return resultPageArea;
		}

		float leftX;

		if (line.isParagraphStart) {
			leftX = line.getWidth() - charWidth;
		} else {
			leftX = line.getWidth();
		}

		// Truncated to int because the range is an integer Rect.
		int startXInt = (int) getLineStartX(line);
		int endXInt = (int) (startXInt + line.getWidth());
		int startPoint = startAreaIndex;
		int endPoint = endAreaIndex;

		// 0: from the start point to the line end, 1: from the line start to the end point, else between both points
		Rect range = null;
		if (selectionDirection == 0) {
			range = new Rect(startPoint, 0, endXInt, 0);
		} else if (selectionDirection == 1) {
			range = new Rect(startXInt, 0, endPoint, 0);
		} else{
			range = new Rect(startPoint, 0, endPoint, 0);
		}

		for (int i = 0; i < line.elements.size(); i++) {
			currentWord = line.elements.get(i);
			pageArea = currentWord.selectInRect(textPaint, range, chapterLoader);

			if (pageArea != null) {

				Point p1 = toScreenPoint(pageArea.bounds.start);
				Point p2 = toScreenPoint(pageArea.bounds.end);
				canvas.drawRect(new RectF(p1.x, p1.y, p2.x, p2.y), highlightPaint);
				if (resultPageArea == null) {
					resultPageArea = new PageArea();
					resultPageArea.bounds.start = pageArea.bounds.start;
					resultPageArea.bounds.end = pageArea.bounds.end;
					resultPageArea.text = resultPageArea.text + pageArea.text;
					resultPageArea.offsets.setOffset(true, pageArea.offsets.getOffset(true));
					resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
				} else {
					resultPageArea.bounds.end = pageArea.bounds.end;
					resultPageArea.text = resultPageArea.text + pageArea.text;
					resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
				}
			}
		}

		return resultPageArea;
	}

	/**
	 * Same merge as drawSelectionRange, but each element decides its own selected part from the
	 * CursorInfo instead of an x range.
	 */
	public final PageArea drawSelectionInRegion(Canvas canvas, TextLine line, CursorInfo cursor, ChapterLoader chapterLoader) {
		if (line == null) {
			return null;
		}

		PageArea resultPageArea = null;
		OverflowHandler currentWord = null;

		PageArea pageArea = null;
		for (int i = 0; i < line.elements.size(); i++){
			currentWord = line.elements.get(i);
			pageArea = currentWord.selectInCursor(textPaint, cursor, chapterLoader);
			if (pageArea != null) {
				Point p1 = toScreenPoint(pageArea.bounds.start);
				Point p2 = toScreenPoint(pageArea.bounds.end);
				canvas.drawRect(new RectF(p1.x, p1.y, p2.x, p2.y), highlightPaint);

				if (resultPageArea == null) {
					resultPageArea = new PageArea();
					resultPageArea.bounds.start = pageArea.bounds.start;
					resultPageArea.bounds.end = pageArea.bounds.end;
					resultPageArea.text = resultPageArea.text + pageArea.text;
					resultPageArea.offsets.setOffset(true, pageArea.offsets.getOffset(true));
					resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
				} else {
					resultPageArea.bounds.end = pageArea.bounds.end;
					resultPageArea.text = resultPageArea.text + pageArea.text;
					resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
				}
			}
		}

		return resultPageArea;
	}

	/**
	 * Draws a bar 3 pixels tall starting at the end point's y, i.e. an underline, in the given
	 * paint instead of a filled highlight.
	 */
	public final PageArea drawSelectionInRegionWithPaint(Canvas canvas, TextLine line, CursorInfo cursor, ChapterLoader chapterLoader, Paint paint) {
		if (line == null) {
			return null;
		}

		PageArea resultPageArea = null;
		OverflowHandler currentWord = null;

		PageArea pageArea = null;
		for (int i = 0; i < line.elements.size(); i++) {
			currentWord = line.elements.get(i);
			pageArea = currentWord.selectInCursor(textPaint, cursor, chapterLoader);
			if (pageArea != null) {
				Point p1 = toScreenPoint(pageArea.bounds.start);
				Point p2 = toScreenPoint(pageArea.bounds.end);
				// Runs from the start x to the end x at the lower edge, so the text itself is left
				// unpainted.
				canvas.drawRect(new RectF(p1.x, p2.y, p2.x, p2.y + 3), paint);

				if (resultPageArea == null) {
					resultPageArea = new PageArea();
					resultPageArea.bounds.start = pageArea.bounds.start;
					resultPageArea.bounds.end = pageArea.bounds.end;
					resultPageArea.text = resultPageArea.text + pageArea.text;
					resultPageArea.offsets.setOffset(true, pageArea.offsets.getOffset(true));
					resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
				} else {
					resultPageArea.bounds.end = pageArea.bounds.end;
					resultPageArea.text = resultPageArea.text + pageArea.text;
					resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
				}
			}
		}

		return resultPageArea;
	}

	/**
	 * Selects the whole line by passing an x range from its start to its start plus its width.
	 */
	public final PageArea drawLineSelection(Canvas canvas,
			TextLine selectionLine, ChapterLoader chapterLoader) {
		if (selectionLine != null) {
			PageArea resultPageArea = null;
			int startXInt = (int) getLineStartX(selectionLine);
			int endXInt = (int) (startXInt + selectionLine.getWidth());

			Rect range = new Rect(startXInt, 0, endXInt, 0);

			PageArea pageArea = null;
			for (int i = 0; i < selectionLine.elements.size(); i++) {
				OverflowHandler word = null;
				word = selectionLine.elements.get(i);
				pageArea = word.selectInRect(textPaint, range, chapterLoader);
				if (pageArea != null) {
					Point p1 = toScreenPoint(pageArea.bounds.start);
					Point p2 = toScreenPoint(pageArea.bounds.end);
					canvas.drawRect(new RectF(p1.x, p1.y, p2.x, p2.y),
							highlightPaint);
					if (resultPageArea == null) {
						resultPageArea = new PageArea();
						resultPageArea.bounds.start = pageArea.bounds.start;
						resultPageArea.bounds.end = pageArea.bounds.end;
						resultPageArea.text = resultPageArea.text + pageArea.text;
						resultPageArea.offsets.setOffset(true, pageArea.offsets.getOffset(true));
						resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
					} else {
						resultPageArea.bounds.end = pageArea.bounds.end;
						resultPageArea.text = resultPageArea.text + pageArea.text;
						resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
					}
				}
			}

			return resultPageArea;
		}

		return null;
	}

	/**
	 * Underline variant of drawLineSelection: same range and merge, but a 3-pixel bar in the
	 * caller's paint.
	 */
	public final PageArea drawLineSelectionWithPaint(Canvas canvas, TextLine selectionLine, ChapterLoader chapterLoader, Paint paint) {
		if (selectionLine != null) {
			PageArea resultPageArea = null;
			int startXInt = (int) getLineStartX(selectionLine);
			int endXInt = (int) (startXInt + selectionLine.getWidth());

			Rect range = new Rect(startXInt, 0, endXInt, 0);

			PageArea pageArea = null;
			for (int i = 0; i < selectionLine.elements.size(); i++) {
				OverflowHandler word = null;
				word = selectionLine.elements.get(i);
				pageArea = word.selectInRect(textPaint, range, chapterLoader);
				if (pageArea != null) {
					Point p1 = toScreenPoint(pageArea.bounds.start);
					Point p2 = toScreenPoint(pageArea.bounds.end);
					canvas.drawRect(new RectF(p1.x, p2.y, p2.x, p2.y + 3),paint);
					if (resultPageArea == null) {
						resultPageArea = new PageArea();
						resultPageArea.bounds.start = pageArea.bounds.start;
						resultPageArea.bounds.end = pageArea.bounds.end;
						resultPageArea.text = resultPageArea.text + pageArea.text;
						resultPageArea.offsets.setOffset(true, pageArea.offsets.getOffset(true));
						resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
					} else {
						resultPageArea.bounds.end = pageArea.bounds.end;
						resultPageArea.text = resultPageArea.text + pageArea.text;
						resultPageArea.offsets.setOffset(false, pageArea.offsets.getOffset(false));
					}
				}
			}

			return resultPageArea;
		}

		return null;
	}

	public abstract void drawPage(Canvas canvas);

	/**
	 * Measured once from textPaint and reused; later textPaint changes are not seen until
	 * applyTextStyle resets the cache to -1.
	 */
	public final int getLineHeight() {
		if (cachedLineHeight == -1) {
			fontMetrics = textPaint.getFontMetricsInt();
			cachedLineHeight = fontMetrics.descent - fontMetrics.ascent;
		}
		return cachedLineHeight;
	}

	public abstract Point toPagePoint(Point screenPoint);

	/**
	 * Two steps: findLineAt picks the line, then the first element whose half-open box (top <= y <
	 * top+height, left <= x < left+width) contains the point is returned. Null if neither step
	 * finds a match.
	 */
	public final OverflowHandler findElementAt(PageCursor cursor, Point screenPoint) {
		int elementIndex = 0;
		int x = screenPoint.x;
		int y = screenPoint.y;
		TextLine line = findLineAt(cursor, screenPoint);
		if (line != null) {
			OverflowHandler element = null;

			for (elementIndex = 0; elementIndex < line.elements.size(); elementIndex++) {
				element = line.elements.get(elementIndex);
				if (element != null && y >= element.top
						&& y < element.top + element.getHeight() && x >= element.left
						&& x < element.left + element.getWidth()) {
					return element;
				}
			}
		}
		return null;

	}

	/**
	 * Clears origin, flags and hit indices for reuse, but leaves the renderer marked valid.
	 */
	public final void resetState() {
		originX = 0;
		originY = 0;
		drawn = false;
		valid = true;
		highlighted = false;
		underlined = false;

		lastHitIndex = -1;
		lastHitLine = -1;
	}

	public final float getLineSpacing() {
		return lineSpacing;
	}

	public final boolean isReady() {
		return style.isReady();
	}

	public final int getPageMode() {
		return pageMode;
	}

	public abstract int getPageWidth();

	public abstract int getPageHeight();

	public abstract int getContentWidth();

	public abstract int getContentHeight();

	public abstract RectF getPageRect();

	public abstract RectF getContentRect();

	/**
	 * A null font family leaves the typeface null, which sets textPaint back to the default face.
	 */
	public final void applyTextStyle() {
		Typeface font = null;
		if (style.getFontFamily() != null) {
			font = ConfigManager.getInstance().getTypeface(style.getFontFamily());
		}

		textPaint.setTypeface(font);
		textPaint.setColor(style.getFontColor());
		textPaint.setTextSize(style.getFontSize());

		fontMetrics = textPaint.getFontMetricsInt();

		// Indent width is one full-width glyph times the style's indent count; a 30-pixel glyph
		// with count 2 gives 60.
		charWidth = textPaint.measureText("我") * style.getIndentChar();
		// The cache is cleared first so getLineHeight re-measures with the new size rather than
		// returning the old height.
		cachedLineHeight = -1;
		int lineHeight = getLineHeight();
		// Example: line height 40 with line-space factor 0.5 gives 20 pixels; halfLineHeight is
		// then 20 as well.
		lineSpacing = lineHeight * style.getLineSpace();
		paragraphSpacing = lineHeight * style.getSectSpace();
		halfLineHeight = lineHeight * 0.5f;
	}

	/**
	 * The helper receives this renderer, so create it only after the renderer is set up.
	 */
	public final void initHelper() {
		pageHelper = new BitmapBackgroundSource(this);
	}

	/** Set when a layout moved on to another chapter. */
	public boolean chapterChanged;

	/** From the bottom of a line with its spacing up to its text's baseline. */
	public final float getLayoutAdjust() {
		// Example: lineSpacing 20 and descent 9 give 29; before any metrics exist only lineSpacing
		// is returned.
		return lineSpacing + (fontMetrics == null ? 0 : fontMetrics.descent);
	}
}
