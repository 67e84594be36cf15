/*
 * Runs a page turn on a SurfaceView through an Android Handler, with two bitmaps serving as front
 * and back buffers. A turn renders the target page and its stored highlights into the back bitmap,
 * gives both bitmaps to the CanvasOverlay engine, and posts message 305 while finishTurn keeps
 * drawing frames. When the engine stops advancing, the back bitmap is shown and the buffers swap,
 * so the front bitmap holds the shown page between turns. The turning, paused and finished flags
 * decide whether resume, onDrag and the frame loop act.
 */
package com.torbedor.iReader.read.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.effect.CanvasOverlay;
import com.torbedor.iReader.read.Book.Bookmark;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.ChapterLoader;
import com.torbedor.iReader.read.Core.PageInfo;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.Class.PageArea;
import com.torbedor.iReader.read.Core.Class.PointPair;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.cache.TextLine;

/**
 * Subclasses may override resume, setSize, startTurn, onDrag and reset; engine is not assigned in
 * this class, so any path that reaches prepareTurn needs a subclass to set it first.
 */
abstract class HandlerPageTurn implements PageAnimation {
	public HandlerPageTurn(PageTurner readContext, SurfaceHolder surfaceHolder,
			Bitmap bmp1, Bitmap bmp2) {
		this.readContext = readContext;
		this.surfaceHolder = surfaceHolder;
		this.backBitmap = bmp2;
		this.frontBitmap = bmp1;
		this.bitmapCanvas = new Canvas();
	}

	// Draws the stored highlights of the page and records their touch regions.
	private void drawAnnotations(PageCursor position, Canvas canvas) {
		AbstractPageRenderer renderer = readContext.view;
		// The page's first and last elements, packed as longs, bound the query; offset comes from
		// setOffset and is the query's first argument.
		long startOffset = position.cursor.getElement(true).toLong();
		long endOffset = position.cursor.getElement(false).toLong();
		CursorInfo range = new CursorInfo();
		position.highlights = BookDatabase.getInstance().queryHighlightsInRange(offset,
				startOffset, endOffset);
		if (position.highlights != null) {
			final int s = position.highlights.size();
			for (int h = 0; h < s; ++h) {
				Bookmark x = (Bookmark) position.highlights.get(h);
				if (x != null) {
					range.setElement(true, ElementMeta.fromLong(x.positionStartL));
					range.setElement(false, ElementMeta.fromLong(x.positionEndL));
					if (position != null && x != null) {
						// A bookmark with a remark counts as a note: it is drawn with the local
						// paint and also gets a mark bitmap and markRegion.
						final boolean note = x.remark != null;
						CursorInfo pageRange = CursorInfo.intersect(position.cursor, range);
						if (pageRange != null) {
							ChapterLoader cl = readContext.chapterLoader;
							Path p = null;
							PointPair next = new PointPair();
							final Paint paint = new Paint();
							paint.setColor(0xFF087EC3);
							PageArea bounding = null;
							for (int a = position.startLine; a <= position.endLine; a++) {
								TextLine line = renderer.lineContainer.lines
										.get(a);
								CursorInfo lineRange = line.getRange(cl);
								CursorInfo markedRange = CursorInfo.intersect(lineRange, pageRange);
								if (markedRange != null) {
									if (markedRange.equals(lineRange))
										bounding = note ? renderer.drawLineSelectionWithPaint(canvas, line, cl,
												paint) : renderer.drawLineSelection(canvas, line, cl);
									else
										bounding = note ? renderer.drawSelectionInRegionWithPaint(canvas, line,
												markedRange, cl, paint) : renderer
												.drawSelectionInRegion(canvas, line, markedRange, cl);
									if (bounding != null) {
										if (p == null) {
											p = new Path();
										}
										// Each drawn line's bounds become a screen rectangle added
										// to one path, so the path is the union of the line boxes;
										// next keeps the last line's points.
										next.start = renderer.toScreenPoint(bounding.bounds.start);
										next.end = renderer.toScreenPoint(bounding.bounds.end);
										p.addRect(next.start.x, next.start.y, next.end.x,
												next.end.y, Path.Direction.CW);
									}
								}
							}
							if (p != null) {
								if (note) {
									Bitmap b = BitmapCache.getInstance().getBitmap(R.drawable.mark,
											null);
									Region region = new Region();
									// The mark's touch region is centered on the last end point in
									// screen coordinates, e.g. a 20×20 mark at (100, 50) covers
									// (90, 40) to (110, 60).
									region.set(next.end.x - b.getWidth() / 2,
											next.end.y - b.getHeight() / 2,
											next.end.x + b.getWidth() / 2,
											next.end.y + b.getHeight() / 2);
									x.markRegion = region;

									// Drawing uses page coordinates, so the end point is converted
									// again and the mark lands one pixel below the region's
									// center.
									next.start = renderer.toPagePoint(bounding.bounds.start);
									next.end = renderer.toPagePoint(bounding.bounds.end);

									canvas.drawBitmap(b, next.end.x
											- (b.getWidth() / 2), next.end.y
											- (b.getHeight() / 2) + 1, null);
								}
								final RectF rf = new RectF();
								p.computeBounds(rf, true);
								final Region r = new Region();
								// Clipping to the path's integer bounds keeps the whole union, so
								// highlightRegion matches the drawn line boxes for hit tests.
								r.setPath(p, new Region((int) rf.left,
										(int) rf.top, (int) rf.right,
										(int) rf.bottom));
								x.highlightRegion = r;
							}
						}
					}
				}
			}
		}
	}

