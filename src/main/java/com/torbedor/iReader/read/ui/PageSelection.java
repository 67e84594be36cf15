/*
 * Works out the selection's place on screen and its text while drawing it. The turner's
 * getPrevPosition gives the range of lines. Each line in that range goes to the view, which tints
 * the part of the line inside range and returns that part as a PageArea. The first area returned
 * sets start, the last sets end, and text joins the areas' text in line order.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Canvas;
import android.graphics.Point;

import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.PageArea;
import com.torbedor.iReader.read.Core.cache.TextLine;
import com.torbedor.iReader.read.b.scroll.SelectionLayer;

/**
 * Selected text of the current page: drawing it tints its lines and finds where it starts and
 * ends on the screen and what it says.
 */
final class PageSelection implements SelectionLayer
{
	private final PageTurner turner;
	private final CursorInfo range;
	/** Screen corners: the top left of the first character, the bottom right of the last. */
	Point start, end;
	String text = "";

	PageSelection(PageTurner turner, CursorInfo range)
	{
		this.turner = turner;
		this.range = range;
	}

	@Override
	public void draw(Canvas canvas)
	{
		PageCursor pos = turner.getPrevPosition();
		StringBuilder selected = new StringBuilder();
		// Cleared on every draw, so a page with no selected line leaves start and end null and
		// text empty.
		start = end = null;
		// The bound on lines.size() stops the loop early when endLine runs past the lines the
		// container holds.
		for (int i = pos.startLine; i <= pos.endLine && i < turner.view.lineContainer.lines.size(); i++)
		{
			TextLine line = turner.view.lineContainer.lines.get(i);
			PageArea area = turner.view.drawSelectionInRegion(canvas, line, range, turner.chapterLoader);
			if (area != null)
			{
				if (start == null)
					start = turner.view.toScreenPoint(area.bounds.start);
				// Overwritten on every hit, so end finishes at the last line that has a selected
				// area.
				end = turner.view.toScreenPoint(area.bounds.end);
				selected.append(area.text);
			}
		}
		text = selected.toString();
	}

	@Override
	public CursorInfo getRange()
	{
		return range;
	}
}
