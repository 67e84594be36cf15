/*
 * Subclasses fill chapters, tocEntries and totalLength in load, and every other method only reads
 * them. Chapters are keyed by ascending id, so the next and previous chapter come from the map's
 * neighbours. Progress and locate convert between places (chapter, paragraph, offset) and shares
 * of the book, using each chapter's startPercent and length and the lengths of its line items.
 * getLines records the chapter asked for last.
 */
package com.torbedor.iReader.read.Core;

import com.torbedor.iReader.read.Core.Class.ChapterInfo;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.LineItem;
import com.torbedor.iReader.read.Core.file.BookFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The chapter index of an open book, read from its cache: chapter id to ChapterInfo, the table
 * of contents, and the lookups between places in the book and reading progress.
 */
public abstract class ChapterIndex {
    /**
     * Raw TreeMap from Integer chapter id to ChapterInfo. It is null until load; getInfo tolerates
     * that, but the counting and locate methods do not.
     */
    public TreeMap chapters;
    /**
     * ChapterItems in reading order; getChapterItem skips null entries.
     */
    public ArrayList tocEntries;
    /**
     * Denominator of every chapter's share; when it is 0, every share is 0.
     */
    public int totalLength;
    public BookFile source;
    private int current;

    protected ChapterIndex(BookFile source) {
        this.source = source;
    }

    /** Builds the index from the cache, writing the cache first when there is none. */
    public abstract void load() throws IOException;

    /** Reads the line items of a chapter that needsLoading reports. */
    public void loadChapter(int chapter) throws IOException {
    }

    /** True while the chapter's line items still have to be read (unknown chapters too). */
    public boolean needsLoading(int chapter) {
        ChapterInfo info = getInfo(chapter);
        // An id not in the map also reports true, while the base loadChapter ignores every id.
        return info == null || !info.loaded;
    }

    /** The chapter whose lines were asked for last. */
    public int currentChapter() {
        return current;
    }

    public String getChapterPath(int chapter) {
        return String.valueOf(chapter);
    }

    protected final ChapterInfo getInfo(int chapter) {
        return chapters == null ? null : (ChapterInfo) chapters.get(Integer.valueOf(chapter));
    }

    /** The text length of the chapter, 0 if unknown. */
    public int getChapterLength(int chapter) {
        ChapterInfo info = getInfo(chapter);
        return info == null ? 0 : info.length;
    }

    public List getLines(int chapter) {
        ChapterInfo info = getInfo(chapter);
        if (info == null)
            return null;
        // Only a known chapter changes current; getLine and getLineCount change it too, since they
        // go through here.
        current = chapter;
        return info.elements;
    }

    public LineItem getLine(int chapter, int line) {
        List lines = getLines(chapter);
        // An unknown chapter, or a line outside 0 to size-1, gives null instead of an exception.
        if (lines == null || line < 0 || line >= lines.size())
            return null;
        return (LineItem) lines.get(line);
    }

    public int getLineCount(int chapter) {
        List lines = getLines(chapter);
        return lines == null ? 0 : lines.size();
    }

    public int getChapterCount() {
        return chapters.size();
    }

    /** The chapter after the given one, -1 at the end. */
    public int getNextChapter(int chapter) {
        // higherKey works even when chapter itself is not a key, and gives the next id above it.
        Object key = chapters.higherKey(Integer.valueOf(chapter));
        return key == null ? -1 : ((Integer) key).intValue();
    }

    /** The chapter before the given one, -1 at the start. */
    public int getPreviousChapter(int chapter) {
        Object key = chapters.lowerKey(Integer.valueOf(chapter));
        return key == null ? -1 : ((Integer) key).intValue();
    }

    /** The first chapter that has line items, -1 if none has. */
    public int findAvailableChapter() {
        // Map order is ascending id, so the lowest id with a non-empty list wins; chapters whose
        // elements are null are passed over.
        for (Iterator it = chapters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            List elements = ((ChapterInfo) entry.getValue()).elements;
            if (elements != null && elements.size() > 0)
                return ((Integer) entry.getKey()).intValue();
        }
        return -1;
    }

    public List getAllChapters() {
        return tocEntries;
    }

    /** The table-of-contents entry the place belongs to: the last one starting at or before it. */
    public ChapterItem getChapterItem(ElementMeta meta) {
        // Linear scan that relies on tocEntries being sorted. With entries at chapters 0, 3 and 7
        // and a place in chapter 5, the scan stops at 7 and returns chapter 3's entry. A place
        // before the first entry gives null.
        ChapterItem found = null;
        for (int i = 0; i < tocEntries.size(); i++) {
            ChapterItem item = (ChapterItem) tocEntries.get(i);
            if (item == null)
                continue;
            if (ElementMeta.compare(item.meta, meta) > 0)
                break;
            found = item;
        }
        return found;
    }

