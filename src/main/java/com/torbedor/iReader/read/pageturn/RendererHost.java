/*
 * Takes any GLSurfaceView.Renderer, PageRenderer among them, which then draws on the host's GL
 * thread.
 */
package com.torbedor.iReader.read.pageturn;

import android.opengl.GLSurfaceView;

/** The view that runs an OpenGL page renderer (the reading screen's BookView). */
public interface RendererHost {
	void setRenderer(GLSurfaceView.Renderer renderer);
}
