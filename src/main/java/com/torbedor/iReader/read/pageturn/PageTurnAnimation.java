/*
 * Drives an OpenGL page turn: the target page and its stored highlights are rendered into a back
 * bitmap, both bitmaps go to a PageRenderer, and frames come from render requests on a
 * GLSurfaceView. attach has to run before drawing to bind the view and register the callback, and
 * a subclass has to set pageRenderer before that. The page background is rebuilt only when its
 * inputs change, tracked by lastHash. The front bitmap holds the shown page and the buffers swap
 * when a turn ends; the turn, drag, refresh and settle methods are synchronized on the instance.
 */
package com.torbedor.iReader.read.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.database.BookDatabase;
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
import com.torbedor.iReader.read.render.GlPageRenderer;
import com.torbedor.iReader.read.render.PageRenderer;
import com.torbedor.iReader.util.DisplayUtil;

public class PageTurnAnimation implements PageAnimation {
	public PageTurnAnimation(PageTurner readContext, SurfaceHolder surfaceHolder, Bitmap bmp1, Bitmap bmp2)
	{
		this.readContext = readContext;
		this.surfaceHolder = surfaceHolder;
		this.backBitmap = bmp2;
		this.frontBitmap = bmp1;
		this.bitmapCanvas = new Canvas();
	}

