/*
 * Because isTurning is false, onDrawFrame always draws the plain page slot unless it is scrolling.
 */
package com.torbedor.iReader.read.render;

/** A page renderer without animation: it never turns, so each page it is given shows at once. */
public final class BasicPageRenderer extends PageRenderer {
	@Override
	public boolean isTurning() {
		return false;
	}
}
