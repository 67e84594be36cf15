/*
 * Setters called on the main thread only record bitmaps and flag their slot as changed.
 * onDrawFrame, on the GL thread, uploads flagged slots, clears the screen to clearColor, then
 * picks one of three modes: scroll, plain page or turn. A turn runs setTurnPoints, then dragTo
 * while the finger moves, then startAnimation, then advance on each frame until it returns false;
 * abortTurn ends it early. The mesh of GRID x GRID cells is rebuilt on every draw from the current
 * finger and corner.
 */
package com.torbedor.iReader.read.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.widget.Scroller;

import com.torbedor.iReader.read.pageturn.GLLayer;
import com.torbedor.iReader.read.pageturn.ScrollLayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL page renderer of the GL page turns (read.pageturn.PageTurnAnimation). It draws the
 * page background and, over it, the page bitmap (text on a transparent bitmap) as textures on
 * the page rectangle. During a turn one page of the turn lies flat and the other lies on a mesh
 * curled round a cylinder: its corner (cornerX, cornerY) follows the finger, the fold runs
 * across the middle of corner and finger, and the part beyond the fold rolls over onto the
 * page. A forward turn curls the front page off to the left over the back page; a backward turn
 * brings the back page in over the front one until it lies flat.
 * The main thread sets the state and the GL thread draws it; both synchronize on the renderer.
 * As the layer of a scroll (read.b.scroll.ScrollAnimator) it shows two pages one under the other
 * in the text rectangle, moved up by the scroll offset.
 */
public class PageRenderer implements GLSurfaceView.Renderer, GLLayer, ScrollLayer {
	/** Texture slots: the page background, the page on show, and the two pages of a turn. */
	private static final int BACKGROUND = 0, PAGE = 1, FRONT = 2, BACK = 3;
	/** Cells of the page mesh along each side. */
	private static final int GRID = 20;
	/** Milliseconds of the part of a turn that runs by itself. */
	private static final int DURATION = 600;

	/**
	 * The page rectangle in surface pixels; it also sets the mesh extent and the curl radius.
	 */
	private final RectF rect = new RectF();
	private int clearColor = Color.WHITE;
	/**
	 * Pixels by which the PAGE texture is shifted down; drawPage applies it only to that slot.
	 */
	private int pageTop;
	/**
	 * Arrays indexed by slot: the bitmap last set, whether it still needs uploading, its GL
	 * texture name (0 means none yet), and the size it was uploaded at.
	 */
	private final Bitmap[] bitmaps = new Bitmap[4];
	private final boolean[] changed = new boolean[4];
	private final int[] textures = new int[4];
	private final int[] textureWidths = new int[4];
	private final int[] textureHeights = new int[4];

	/**
	 * turning means a turn is on screen; animating means its remaining part is driven by the
	 * scroller rather than the finger.
	 */
	private boolean turning;
	private boolean animating;
	private boolean forward;
	private float fingerX, fingerY, cornerX, cornerY;
	private Scroller scroller;
	private GlPageRenderer callback;
	private boolean scrolling;
	private int scrollOffset;
	/**
	 * Kept for clip, which needs it to turn view rows into GL scissor rows.
	 */
	private int surfaceHeight;

	/**
	 * 21 x 21 = 441 vertices: 441 x 3 floats x 4 bytes = 5292 bytes here, 3528 for texCoords, and
	 * 20 x 20 cells x 6 shorts x 2 bytes = 4800 for indices.
	 */
	private final FloatBuffer vertices = allocate((GRID + 1) * (GRID + 1) * 3 * 4).asFloatBuffer();
	private final FloatBuffer texCoords = allocate((GRID + 1) * (GRID + 1) * 2 * 4).asFloatBuffer();
	private final ShortBuffer indices = allocate(GRID * GRID * 6 * 2).asShortBuffer();

	public PageRenderer() {
		for (int row = 0; row < GRID; row++) {
			for (int col = 0; col < GRID; col++) {
				short i = (short) (row * (GRID + 1) + col);
				// Each cell becomes two triangles, e.g. row 0, col 0 gives 0,1,21 and 1,22,21; the
				// largest index, 440, fits in a short.
				indices.put(i).put((short) (i + 1)).put((short) (i + GRID + 1));
				indices.put((short) (i + 1)).put((short) (i + GRID + 2)).put((short) (i + GRID + 1));
			}
		}
		// Rewound so glDrawElements reads from the first index.
		indices.position(0);
	}