	// Draws the stored highlights of the page and records their touch regions.
	private void drawAnnotations(PageCursor position, Canvas canvas) {
		AbstractPageRenderer renderer = readContext.view;
		long startOffset = position.cursor.getElement(true).toLong();
		long endOffset = position.cursor.getElement(false).toLong();
		CursorInfo range = new CursorInfo();
		// The query takes offset from setOffset plus the page's first and last elements; its
		// result replaces position.highlights on every render.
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
						final boolean note = x.remark != null;
						CursorInfo pageRange = CursorInfo.intersect(position.cursor, range);
						if (pageRange != null) {
							ChapterLoader cl = readContext.chapterLoader;
							Path p = null;
							PointPair next = new PointPair();
							final Paint paint = new Paint();
							paint.setColor(0xFF087EC3);
							PageArea bounding = null;
							// Lines are walked from startLine to endLine, both included.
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
										// Line bounds become screen rectangles unioned into one
										// path; next holds the last line's points for the mark
										// below.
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
									// The mark region is centered on that last end point: a 20×20
									// mark at (100, 50) covers (90, 40) to (110, 60).
									region.set(next.end.x - b.getWidth() / 2,
											next.end.y - b.getHeight() / 2,
											next.end.x + b.getWidth() / 2,
											next.end.y + b.getHeight() / 2);
									x.markRegion = region;

									next.start = renderer.toPagePoint(bounding.bounds.start);
									next.end = renderer.toPagePoint(bounding.bounds.end);

									canvas.drawBitmap(b, next.end.x
											- (b.getWidth() / 2), next.end.y
											- (b.getHeight() / 2) + 1, null);
								}
								final RectF rf = new RectF();
								p.computeBounds(rf, true);
								final Region r = new Region();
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

	// Builds the page background; returns null when nothing it depends on has changed and no rebuild is forced.
	private Bitmap buildPageBitmap(boolean b) {
		Bitmap bitmap = null;
		PageInfo i = readContext.getLayoutInfo();
		int w = readContext.view.getPageWidth2();
		int h = readContext.view.getPageHeight2();
		int hash;
		if (i.isUseBgImg()) {
			// The key mixes image path, width, flag, height and real-book mode, so any change
			// rebuilds; a null return tells drawPage to keep the current background.
			hash = new StringBuilder(String.valueOf(i.getBgImgPath())).append(w)
					.append(i.isUseBgImg()).append(h).append(i.isRealBook())
					.toString().hashCode();
			if (hash == lastHash && !b) {
				return bitmap;
			}
			lastHash = hash;

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			// Each side is sized by DisplayUtil.toTextureSize instead of the raw page size.
			bitmap = Bitmap.createBitmap(DisplayUtil.toTextureSize(w), DisplayUtil
					.toTextureSize(h), Bitmap.Config.RGB_565);
			Bitmap bkgBitmap = BitmapCache.getInstance().getBitmap(i.getBgImgPath(),
					opt);

			Canvas canvas = new Canvas(bitmap);
			if (bkgBitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(bkgBitmap);
				// Images under 400 pixels wide are tiled in both directions; wider ones are
				// stretched over the bounds.
				if (bkgBitmap.getWidth() < 400) {
					drawable.setTileModeXY(
							Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
				// The bounds reach one pixel past the page, e.g. 480×800 gives (0, 0, 481, 801).
				Rect bgRect = new Rect(0, 0, ++w, ++h);
				drawable.setBounds(bgRect);
				drawable.draw(canvas);
			} else {
				canvas.drawColor(i.getBgColor());
			}
			if (i.isRealBook())
				readContext.view.drawPage(canvas);
		} else {
			// Without an image the key uses the color in place of the path, and the bitmap is
			// filled with that color.
			hash = new StringBuilder(String.valueOf(String
					.valueOf(i.getBgColor()))).append(w).append(i.isUseBgImg())
					.append(h).append(i.isRealBook()).toString()
					.hashCode();
			if (hash == lastHash && !b) {
				return bitmap;
			}
			lastHash = hash;

			bitmap = Bitmap.createBitmap(DisplayUtil.toTextureSize(w), DisplayUtil
					.toTextureSize(h), Bitmap.Config.RGB_565);
			bitmap.eraseColor(i.getBgColor());
			if (i.isRealBook()) {
				Canvas canvas = new Canvas(bitmap);
				readContext.view.drawPage(canvas);
			}
		}
		return bitmap;
	}

	private void prepareTurn() {
		// A turn still in flight counts as done: the buffers swap so its target page is front,
		// then the renderer aborts.
		if (pageRenderer.isTurning()) {
			this.swapBuffers();
			pageRenderer.abortTurn();
		}
	}

	@Override
	public final void setOffset(long off) {
		this.offset = off;
	}

	private long offset;

	@Override
	public synchronized void resume(Context context) {
		 finished = false;
		 paused = false;
		// drawn is set by renderPage and cleared by startTurn and cancel; when set, the renderer
		// restarts, advances once and a frame is requested.
		if (drawn) {
			pageRenderer.startAnimation(context);
			pageRenderer.advance();
			glView.requestRender();
		}
	}

	@Override
	public synchronized void setSize(Context context, int x, int y, boolean b) {
		RectF bounds = readContext.view.getPageRect();
		float topY = bounds.bottom;
		float rightX = bounds.right;
		// f is true for a touch in the lower half, e.g. height 800 and y 450 give 900 ≥ 800.
		// Forward turns from the upper half use topY 0 and from the lower half the page bottom;
		// backward turns use the touch y. rightX is always the page's right edge.
		boolean f = y * 2 >= readContext.view.getPageHeight2();
		if (b) {
			if (!f) {
				topY = 0;
			}
		} else {
			topY = y;
		}
		prepareTurn();
		renderPage(readContext.getPrevPosition());
		lastPageInfo = readContext.getLayoutInfo();
		pageRenderer.setup(bounds, -1, null, null);
		pageRenderer.setBitmaps(backBitmap, frontBitmap);
		pageRenderer.setTurnPoints(x, y, rightX, topY, b);
		pageRenderer.startAnimation(context);
		// finishTurn shows the first animated step or, when nothing is turning, the new page at
		// once.
		finishTurn();
	}

	protected PageTurner readContext;
	protected Bitmap backBitmap;
	protected Bitmap frontBitmap;
	protected PageRenderer pageRenderer;
	protected GLSurfaceView glView;
	protected SurfaceHolder surfaceHolder;
	protected Canvas bitmapCanvas;
	protected GlPageRenderer glRenderer;

	protected boolean finished;
	protected boolean paused;

	protected PageTurnListener listener;
	protected boolean drawn;

	protected PageInfo lastPageInfo;

	// Hash of the inputs of the last built background.
	protected int lastHash;

	protected final void drawPage(Bitmap bitmap) {
		// The background is pushed only when a new one was built; otherwise the renderer keeps its
		// current one.
		Bitmap bg = buildPageBitmap(false);
		if (bg != null) {
			pageRenderer.setBackground(bg);
		}
		AbstractPageRenderer r = readContext.view;
		pageRenderer.setPage(r.getPageRect(), bitmap, 0);
		glView.requestRender();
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
		// The surface must be a GLSurfaceView or the cast throws; the forced build gives the first
		// setup a background even if the hash matches.
		glView = (GLSurfaceView) surface;
		glRenderer = new PageRendererImpl(this);
		pageRenderer.setCallback(glRenderer);
		aux.setRenderer(pageRenderer);
		AbstractPageRenderer r = readContext.view;
		pageRenderer.setup(r.getPageRect(), -1, buildPageBitmap(true), null);
	}

	@Override
	public synchronized void startTurn(PointPair position) {
		RectF bounds = readContext.view.getPageRect();
		float topY = bounds.bottom;
		float rightX = bounds.right;
		boolean b = position.isForward();
		// Unlike setSize, the half test and the backward topY use the gesture's start, while the
		// turn points use its end.
		boolean f = position.start.y * 2 >= readContext.view.getPageHeight2();
		if (b) {
			if (!f) {
				topY = 0;
			}
		} else {
			topY = position.start.y;
		}
		drawn = false;
		prepareTurn();
		renderPage(readContext.getPrevPosition());

		lastPageInfo = readContext.getLayoutInfo();
		pageRenderer.setup(bounds, -1, null, null);
		pageRenderer.setBitmaps(backBitmap, frontBitmap);
		pageRenderer.setTurnPoints(position.end.x, position.end.y, rightX, topY, b);
		// If neither paused nor finished, setSize repeats render and setup and starts the
		// animation.
		if (!paused && !finished) {
			setSize(AppContext.getContext(), position.end.x, position.end.y, b);
		}
	}

	protected final void renderPage(PageCursor position) {
		backBitmap.eraseColor(Color.TRANSPARENT);
		bitmapCanvas.setBitmap(backBitmap);
		readContext.renderPosition(position, bitmapCanvas, true);
		// highlightPaint is static and shared, so DST_OVER holds only for the annotation pass,
		// putting drawing with it behind the rendered text.
		AbstractPageRenderer.highlightPaint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		drawAnnotations(position, bitmapCanvas);
		AbstractPageRenderer.highlightPaint.setXfermode(null);
		drawn = true;
	}

	@Override
	public final void setListener(PageTurnListener listener) {
		this.listener = listener;
	}

	@Override
	public final synchronized void refresh(boolean forceRender) {
		bitmapCanvas.setBitmap(frontBitmap);
		readContext.getPrevPosition();
		readContext.drawPage(bitmapCanvas);
		// Only forced refreshes reach the GL view, and only when not paused and no renderer turn
		// is running.
		if (forceRender && !paused
				&& pageRenderer != null && !pageRenderer.isTurning()) {
			drawPage(frontBitmap);
		}
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final void stop() {
	}

	@Override
	public synchronized void onDrag(PointPair position) {
		paused = true;
		if (drawn) {
			pageRenderer.dragTo(position.end.x, position.end.y);
			glView.requestRender();
		}
	}

	@Override
	public synchronized void reset() {
		prepareTurn();
		renderPage(readContext.getPrevPosition());
		this.swapBuffers();
		drawPage(frontBitmap);
	}

	@Override
	public final synchronized void settle() {
		// Mid-turn the back bitmap holds the target page, so settling shows it; otherwise the
		// front page is shown.
		if (pageRenderer != null && pageRenderer.isTurning())
			drawPage(backBitmap);
		else
			drawPage(frontBitmap);
	}

	@Override
	public final void cancel() {
		finished = true;
		paused = true;
		// Clearing drawn makes resume and onDrag do nothing until renderPage runs again.
		drawn = false;
	}

	// Shows the back page at once, unless the renderer still has a turn to animate.
	protected final synchronized void finishTurn() {
		// One advance per call; this method schedules no further call itself. When advance returns
		// false the target page is shown, the buffers swap and paused clears.
		if (pageRenderer.isTurning()) {
			boolean f = true;
			if (!pageRenderer.advance()) {
				drawPage(backBitmap);
				swapBuffers();
				f = false;
			} else {
				glView.requestRender();
			}
			if (!f) {
				paused = false;
			}
		} else {
			drawPage(backBitmap);
			swapBuffers();
		}
	}

	protected final void swapBuffers() {
		Bitmap tmp = frontBitmap;
		frontBitmap = backBitmap;
		backBitmap = tmp;
	}
}
