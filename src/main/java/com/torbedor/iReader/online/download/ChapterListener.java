/*
 * Implemented by users of ChapterListLoader. For each finished request, one of the two methods
 * runs.
 */
package com.torbedor.iReader.online.download;

/** Told how a chapter-list request ended: the number of new chapters, or a failure. */
interface ChapterListener {
	void onFail();

	void onUpdate(int count);
}