	private static ByteBuffer allocate(int bytes) {
		// GL reads vertex and texture arrays only from direct buffers in native byte order.
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
	}

	public synchronized void setCallback(GlPageRenderer callback) {
		this.callback = callback;
	}

	/**
	 * The page rectangle, the colour around it, and the background and page bitmaps; a null
	 * bitmap keeps the one set before.
	 */
	public synchronized void setup(RectF rect, int color, Bitmap background, Bitmap page) {
		// The rectangle is copied, so the caller may reuse its RectF.
		this.rect.set(rect);
		clearColor = color;
		if (background != null)
			put(BACKGROUND, background);
		if (page != null)
			put(PAGE, page);
	}

	/** The text rectangle of a scroll and the page background; a null background keeps the one set before. */
	@Override
	public synchronized void setPage(RectF content, int index, Bitmap background, Object tag) {
		this.rect.set(content);
		if (background != null)
			put(BACKGROUND, background);
	}

	/** The two pages of a scroll, the upper one first. */
	@Override
	public synchronized void setTextures(Bitmap first, Bitmap second) {
		put(FRONT, first);
		put(BACK, second);
		// Nothing in this class clears the flag, so from now on every frame draws the scroll
		// instead of a page or a turn.
		scrolling = true;
	}

	@Override
	public synchronized void setScrollOffset(int offset) {
		scrollOffset = offset;
	}

	public synchronized void setBackground(Bitmap background) {
		put(BACKGROUND, background);
	}

	/** Shows the page bitmap on the rectangle, its top moved down by top pixels. */
	public synchronized void setPage(RectF rect, Bitmap page, int top) {
		this.rect.set(rect);
		pageTop = top;
		put(PAGE, page);
	}

	/** The two pages of a turn: back is the page the turn goes to, front the page it leaves. */
	public synchronized void setBitmaps(Bitmap back, Bitmap front) {
		put(BACK, back);
		put(FRONT, front);
	}

	// A bitmap set again is uploaded again: its pixels may have been drawn anew.
	private void put(int slot, Bitmap bitmap) {
		bitmaps[slot] = bitmap;
		// The upload happens on the next onDrawFrame; if the bitmap has been recycled by then,
		// upload skips it.
		changed[slot] = true;
	}

	/** Starts a turn with the finger at (x, y) holding the page corner (cornerX, cornerY). */
	public synchronized void setTurnPoints(float x, float y, float cornerX, float cornerY, boolean forward) {
		fingerX = x;
		fingerY = y;
		this.cornerX = cornerX;
		this.cornerY = cornerY;
		this.forward = forward;
		turning = true;
		// A new turn starts under the finger; animating stays false until startAnimation.
		animating = false;
	}

	public synchronized void dragTo(int x, int y) {
		fingerX = x;
		fingerY = y;
	}

	/**
	 * The rest of the turn runs by itself: forward the finger moves far enough left that the
	 * whole page has rolled off the rectangle, backward it moves to the corner, where the page
	 * lies flat.
	 */
	public synchronized void startAnimation(Context context) {
		if (scroller == null)
			scroller = new Scroller(context);
		// Forward, the fold (the midpoint of finger and corner) lands πr left of the page, so
		// every page point lies past the half turn, flat and left of the rectangle. E.g. left 0,
		// width 1000 (r 100), cornerX 1000 give toX ≈ -1628 and a fold at -314.
		float toX = forward ? 2 * (rect.left - (float) Math.PI * radius()) - cornerX : cornerX;
		// Scroller works in ints, so both positions are truncated.
		scroller.startScroll((int) fingerX, (int) fingerY, (int) (toX - fingerX), (int) (cornerY - fingerY),
				DURATION);
		animating = true;
	}

	/** Moves the finger to its place at this time; false once the turn is over. */
	public synchronized boolean advance() {
		// computeScrollOffset turns false once DURATION has passed; that call ends the turn.
		if (animating && scroller.computeScrollOffset()) {
			fingerX = scroller.getCurrX();
			fingerY = scroller.getCurrY();
			return true;
		}
		// Also reached when startAnimation was never called, so advance then ends a finger-driven
		// turn at once.
		turning = false;
		animating = false;
		return false;
	}

	public synchronized void abortTurn() {
		if (scroller != null)
			scroller.abortAnimation();
		turning = false;
		animating = false;
	}

