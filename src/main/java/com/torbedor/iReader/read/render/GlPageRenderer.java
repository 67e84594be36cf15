/*
 * Fired only while a turn animates; PageRendererImpl passes it on to the main thread.
 */
package com.torbedor.iReader.read.render;

/** Told by a PageRenderer, on its GL thread, after each frame of a turn that runs by itself. */
public interface GlPageRenderer {
	void onFrameDrawn();
}