    private static int lengthOf(List lines, int count) {
        int sum = 0;
        // count is capped at the list size, so a paragraph index past the end sums the whole
        // chapter.
        for (int i = 0; i < count && i < lines.size(); i++)
            sum += ((LineItem) lines.get(i)).getLength();
        return sum;
    }

    private float shareOf(ChapterInfo info) {
        return totalLength > 0 ? (float) info.length / totalLength : 0f;
    }

    /** The share of the book before the place, 0 to 1. */
    public float getReadProgress(ElementMeta meta) {
        ChapterInfo info = getInfo(meta.chapter);
        if (info == null)
            return 0f;
        float progress = info.startPercent;
        if (info.elements != null) {
            int total = lengthOf(info.elements, info.elements.size());
            if (total > 0) {
                // The fraction uses summed line lengths, while the share uses info.length.
                // Example: startPercent 0.3, length 200 of totalLength 1000, lines of 50, 30 and
                // 120, and a place at paragraph 2 offset 20. That puts 100 of 200 before the
                // place, giving 0.3 + 0.2 × 0.5 = 0.4.
                int before = lengthOf(info.elements, meta.paragraph) + meta.offset;
                progress += shareOf(info) * Math.min(1f, (float) before / total);
            }
        }
        return Math.max(0f, Math.min(1f, progress));
    }

    /** The place in the chapter that lies count characters into it. */
    private static ElementMeta placeIn(int chapter, List lines, int count) {
        ElementMeta meta = new ElementMeta();
        meta.chapter = chapter;
        if (lines == null)
            return meta;
        for (int i = 0; i < lines.size(); i++) {
            int length = ((LineItem) lines.get(i)).getLength();
            // The last line takes whatever count remains, capped at its length. With lengths 10,
            // 20 and 5, count 25 gives paragraph 1 offset 15, and count 40 gives paragraph 2
            // offset 5; a negative count gives offset 0.
            if (count < length || i == lines.size() - 1) {
                meta.paragraph = i;
                meta.offset = Math.max(0, Math.min(count, length));
                return meta;
            }
            count -= length;
        }
        return meta;
    }

    /** The place that lies at the given share of the book. */
    public ElementMeta locate(float percent) {
        percent = Math.max(0f, Math.min(1f, percent));
        // Starting at the first chapter means a percent below every startPercent still lands
        // there. An empty map throws here.
        int chapter = ((Integer) chapters.firstKey()).intValue();
        for (Iterator it = chapters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // Assumes startPercent rises with chapter id; the last chapter starting at or before
            // percent is kept.
            if (((ChapterInfo) entry.getValue()).startPercent > percent)
                break;
            chapter = ((Integer) entry.getKey()).intValue();
        }
        ChapterInfo info = getInfo(chapter);
        if (info.elements == null)
            return placeIn(chapter, null, 0);
        float share = shareOf(info);
        // With startPercent 0.3 and a share of 0.3, percent 0.45 gives within 0.5, which is half
        // of the chapter's line length. A negative within, from a percent before the first
        // chapter's start, ends at offset 0 in placeIn.
        float within = share > 0f ? (percent - info.startPercent) / share : 0f;
        int total = lengthOf(info.elements, info.elements.size());
        return placeIn(chapter, info.elements, (int) (Math.min(1f, within) * total));
    }

    /**
     * The place of an old position: offset counts into the given chapter, or into the whole book
     * (by the cache's chapter lengths) when inChapter is false.
     */
    public ElementMeta locate(int offset, boolean inChapter, int chapter) {
        // With inChapter true and a known chapter, the offset is used as it is. With inChapter
        // true and an unknown chapter, the loop stops at the first chapter and leaves the offset
        // unchanged.
        if (!inChapter || getInfo(chapter) == null) {
            int before = 0;
            chapter = ((Integer) chapters.firstKey()).intValue();
            for (Iterator it = chapters.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                int length = ((ChapterInfo) entry.getValue()).length;
                chapter = ((Integer) entry.getKey()).intValue();
                // With lengths 100, 200 and 300 and a book offset of 250, the first chapter is
                // skipped with before at 100, and the second is chosen with offset 150. An offset
                // past the total ends in the last chapter, minus all lengths including its own.
                if (inChapter || offset < before + length)
                    break;
                before += length;
            }
            offset -= inChapter ? 0 : before;
        }
        return placeIn(chapter, getInfo(chapter).elements, offset);
    }
}