	public synchronized boolean isTurning() {
		return turning;
	}

	private float radius() {
		// The curl radius is a tenth of the page width, e.g. 100 px for a 1000 px page, so a half
		// turn spans π x 100 ≈ 314 px.
		return rect.width() / 10;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface has none of the old textures.
		for (int slot = 0; slot < textures.length; slot++) {
			textures[slot] = 0;
			// Slots that already hold a bitmap are flagged, so the next frame uploads them again
			// into fresh textures.
			changed[slot] = bitmaps[slot] != null;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		// Bitmaps hold premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Kept for clip, since GL scissor rows count from the surface bottom.
		surfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// View pixels with y down; z comes toward the viewer, up to the height of the curl.
		gl.glOrthof(0, width, height, 0, -width, width);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// Uploads are done here because texture calls need the GL context that is current on this
		// thread.
		for (int slot = 0; slot < bitmaps.length; slot++) {
			if (changed[slot])
				upload(gl, slot);
		}
		gl.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
				Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Off for the background and flat pages, which simply paint over one another in drawing
		// order.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		if (scrolling) {
			drawScroll(gl);
		} else if (!isTurning()) {
			drawPage(gl, PAGE, false);
		} else {
			// The flat page is the one underneath (the back page going forward, the front page
			// going back); the other is drawn curled over it with the depth test on, so its rolled
			// layers sort by z.
			drawPage(gl, forward ? BACK : FRONT, false);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			drawPage(gl, forward ? FRONT : BACK, true);
		}
		// Fired after every animated frame, never while the finger drives the turn or a plain page
		// is shown.
		if (animating && callback != null)
			callback.onFrameDrawn();
	}

