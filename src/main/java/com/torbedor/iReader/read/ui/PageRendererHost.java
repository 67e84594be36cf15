/*
 * Sits between a BookView and whichever page renderer is current, passing on the GL callbacks. It
 * saves the surface's config and size as they arrive. On the first frame drawn by a newly set
 * renderer, it replays those saved values to that renderer before drawing. A new surface or size
 * clears that record, so the current renderer is set up again too.
 */
package com.torbedor.iReader.read.ui;

import android.opengl.GLSurfaceView;

import com.torbedor.iReader.read.pageturn.GLLayer;
import com.torbedor.iReader.read.pageturn.PageView;
import com.torbedor.iReader.read.pageturn.RendererHost;
import com.torbedor.iReader.read.pageturn.render.AnimListener;
import com.torbedor.iReader.read.render.PageRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The reading screen's RendererHost on the OpenGL path. A BookView takes one renderer for its
 * life, from before its surface exists, while the screen makes a new page turn with its own page
 * renderer at each size change; this renderer stands in the view for them and draws through the
 * latest one, which first learns of the surface it now draws on. A scroll animator gets its layer
 * here, a page renderer that the view then draws through.
 */
final class PageRendererHost implements RendererHost, GLSurfaceView.Renderer, AnimListener {
	/** The page renderer of the current page turn, null before the first. */
	volatile GLSurfaceView.Renderer renderer;
	/**
	 * The renderer that has already received the saved surface values; null means the next frame
	 * must replay them.
	 */
	private GLSurfaceView.Renderer ready;
	/**
	 * The config and size below are saved from the last surface callbacks and replayed to
	 * renderers that arrive later.
	 */
	private EGLConfig config;
	private int width, height;

	PageRendererHost(BookView view) {
		// The host registers itself with the view as it is built, so this happens before any
		// surface exists.
		view.startRendering(this);
	}

	@Override
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public GLLayer getLayer() {
		// Each call makes a new PageRenderer, which becomes the one drawn from the next frame on.
		PageRenderer layer = new PageRenderer();
		setRenderer(layer);
		return layer;
	}

	/** The auto scroll draws with a Canvas, not here: its page view is not drawn. */
	@Override
	public void bindPageView(PageView view) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.config = config;
		// Clearing this means even the same renderer is set up again on the new surface.
		ready = null;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		ready = null;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The volatile field is read once, so a setRenderer from another thread cannot switch
		// renderers partway through a frame.
		GLSurfaceView.Renderer current = renderer;
		if (current == null)
			return;
		// For example, when renderer A is replaced by B, B is created and sized with the saved
		// values on its first frame, and A is not drawn again.
		if (current != ready) {
			current.onSurfaceCreated(gl, config);
			current.onSurfaceChanged(gl, width, height);
			ready = current;
		}
		current.onDrawFrame(gl);
	}
}
