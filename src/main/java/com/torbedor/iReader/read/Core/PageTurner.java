/*
 * Turns chapter lines from ChapterIndex into laid-out TextLines in the renderer's lineContainer,
 * moving the given PageCursor's CursorInfo across chapters when it falls outside usable text. The
 * three load methods share the same sequence: resolve the chapter, call chapterLoader.loadChapter
 * on its path, prepare the container, add a PageMarker at a chapter start, and feed each LineItem
 * to layout with a character count. They finish by pruning lines and stamping updateTime.
 * Character budgets fixed in the constructor cap how much text each call lays out. renderPosition
 * then draws the result, and hasRoomFor tells whether any text follows a position.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.Class.TextPainter;
import com.torbedor.iReader.read.Core.cache.LineItem;
import com.torbedor.iReader.read.Core.cache.PageMarker;
import com.torbedor.iReader.read.Core.cache.TextLine;

import java.util.List;

/**
 * Lays chapter text out into view.lineContainer around a PageCursor: loadBackward fills text ending
 * at the cursor's start, loadForward re-lays from a little before it, and loadAfter continues from
 * the cursor's end. Each returns false when no chapter is available or a null LineItem is met
 * mid-layout.
 */
public final class PageTurner
	{
	public Object lock;
	private int forwardLimit; // 向前定位的的字符数
	private int batchLimit; // 每次分页处理的字符数
	private int minLoadLength; // 在分页之前需要预先加载的字符数
	public PageCursor prevPosition;
	public PageCursor nextPosition;
	public boolean isRunning = false;
	public AbstractPageRenderer view; // 绘制视类的引用
	public boolean hasPendingDraw;
	public ChapterLoader chapterLoader;
	public ChapterIndex chapterIndex; // 章节索引对象的引用
	
	/**
	 * Static, so it is shared by every instance; each layout call receives it unchanged.
	 */
	public static String lastFileName = null;
    
	public PageTurner()
		{
		lock = new Object();
		// Budgets are counted in characters. loadBackward counts back up to 20000 before the
		// cursor, loadForward and loadAfter lay out at most 15000 per call, and loadForward first
		// steps back 7000.
		forwardLimit = 20000;
		batchLimit = 15000;
		minLoadLength = 7000;
		prevPosition = new PageCursor();
		nextPosition = new PageCursor();
		}
	
	public final PageCursor getPrevPosition()
		{
		return prevPosition;
		}
	
	public final PageCursor getNextPosition()
		{
		return nextPosition;
		}
	
	public final PageInfo getLayoutInfo()
		{
		return view.style;
		}
	
	/**
	 * Resets renderer state and always returns true; callers ignore the result and call it only
	 * when layout begins at a chapter start.
	 */
	private boolean prepareLayout()
		{
		view.resetState();
		return true;
		}
	
	public final void recalculateLayout()
		{
		view.applyTextStyle();
		}
		
	/**
	 * Returns true only after a layout pass. The loop repeats only after the cursor has been moved
	 * into a previous chapter; every other branch breaks or returns.
	 */
	public final boolean loadBackward(PageCursor position)
		{
		boolean result = false;
		for(;;)
			{
			CursorInfo info = position.cursor;
			int maximumAvailableForwardLength = forwardLimit;
			// The true arguments read the start side of the cursor range; loadAfter reads the end
			// side with false.
			int firstLineStartForward = info.getLineOffset(true);
			int firstChapterIndex = info.getChapterIndex(true);
			int firstLineIndex = info.getLineIndex(true);
			final List<LineItem> items = chapterIndex.getLines(firstChapterIndex);
			// When the chapter's lines are unavailable, both ends jump to the start of the first
			// available chapter and the result comes from laying out forward, not backward.
			if(items == null)
				{
				int startIndex = chapterIndex.findAvailableChapter();
				if(startIndex == -1)
					{
					break;
					}
				info.setChapterIndex(true, startIndex);
				info.setChapterIndex(false, startIndex);
				info.setLineIndex(true, 0);
				info.setLineIndex(false, 0);
				info.setLineOffset(true, 0);
				info.setLineOffset(false, 0);
				result = loadAfter(position);
				break;
				}
			// A negative line index means the cursor lies before this chapter. It moves to the
			// previous chapter's last line at that line's full length and loops again. A lineless
			// previous chapter gets index 0 and offset 0, which the next pass treats as a chapter
			// start.
			if(firstLineIndex < 0)
				{
				int originalPreviousIndex = firstChapterIndex;
				firstChapterIndex = chapterIndex.getPreviousChapter(originalPreviousIndex);
				if(firstChapterIndex == -1)
					{
					break;
					}
				final List<LineItem> verify = chapterIndex.getLines(firstChapterIndex);
				int count = verify != null
					? verify.size() : 0;
				info.setChapterIndex(true, firstChapterIndex);
				info.setChapterIndex(false, firstChapterIndex);
				info.setLineIndex(true, count > 0 ? count - 1 : 0);
				info.setLineIndex(false, count > 0 ? count - 1 : 0);
				info.setLineOffset(true, count > 0 ? verify.get(count - 1).getLength() : 0);
				info.setLineOffset(false, count > 0 ? verify.get(count - 1).getLength() : 0);
				}
			else if(firstLineIndex == 0
				&& firstLineStartForward <= 0)
				{
				// At the very start of a chapter, earlier chapters whose lines are null or empty
				// are skipped. When none remains, false is returned.
				int originalPreviousIndex = firstChapterIndex;
				do
					{
					firstChapterIndex = chapterIndex.getPreviousChapter(originalPreviousIndex);
					if(firstChapterIndex == -1)
						{
						return result;
						}
					List<LineItem> verify = chapterIndex.getLines(firstChapterIndex);
					// 跳过没有行的章节
					if(verify != null && verify.size() != 0)
						{
						int count = verify != null
							? verify.size() : 0;
						info.setChapterIndex(true, firstChapterIndex);
						info.setChapterIndex(false, firstChapterIndex);
						info.setLineIndex(true, count > 0 ? count - 1 : 0);
						info.setLineIndex(false, count > 0 ? count - 1 : 0);
						info.setLineOffset(true, verify.get(info.getLineIndex(true)).getLength());
						info.setLineOffset(false, verify.get(info.getLineIndex(true)).getLength());
						break;
						}
					originalPreviousIndex = firstChapterIndex;
					}
				while(true);
				}
			else
				{
				String pathname = chapterIndex.getChapterPath(firstChapterIndex);
				chapterLoader.loadChapter(pathname);
				int i = firstLineIndex;
				for(; i >= 0; --i)
					{
					LineItem item = items.get(i);
					if(item == null)
						{
						return result;
						}
					int lineLength = i == firstLineIndex
						? firstLineStartForward	: item.getLength();
					maximumAvailableForwardLength -= lineLength;
					if(maximumAvailableForwardLength <= 0)
						{
						break;
						}
					}
				if(maximumAvailableForwardLength > 0)
					{
					i = 0;
					}
				if(i < 0)
					{
					i = 0;
					}
				// 执行实际的加载工作
				int lineBodyLimit = maximumAvailableForwardLength > 0
					? 0 : maximumAvailableForwardLength * -1;
				ElementMeta begin = new ElementMeta();
				begin.chapter = firstChapterIndex;
				begin.paragraph = i;
				begin.offset = lineBodyLimit;
				// Only a start at the chapter beginning, as ElementMeta judges it, resets the
				// container and renderer state and puts a PageMarker first.
				boolean atReset = begin.isChapterStart();
				view.lineContainer.prepare(view, atReset, -1);
				if(atReset)
					{
					prepareLayout();
					}
				if(atReset)
					{
					PageMarker _marker = new PageMarker(firstChapterIndex);
					view.lineContainer.add(_marker, false);
					}
				for(int j = i; j <= firstLineIndex; ++j)
					{
					LineItem item = items.get(j);
					if(item == null)
						{
						return result;
						}
					// 构建当前行的元素索引对象
					int dataOffsetInBuffer = 0;
					int lineStartPos = 0;
					final ElementMeta meta = new ElementMeta();
					meta.chapter = firstChapterIndex;
					meta.paragraph = j;
					if(j == i)
						{
						if(maximumAvailableForwardLength > 0)
							{
							dataOffsetInBuffer = item.getLength();
							// 如果缓冲区不足以放下后续字符, 则需要同步修改缺省长度
							int sum = maximumAvailableForwardLength
								+ dataOffsetInBuffer;
							if(sum > forwardLimit)
								{
								dataOffsetInBuffer = forwardLimit
									- maximumAvailableForwardLength;
								}
							lineStartPos = 0;
							meta.offset = lineStartPos;
							}
						else if(j == firstLineIndex)
							{
							// The budget ran out inside the cursor line itself. Example: offset
							// 25000 leaves -5000, so layout starts at 5000 and covers 25000 − 5000
							// + 1 = 20001 characters.
							dataOffsetInBuffer = firstLineStartForward
								+ maximumAvailableForwardLength + 1;
							lineStartPos = maximumAvailableForwardLength
								* -1;
							meta.offset = lineStartPos;
							}
						else
							{
							dataOffsetInBuffer = item.getLength()
								+ maximumAvailableForwardLength;
							lineStartPos = maximumAvailableForwardLength
								* -1;
							meta.offset = lineStartPos;
							}
						}
					else if(j == firstLineIndex)
						{
						// A cursor at offset 0 has no characters before it on its own line, so
						// that line is skipped.
						if(0 == firstLineStartForward)
							{
							continue;
							}
						dataOffsetInBuffer = firstLineStartForward;
						}
					else
						{
						// 否则默认加载整行的Line的偏移定位已经在前向定位得到了
						dataOffsetInBuffer = item.getLength();
						}
					// 执行实际的分页处理
					if(dataOffsetInBuffer > 0)
						{
						item.layout(this, meta, lastFileName,
							dataOffsetInBuffer);
						}
					}
				// 删除首个段落起始行之前的TextLine对象
				int count = view.lineContainer.lines.size();
				// When any line starts a paragraph, every line before the first such line is
				// dropped, so the result opens on a paragraph boundary. If none does, all lines
				// are kept.
				int index = 0;
				boolean hasValidFirst = false;
				for(; index < count; ++index)
					{
					TextLine first = view.lineContainer.lines.get(index);
					if(first != null && first.isParagraphStart)
						{
						hasValidFirst = true;
						break;
						}
					}
				while(hasValidFirst
					&& view.lineContainer.lines.size() > 0)
					{
					TextLine brk = view.lineContainer.lines.get(0);
					if(brk != null && brk.isParagraphStart)
						{
						break;
						}
					view.lineContainer.lines.remove(0);
					}
				// 清空无效的布局对象(没有附属字符项的行)
				for(index = 0; index < view.lineContainer.lines.size(); )
					{
					TextLine last = view.lineContainer.lines.get(index);
					// The index advances only when a line is kept, because removal shifts the next
					// line into the same slot.
					if(last == null
						|| last.elements.size() <= 0)
						{
						view.lineContainer.lines.remove(index);
						}
					else
						{
						++index;
						}
					}
				markUpdateTime();
				result = true;
				break;
				}
			}
		return result;
		}
	
	/**
	 * Re-lays text from about 7000 characters before the cursor start, up to the 15000 budget.
	 * Unlike loadBackward, an unavailable chapter leads to another pass from the first available
	 * chapter.
	 */
	public final boolean loadForward(PageCursor position)
		{
		boolean result = false;
		for(;;)
			{
			int maximumAvailableLength = minLoadLength;
			int maximumAvailableForwardLength = batchLimit;
			CursorInfo info = position.cursor;
			int firstLineStartForward = info.getLineOffset(true);
			int firstChapterIndex = info.getChapterIndex(true);
			int firstLineIndex = info.getLineIndex(true);
			final List<LineItem> items = chapterIndex.getLines(firstChapterIndex);
			if(items == null)
				{
				int startIndex = chapterIndex.findAvailableChapter();
				if(startIndex == -1)
					{
					break;
					}
				info.setChapterIndex(true, startIndex);
				info.setChapterIndex(false, startIndex);
				info.setLineIndex(true, 0);
				info.setLineIndex(false, 0);
				info.setLineOffset(true, 0);
				info.setLineOffset(false, 0);
				continue;
				}
			// A cursor already at the chapter start needs no back-off and lays out from its own
			// line.
			boolean atReset = info.getElement(true).isChapterStart();
			int i;
			if(!atReset)
				{
				// 从当前位置往回退一段字符作为加载起点
				int lineLength;
				for(i = firstLineIndex; i >= 0 && maximumAvailableLength > 0;
					--i, maximumAvailableLength -= lineLength)
					{
					LineItem item = items.get(i);
					if(item == null)
						{
						break;
						}
					lineLength = i == firstLineIndex
						? firstLineStartForward	: item.getLength();
					if(maximumAvailableLength <= lineLength)
						{
						firstLineStartForward = lineLength - maximumAvailableLength;
						break;
						}
					}
				if(i < 0)
					{
					atReset = true;
					i = 0;
					firstLineStartForward = 0;
					}
				}
			else
				{
				i = firstLineIndex;
				}
			if(atReset)
				{
				prepareLayout();
				}
			String pathname = chapterIndex.getChapterPath(firstChapterIndex);
			chapterLoader.loadChapter(pathname);
			// 执行实际的加载动作
			view.lineContainer.prepare(view, atReset, -1);
			if(atReset)
				{
				PageMarker _marker = new PageMarker(firstChapterIndex);
				view.lineContainer.add(_marker, false);
				}
			// layout returns the characters it consumed, and that count is subtracted, so the loop
			// ends when the budget is spent or the chapter's lines run out.
			for(int j = i; j < items.size() && maximumAvailableForwardLength > 0; ++j)
				{
				final LineItem item = items.get(j);
				if(item == null)
					{
					return result;
					}
				// 构建当前行的元素索引对象
				int dataOffsetInBuffer = 0;
				boolean isLoadedAtPostion = false;
				final ElementMeta meta = new ElementMeta();
				meta.chapter = firstChapterIndex;
				meta.paragraph = j;
				if(j == i)
					{
					dataOffsetInBuffer = item.getLength()
						- firstLineStartForward;
					meta.offset = firstLineStartForward;
					}
				else
					{
					dataOffsetInBuffer = item.getLength();
					}
				// 如果当前批量加载的字符数量太大则需要截断处理
				isLoadedAtPostion = dataOffsetInBuffer >= maximumAvailableForwardLength;
				dataOffsetInBuffer = maximumAvailableForwardLength
					<= dataOffsetInBuffer
					? maximumAvailableForwardLength : dataOffsetInBuffer;
				if(dataOffsetInBuffer > 0)
					{
					int count = item.layout(
						this,meta,lastFileName, dataOffsetInBuffer);
					maximumAvailableForwardLength -= count;
					if(isLoadedAtPostion)
						{
						break;
						}
					}
				}
			// 清空无效的布局对象(没有附属字符项的行)
			for(int index = 0; index < view.lineContainer.lines.size(); )
				{
				// Here empty lines are removed before the paragraph-start trim, the reverse of the
				// order in loadBackward.
				TextLine last = view.lineContainer.lines.get(index);
				if(last == null
					|| last.elements.size() <= 0)
					{
					view.lineContainer.lines.remove(index);
					}
				else
					{
					++index;
					}
				}
			// 删除首个段落起始行之前的TextLine对象
			int count = view.lineContainer.lines.size();
			boolean hasValidFirst = false;
			for(int index = 0; index < count; ++index)
				{
				TextLine first = view.lineContainer.lines.get(index);
				if(first != null && first.isParagraphStart)
					{
					hasValidFirst = true;
					break;
					}
				}
			while(hasValidFirst
				&& view.lineContainer.lines.size() > 0)
				{
				TextLine brk = view.lineContainer.lines.get(0);
				if(brk != null && brk.isParagraphStart)
					{
					break;
					}
				view.lineContainer.lines.remove(0);
				}
			markUpdateTime();
			result = true;
			break;
			}
		return result;
		}
	
	/**
	 * Continues layout from the cursor's end side. It moves to the next chapter when that end is
	 * at or past the chapter's last character, and returns false only when no chapter is available
	 * or no next chapter exists.
	 */
	public final boolean loadAfter(PageCursor position)
		{
		boolean result = false;
		for(;;)
			{
			CursorInfo info = position.cursor;
			info.normalize();
			int maximumAvailableForwardLength = batchLimit;
			int lastLineOffset = info.getLineOffset(false);
			int lastChapterIndex = info.getChapterIndex(false);
			int lastLineIndex = info.getLineIndex(false);
			final List<LineItem> items = chapterIndex.getLines(lastChapterIndex);
			if(items == null)
				{
				int startIndex = chapterIndex.findAvailableChapter();
				if(startIndex == -1)
					{
					break;
					}
				info.setChapterIndex(true, startIndex);
				info.setChapterIndex(false, startIndex);
				info.setLineIndex(true, 0);
				info.setLineIndex(false, 0);
				info.setLineOffset(true, 0);
				info.setLineOffset(false, 0);
				// chapterChanged is raised when the cursor jumps to the first available chapter or
				// past the last line index. It is not raised for the end-of-chapter move below.
				view.chapterChanged = true;
				continue;
				}
			if(lastLineIndex > items.size() - 1)
				{
				int nextIndex = chapterIndex.getNextChapter(lastChapterIndex);
				if(nextIndex == -1)
					{
					break;
					}
				info.setChapterIndex(true, nextIndex);
				info.setChapterIndex(false, nextIndex);
				info.setLineIndex(true, 0);
				info.setLineIndex(false, 0);
				info.setLineOffset(true, 0);
				info.setLineOffset(false, 0);
				view.chapterChanged = true;
				continue;
				}
			// Example: if the last line holds 40 characters, an offset of 39 or more counts as the
			// chapter's end.
			if(lastLineIndex == items.size() - 1
				&& lastLineOffset >= items.get(lastLineIndex).getLength() - 1)
				{
				// 已到本章末尾, 转到下一章
				int nextIndex = chapterIndex.getNextChapter(lastChapterIndex);
				if(nextIndex == -1)
					{
					break;
					}
				info.setChapterIndex(true, nextIndex);
				info.setChapterIndex(false, nextIndex);
				info.setLineIndex(true, 0);
				info.setLineIndex(false, 0);
				info.setLineOffset(true, 0);
				info.setLineOffset(false, 0);
				continue;
				}
			String pathname = chapterIndex.getChapterPath(lastChapterIndex);
			chapterLoader.loadChapter(pathname);
			boolean atReset = info.getElement(false).isChapterStart();
			// Unlike the other loads, this passes the cursor's anchorIndex to prepare. Only empty
			// lines are pruned afterwards; there is no paragraph-start trim.
			view.lineContainer.prepare(view, atReset, position.anchorIndex);
			if(atReset)
				{
				prepareLayout();
				}
			if(atReset)
				{
				PageMarker _marker = new PageMarker(lastChapterIndex);
				view.lineContainer.add(_marker, false);
				}
			for(int j = lastLineIndex; j < items.size() && maximumAvailableForwardLength > 0; ++j)
				{
				final LineItem item = items.get(j);
				if(item == null)
					{
					return result;
					}
				int dataOffsetInBuffer = 0;
				boolean isLoadedAtPostion = false;
				final ElementMeta meta = new ElementMeta();
				meta.chapter = lastChapterIndex;
				meta.paragraph = j;
				if(j == lastLineIndex)
					{
					dataOffsetInBuffer = item.getLength()
						- lastLineOffset;
					meta.offset = lastLineOffset;
					}
				else
					{
					dataOffsetInBuffer = item.getLength();
					}
				// 如果当前批量加载的字符数量太大则需要截断处理
				isLoadedAtPostion = dataOffsetInBuffer >= maximumAvailableForwardLength;
				// The same truncation rule as loadForward applies, counted from the end offset on
				// the first line.
				dataOffsetInBuffer = maximumAvailableForwardLength
					<= dataOffsetInBuffer
					? maximumAvailableForwardLength : dataOffsetInBuffer;
				if(dataOffsetInBuffer > 0)
					{
					int count = item.layout(
						this,meta,lastFileName, dataOffsetInBuffer);
					maximumAvailableForwardLength -= count;
					if(isLoadedAtPostion)
						{
						break;
						}
					}
				}
			// 清空无效的布局对象(没有附属字符项的行)
			for(int index = 0; index < view.lineContainer.lines.size(); )
				{
				TextLine last = view.lineContainer.lines.get(index);
				if(last == null
					|| last.elements.size() <= 0)
					{
					view.lineContainer.lines.remove(index);
					}
				else
					{
					++index;
					}
				}
			markUpdateTime();
			result = true;
			break;
			}
		return result;
		}
	
	private void markUpdateTime()
		{
		view.lineContainer.updateTime = SystemClock.uptimeMillis();
		}
	
	/**
	 * Synchronized on this instance. Text lines are always drawn; only forceRefresh sets the
	 * chapter title and progress on the shared TextPainter and draws the page content.
	 */
	public final synchronized void renderPosition(PageCursor position,
		Canvas canvas, boolean forceRefresh)
		{
		view.drawTextLines(position, canvas, this);
		if(forceRefresh)
			{
			final TextPainter painter = TextPainter.getInstance();
			final CursorInfo c = position.cursor;
			final ChapterItem _chapter = chapterIndex.getChapterItem(c.getElement(true));
			// If no chapter item matches the cursor start, the title is set to an empty string.
			final String _title = _chapter == null ? "" : _chapter.title;
			painter.setTitle(_title);
			painter.setProgress(chapterIndex.getReadProgress(c.getElement(true)));
			drawPage(canvas);
			}
		}
	
	public final void drawPage(Canvas canvas)
		{
		final TextPainter painter = TextPainter.getInstance();
		view.drawContent(painter, canvas);
		}
	
	/**
	 * Returns true while another line follows meta.paragraph in its chapter.
	 */
	public final boolean hasRoomFor(ElementMeta meta)
		{
		if(chapterIndex.getLineCount(meta.chapter) > meta.paragraph + 1)
			{
			return true;
			}
		
		final LineItem item = chapterIndex.getLine(meta.chapter, meta.paragraph);
		// On the chapter's last line, text remains only past offset + 1. Example: for a
		// 50-character line, offset 48 gives true and offset 49 gives false; a null line gives
		// false.
		return item == null ? false : item.getLength() > meta.offset + 1;
		}
	}