	private void upload(GL10 gl, int slot) {
		// Cleared first, so a null or recycled bitmap is not retried on every frame.
		changed[slot] = false;
		Bitmap bitmap = bitmaps[slot];
		if (bitmap == null || bitmap.isRecycled())
			return;
		// A texture name is made once per slot and surface; later uploads replace the image under
		// the same name.
		if (textures[slot] == 0) {
			int[] id = new int[1];
			gl.glGenTextures(1, id, 0);
			textures[slot] = id[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[slot]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[slot]);
		}
		// Backgrounds are RGB_565, pages ARGB_8888 (bytes R, G, B, A in memory).
		ByteBuffer pixels = allocate(bitmap.getByteCount());
		// A new direct buffer of the bitmap's size is made for each upload, e.g. 1080 x 1920
		// ARGB_8888 takes 8,294,400 bytes.
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		boolean rgb565 = bitmap.getConfig() == Bitmap.Config.RGB_565;
		// RGB_565 data is sent packed as 5_6_5 shorts; any other config is sent as four bytes per
		// pixel.
		int format = rgb565 ? GL10.GL_RGB : GL10.GL_RGBA;
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, bitmap.getWidth(), bitmap.getHeight(), 0, format,
				rgb565 ? GL10.GL_UNSIGNED_SHORT_5_6_5 : GL10.GL_UNSIGNED_BYTE, pixels);
		// The uploaded size lets drawTexture and drawShifted scale pixel texture coordinates into
		// GL's 0-1 range.
		textureWidths[slot] = bitmap.getWidth();
		textureHeights[slot] = bitmap.getHeight();
	}

	// The page on the mesh: its background, then its bitmap blended over it.
	private void drawPage(GL10 gl, int slot, boolean curl) {
		fillMesh(curl);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		// The background is drawn opaque, then the page is blended over it with premultiplied
		// alpha.
		gl.glDisable(GL10.GL_BLEND);
		drawTexture(gl, BACKGROUND, 0);
		gl.glEnable(GL10.GL_BLEND);
		// Only the PAGE slot is shifted by pageTop; the two turn pages are drawn from their top.
		drawTexture(gl, slot, slot == PAGE ? pageTop : 0);
	}

	// The scroll: the upper page's text from the offset on, then the lower page's text under it,
	// each page clipped to its part of the rectangle. Texture pixels are the page's own.
	private void drawScroll(GL10 gl) {
		fillMesh(false);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDisable(GL10.GL_BLEND);
		drawTexture(gl, BACKGROUND, 0);
		gl.glEnable(GL10.GL_BLEND);
		// split is the screen row where the upper page ends: e.g. rect 100..1100 and offset 300
		// give split 800, and the lower page's row 100 (the text top) lands at screen row 800.
		int split = (int) (rect.bottom - scrollOffset);
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		clip(gl, (int) rect.top, split);
		drawShifted(gl, FRONT, scrollOffset);
		clip(gl, split, (int) rect.bottom);
		drawShifted(gl, BACK, scrollOffset - (int) rect.height());
		gl.glDisable(GL10.GL_SCISSOR_TEST);
	}

	// GL counts scissor rows from the bottom of the surface.
	private void clip(GL10 gl, int top, int bottom) {
		// E.g. a 1200 px surface and rows 800..1100 give scissor y 100 and height 300; an inverted
		// span gets height 0 and draws nothing.
		gl.glScissor((int) rect.left, surfaceHeight - bottom, (int) rect.width(), Math.max(0, bottom - top));
	}

	private void drawShifted(GL10 gl, int slot, int shift) {
		// Without a texture (nothing uploaded yet, or a new surface before its first upload) the
		// layer is skipped.
		if (textures[slot] == 0)
			return;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[slot]);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(1f / textureWidths[slot], 1f / textureHeights[slot], 1);
		// The scale turns pixels into 0-1; the translation adds the rectangle's origin plus shift,
		// so the mesh's u, v pick the same pixels the page bitmap holds there on the surface.
		gl.glTranslatef(rect.left, rect.top + shift, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glDrawElements(GL10.GL_TRIANGLES, GRID * GRID * 6, GL10.GL_UNSIGNED_SHORT, indices);
	}

	private void drawTexture(GL10 gl, int slot, int top) {
		if (textures[slot] == 0)
			return;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[slot]);
		// Texture coordinates are pixels from the page's top left corner; the bitmap may be
		// larger than the page.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(1f / textureWidths[slot], 1f / textureHeights[slot], 1);
		// Texture row = v - top, so with top 40 the bitmap's row 0 shows 40 px below the rectangle
		// top.
		gl.glTranslatef(0, -top, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glDrawElements(GL10.GL_TRIANGLES, GRID * GRID * 6, GL10.GL_UNSIGNED_SHORT, indices);
	}

	/**
	 * Lays the mesh over the page rectangle. Curled, a point at distance t beyond the fold (along
	 * the way from finger to corner) is wound round a cylinder of the fold's radius and, past half
	 * a turn, lies flat again on its back side.
	 */
	private void fillMesh(boolean curl) {
		float dx = cornerX - fingerX;
		float dy = cornerY - fingerY;
		float length = (float) Math.hypot(dx, dy);
		// A finger under 1 px from the corner gives no direction, so the page stays flat and the
		// division by length is avoided.
		curl &= length >= 1;
		if (curl) {
			dx /= length;
			dy /= length;
		}
		// The fold runs through this midpoint, at right angles to the finger-corner direction.
		float midX = (cornerX + fingerX) / 2;
		float midY = (cornerY + fingerY) / 2;
		float radius = radius();
		vertices.position(0);
		texCoords.position(0);
		for (int row = 0; row <= GRID; row++) {
			for (int col = 0; col <= GRID; col++) {
				float u = rect.width() * col / GRID;
				float v = rect.height() * row / GRID;
				float x = rect.left + u;
				float y = rect.top + v;
				float z = 0;
				// t is the signed distance past the fold toward the corner; points on the finger
				// side (t <= 0) stay flat.
				float t = curl ? (x - midX) * dx + (y - midY) * dy : 0;
				if (t > 0) {
					float moved;
					double angle = t / radius;
					// Under half a turn the point sits on the cylinder, e.g. r 100 and t 157
					// (angle π/2) give moved 100 and z 100, so the point draws 57 px back toward
					// the fold.
					if (angle < Math.PI) {
						moved = (float) (radius * Math.sin(angle));
						z = (float) (radius * (1 - Math.cos(angle)));
					} else {
						// Past half a turn the point lies folded back at height 2r, e.g. r 100 and
						// t 400 give moved ≈ -86, so it ends 86 px on the finger side of the fold.
						moved = (float) Math.PI * radius - t;
						z = 2 * radius;
					}
					x += (moved - t) * dx;
					y += (moved - t) * dy;
				}
				vertices.put(x).put(y).put(z);
				// Texture coordinates stay the flat page positions, so the image bends with the
				// mesh.
				texCoords.put(u).put(v);
			}
		}
		// Rewound so the pointer calls read from the first vertex.
		vertices.position(0);
		texCoords.position(0);
	}
}