	private void prepareTurn() {
		// A turn still in flight counts as done: the buffers swap so its target page becomes
		// front, then the engine aborts.
		if (engine.isTurning()) {
			this.swapBuffers();
			engine.abortTurn();
		}
		// The handler is created on first use, and queued 305 messages are dropped so an earlier
		// frame loop stops.
		if (handler == null)
			handler = new TurnHandler(this);
		handler.removeMessages(305);
	}

	@Override
	public final void setOffset(long off) {
		this.offset = off;
	}

	@Override
	public void resume(Context context) {
		finished = false;
		paused = false;
		// Only a rendered, uncanceled page restarts; the engine advances one step before the first
		// message is posted.
		if (turning) {
			engine.startAnimation(context, DURATION);
			engine.advance();
			if (handler == null)
				new Handler();
			handler.sendEmptyMessage(305);
		}
	}

	@Override
	public void setSize(Context context, int x, int y, boolean b) {
		if (handler == null)
			new Handler();
		this.prepareTurn();
		renderPage(readContext.getPrevPosition());
		lastPageInfo = readContext.getLayoutInfo();
		engine.setBackgroundColor(lastPageInfo.isUseBgImg() ? 0xFFFFDEAD
				: lastPageInfo.getBgColor());
		engine.setTurnPoints(x, y, readContext.view.getPageWidth2(),
				readContext.view.getPageHeight2(), frontBitmap, backBitmap, b);
		engine.startAnimation(context, DURATION);
		handler.sendEmptyMessage(305);
	}

	private long offset;
	protected PageTurner readContext;
	protected Bitmap backBitmap;
	protected Bitmap frontBitmap;
	protected Handler handler;
	protected CanvasOverlay engine;
	protected Canvas bitmapCanvas;

	protected boolean finished;
	protected boolean paused;

	protected PageTurnListener listener;
	protected boolean turning;
	protected SurfaceHolder surfaceHolder;

	protected PageInfo lastPageInfo;

	protected final void drawPage(Bitmap bitmap) {
		readContext.view.drawPageToSurface(bitmap, surfaceHolder);
		if (listener != null) {
			listener.onPageDrawn();
		}
	}

	@Override
	public final void drawCurrentPage(Canvas canvas) {
		readContext.view.drawPage(frontBitmap, canvas);
	}

	@Override
	public final void attach(SurfaceView surface, RendererHost aux) {
	}

	@Override
	public void startTurn(PointPair position) {
		turning = false;
		final boolean b = position.isForward();
		this.prepareTurn();

		renderPage(readContext.getPrevPosition());
		lastPageInfo = readContext.getLayoutInfo();
		engine.setBackgroundColor(lastPageInfo.isUseBgImg() ? 0xFFFFDEAD
				: lastPageInfo.getBgColor());

		engine.setTurnPoints(position.end.x, position.end.y, readContext.view.getPageWidth2(),
				readContext.view.getPageHeight2(),
				frontBitmap, backBitmap, b);
		// When neither paused nor finished, setSize repeats the render and setup and starts the
		// animation; otherwise the engine is only positioned for later drags or resume.
		if (!paused && !finished)
			setSize(AppContext.getContext(), position.end.x,
					position.end.y, b);
	}

	protected final void renderPage(PageCursor position) {
		backBitmap.eraseColor(Color.TRANSPARENT);
		bitmapCanvas.setBitmap(backBitmap);
		readContext.renderPosition(position, bitmapCanvas, true);
		// highlightPaint is static and shared, so DST_OVER is set only for the annotation pass,
		// putting drawing with it behind the text already rendered, and is cleared right after.
		AbstractPageRenderer.highlightPaint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		drawAnnotations(position, bitmapCanvas);
		AbstractPageRenderer.highlightPaint.setXfermode(null);
		turning = true;
	}

	@Override
	public final void setListener(PageTurnListener listener) {
		this.listener = listener;
	}

	@Override
	public final void refresh(boolean forceRender) {
		// The page is redrawn into the front bitmap but reaches the surface only when forced, not
		// paused, and either no engine exists or it is not turning.
		bitmapCanvas.setBitmap(frontBitmap);
		readContext.getPrevPosition();
		readContext.drawPage(bitmapCanvas);
		if (forceRender && !paused
				&& (engine != null && !engine.isTurning() || engine == null))
			drawPage(frontBitmap);
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final void stop() {
		if (handler != null)
			handler.removeMessages(305);
	}

	@Override
	public void onDrag(PointPair position) {
		paused = true;
		if (turning) {
			engine.dragTo(position.end.x, position.end.y);
			readContext.view.drawCustomToSurface(engine, surfaceHolder);
		}
	}

	@Override
	public void reset() {
		prepareTurn();
		renderPage(readContext.getPrevPosition());
		this.swapBuffers();
		drawPage(frontBitmap);
	}

	@Override
	public final void settle() {
		drawPage(frontBitmap);
	}

	@Override
	public final void cancel() {
		// Clearing turning makes resume and onDrag do nothing until renderPage runs again.
		finished = true;
		paused = true;
		turning = false;
	}

	protected final void swapBuffers() {
		Bitmap tmp = frontBitmap;
		frontBitmap = backBitmap;
		backBitmap = tmp;
	}

	private static final int DURATION = 1000;

	// Draws the next frame of a running turn, or shows the back page when none is running.
	protected final void finishTurn() {
		if (handler == null)
			new Handler();
		// Each call advances once; while the engine still advances, the frame is drawn and 305
		// posted again, and once it stops the target page is shown, the buffers swap and paused
		// clears.
		if (engine.isTurning()) {
			boolean f = true;
			if (!engine.advance()) {
				drawPage(backBitmap);
				swapBuffers();
				f = false;
			} else {
				readContext.view.drawCustomToSurface(engine, surfaceHolder);
			}
			if (f) {
				handler.sendEmptyMessage(305);
			} else {
				paused = false;
			}
		} else {
			drawPage(backBitmap);
			swapBuffers();
		}
	}
}
