/*
 * Drives page turning, jumps, bookmarks and the saved book record for a paged text book, on top of
 * BookBase and through the shared pageLayout. Each navigation method reads the current page cursor
 * from getPrevPosition. It makes sure the target chapter is loaded through prepareChapter, moves
 * or commits the cursor, and reports the outcome to the UI handler with numeric message codes.
 * Many moves first copy the cursor into getNextPosition with syncPosition(true), and copy it back
 * with syncPosition(false) when the move fails, so the page on screen is kept. Marks, highlights
 * and the book record are read and written through BookDatabase.
 */
package com.torbedor.iReader.read.Book;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.ChapterIndex;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.LineItem;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.Core.cache.PageLayout;
import com.torbedor.iReader.read.Core.cache.TextLine;
import com.torbedor.iReader.read.Core.file.BookFile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TextBook extends BookBase {

    /**
     * Built from the book path in the constructor; UmdBook replaces it and calls init on it in its
     * own constructor.
     */
    protected BookFile bookFile;
 
    public TextBook(String bookPath) {
        super(bookPath);
        this.bookFile = BookFile.fromPath(bookPath);
    }
    
    @Override
    public void setHandler(Handler h) {
        // pageCount and the handler are set before the thread starts, so both are in place for
        // whatever OpenParserTask2 does on its own thread.
        pageCount = 1;
        handler = h;
        loadThread = new Thread(new OpenParserTask2(this));
        loadThread.setName("Thread_OpenParser");
        loadThread.start();
    }
    
    /**
     * Writes a bookmark for the start of the current page. Returns true unless insertMark
     * reports -1.
     */
    @Override
    public final boolean isOpened() {
        PageCursor pos = pageLayout.getPrevPosition();
        ElementMeta el = pos.cursor.getElement(true);
        
        PageTurner turner = pageLayout;
        // The page is stale when the cursor was laid out against a different layout id than the
        // renderer's current line container, and then commit is run before the summary is built.
        // The key and progress still come from el, which was read before that commit.
        boolean dirty = pos.layoutRef != turner.view.lineContainer.layoutId;
        
        if (dirty)
            pos.commit(pageLayout);
        
        
        BookRecord bh = new BookRecord();
        bh.bookId = bookInfo.id;
        bh.position = el.toKey();
        // The saved progress is what the chapter index reports for the page's start element.
        bh.percent = pageLayout.chapterIndex.getReadProgress(el);
        
        PageTurner pg = pageLayout;
        
        int start = pos.startLine;
        AbstractPageRenderer view = pg.view;
        
        // Build a short summary (about 20 characters) from the visible lines
        String summary = "";
        // A summary is built only when the cursor matches the current layout and its end line lies
        // inside the loaded lines; otherwise an empty summary is saved.
        if (pos.layoutRef == view.lineContainer.layoutId)
        {
            if (pos.endLine < view.lineContainer.lines.size())
            {
                // Whole lines are appended while fewer than 20 characters are held, so the result
                // can pass 20. Lines of 15 and 12 characters give space 20 then 5, and a
                // 27-character summary. The next line sees space -7 and breaks.
                for (int i = start; i <= pos.endLine; i++)
                {
                    TextLine line = view.lineContainer.lines.get(i);
                    String lineText = "";
                    for (int j = 0; j < line.elements.size(); j++)
                    {
                        String text = line.elements.get(j).getText();
                        if ( text != null)
                            lineText = lineText + text;
                    }
                    
                    int length = lineText.length();
                    int space = 20 - summary.length();
                    int paint = space > 0 ? length : length + space;
                    // Any line after the first that ends a paragraph stops the loop and is not
                    // added.
                    if (space > 0 && (!line.paragraphEnd || i == pos.startLine))
                    {
                        summary = summary + lineText.substring(0, paint);
                        continue;
                    }
                    else 
                    {
                        break;
                    }
                }
            }
        }
        
        bh.summary = summary; 
        bh.time = System.currentTimeMillis();
        // The mark is written with the current time, and an insertMark result of -1 is the only
        // value that makes this return false.
        long value = BookDatabase.getInstance().insertMark(bh);
        return value != -1;
    }

    @Override
    public boolean gotoLocation(ElementMeta el) {
        boolean changed = false;
        PageCursor pos = pageLayout.getPrevPosition();
        ElementMeta cur = pos.cursor.getElement(true);
       
        int targetChapter = el.chapter;
        // samePage is taken before the move. After a successful move, 302 is sent when the target
        // equals the old start and 303 otherwise.
        boolean samePage = ElementMeta.sameLocation(cur, el);
        // If the target chapter cannot be loaded, nothing moves, no message is sent and false is
        // returned.
        if (prepareChapter(targetChapter)) {
            // The current cursor is copied into the next position first, so it can be restored
            // when the commit does not change the page.
            this.syncPosition(true);
            // Both ends of the cursor are placed on the target element, and commit lays the page
            // out from there.
            pos.cursor.setElement(true, el);
            pos.cursor.setElement(false, el);
            changed = pos.commit(pageLayout);
            if (!changed)
                this.syncPosition(false);
            if (changed) {
                if (samePage)
                    sendEmptyMessage(302);
                else
                    sendEmptyMessage(303);
            }
        }
        return changed;
    }
   
    
    @Override
    public final void reloadCurrent() {
    	// the waiting move is made once
    	if (pendingMessage != null)
    		sendMessage(pendingMessage);
    	pendingMessage = null;
    }

    @Override
    public boolean gotoProgress(float percent) {
        boolean changed = false;
        String value = "goto:" + percent;
        PageCursor curPosition = pageLayout.getPrevPosition();
        ChapterIndex index = pageLayout.chapterIndex;
        ElementMeta cur = curPosition.cursor.getElement(true);
        // This first lookup only picks the target chapter and feeds the samePage check. locate is
        // called again after prepareChapter, and only that second element is applied to the
        // cursor.
        ElementMeta elem = index.locate(percent);
        int targetChapter = elem.chapter;
        boolean samePage = ElementMeta.sameLocation(cur, elem);
        if (prepareChapter(targetChapter)) {
            ElementMeta targetPosition = index.locate(percent);
            this.syncPosition(true);
            curPosition.cursor.setElement(true, targetPosition);
            curPosition.cursor.setElement(false, targetPosition);
            changed = curPosition.commit(pageLayout);
            if (!changed)
                this.syncPosition(false);
            if (changed) {
                if (samePage)
                    sendEmptyMessage(302);
                else
                    sendEmptyMessage(303);
            }
        }
        return changed;
    }

    /**
     * Moves pos one page back. Returns 1 on success, -1 on failure, and -2 when there is no
     * previous chapter.
     */
    @Override
    public int gotoChapter(PageCursor pos) {
        PageCursor cursor = pos;
        
        AbstractPageRenderer renderer = pageLayout.view;
        ChapterIndex index = pageLayout.chapterIndex;
        PageLayout pl = renderer.lineContainer;
        // The previous chapter is looked up from the chapter of the cursor's start element.
        int destChapter = index.getPreviousChapter(cursor.cursor.getChapterIndex(true));
        
        
        // A cursor laid out against another layout is first re-committed through advance, and a
        // failure there returns -1 before any move.
        if (cursor.layoutRef != pl.layoutId)
        {
            if (!advance(cursor)) return -1;
        }
        

        PageTurner turner = pageLayout;
        int result = 1;
        // While isPending reports true, the turn stays in the current chapter and moveNext alone
        // decides the result.
        if (cursor.isPending())
        {
            if ( !cursor.moveNext(pageLayout, true) )
                result = -1;
            return result;
        }
        
        // A previous chapter of 0 is accepted here; only a negative index means there is none,
        // which gives -2.
        if (destChapter >= 0) {
            if (!prepareChapter(destChapter))
                return -1;
            // With backward false, the cursor is parked at the end of destChapter's last line
            // before moveNext runs.
            if ( !loadChapterData(pos, destChapter, false) )
                result = -1;
        } else {
            result = -2;
        }
        
        return result;
        
    }
    
    @Override
    public final boolean isPaged() {
        return true;
    }

 

    /**
     * Moves pos one page forward, with the same 1 / -1 / -2 results as gotoChapter. A next
     * chapter is used only when getNextChapter returns a value above 0.
     */
    @Override
    public int movePrevious(PageCursor pos) {
        int result = 1;
        AbstractPageRenderer renderer = pageLayout.view;
        ChapterIndex index = pageLayout.chapterIndex;
        PageLayout pl = renderer.lineContainer;
        
        // The next chapter is looked up from the chapter of the cursor's end element.
        int destChapter = index.getNextChapter(pos.cursor.getChapterIndex(false));
        if (pos.layoutRef != pl.layoutId) {
            
            ElementMeta next = pos.cursor.getElement(false);
            
            // With a stale layout, if the page's end element fits in the current layout, the
            // cursor restarts from that element, is re-committed through advance, and movePrev
            // then turns past it.
            if (pageLayout.hasRoomFor(next))
            {
                pos.cursor.setElement(true, next);
                if (!advance(pos)) return -1;
                pos.movePrev(pageLayout, true);
            } else if (destChapter > 0) {
                
                // Only this stale-layout path prepares the line container with the renderer before
                // switching to the next chapter.
                pageLayout.view.lineContainer.prepare(renderer, true, -1);
                
                if (!prepareChapter(destChapter))
                    return -1;
                
                if ( !loadChapterData(pos, destChapter, true) )
                    result = -1;
                return result;
            } else {
                result = -2;
                return result;
            }
        }
        else  {        
            // With the layout current, movePrev turns within the chapter while canMove allows it.
            // Only when canMove refuses is the next chapter tried.
            if ( pos.canMove(pageLayout) )
            {
                pos.movePrev(pageLayout, true);
            }
            else
            if (destChapter > 0) {
                if (!prepareChapter(destChapter))
                    return -1;
                if ( !loadChapterData(pos, destChapter, true) )
                    result = -1;
                return result;
            } else {
                result = -2;
                return result;
            }
        }
        
        
        
        return result;
    }

  


    
    
    @Override
    public boolean isCoverReady() {
        return false;
    }
 
    @Override
    public final boolean isParsed() {
        // Reports whether a mark already exists for this book at the key of the current page's
        // start element, which is the same key that isOpened saves.
        PageCursor pos = pageLayout.getPrevPosition();
        ElementMeta start = pos.cursor.getElement(true);

        BookRecord bl = new BookRecord();
        bl.bookId = bookInfo.id;
        bl.position = start.toKey();
        
        long pid = bl.bookId; 
        String markKey = bl.position;
        return BookDatabase.getInstance().hasMark(pid, markKey);
    }

    @Override
    public final ArrayList getCatalog() {
        // These are the book's saved marks from the database, not chapters.
        return BookDatabase.getInstance().queryMarks(bookInfo.id);
    }

    @Override
    public ArrayList getBookmarks()
    {
        // These are the chapter entries from the chapter index, cast to ArrayList.
        return ((ArrayList)pageLayout.chapterIndex.getAllChapters());
    }

    
    @Override
    public final ArrayList getPages() {
        // All highlights stored for this book id.
        return BookDatabase.getInstance().queryHighlightsByBook(bookInfo.id);
    }


    @Override
    public void release() {
        try
        {
            pageCount = 0;
            // Pending 401 and 301 messages are removed before the handler reference is dropped.
            // Any exception, including one from a handler that was never set, is printed and skips
            // the remaining steps.
            handler.removeMessages(401);
            handler.removeMessages(301);
            handler = null;
            this.setLayoutFlag(false);
            
            // Both the shared bitmap cache and the renderer's bitmaps are cleared.
            BitmapCache.getInstance().clear();
            AbstractPageRenderer.clearBitmaps();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    
    /**
     * Puts both ends of the current cursor on pos, then lays out forward from there and fills the
     * page (commit). loadChapter runs only when needsLoading reports true for that chapter.
     */
    public void removeMark(ElementMeta pos) throws IOException {
        PageCursor cursor = pageLayout.getPrevPosition();
        ChapterIndex ci = pageLayout.chapterIndex;
        cursor.cursor.setElement(true, pos);
        cursor.cursor.setElement(false, pos);
        if (ci.needsLoading(pos.chapter))
            ci.loadChapter(pos.chapter);
        cursor.commit(pageLayout);
    }
    
    
    protected final boolean advance(PageCursor pos) {
        PageCursor cursor = pos;
        ElementMeta el = cursor.cursor.getElement(true);
        // Loads the start element's chapter if needed, then returns what commit reports. A failed
        // load also gives false.
        if (!prepareChapter(el.chapter)) return false;
        if (cursor.commit(pageLayout))
            return true;
        else 
            return false;
    }
    
    /**
     * Returns false only when loadChapter throws. When needsLoading reports false, nothing is loaded
     * and the result is true.
     */
    protected boolean prepareChapter(int chapter) {
        
        ChapterIndex chapterIndex = pageLayout.chapterIndex;
        if (chapterIndex.needsLoading(chapter))
        {
            try
            {
                chapterIndex.loadChapter(chapter);
            }
            catch (Exception e)
            {
                // The error is printed and is reported only through the false result.
                e.printStackTrace();
                return false;
            }
        }
        
        
        return  true; 
    }
    
    protected final boolean loadChapterData(PageCursor pos, int chapter, boolean backward) {
        boolean value;
        PageCursor cursor = pos;
        ChapterIndex chapterIndex = pageLayout.chapterIndex;
        if (backward) {
            CursorInfo cv = cursor.cursor; 
            cv.setChapterIndex(true, chapter);
            cv.setChapterIndex(false, chapter);
            cv.setLineIndex(true, 0);
            cv.setLineIndex(false, 0);
            cv.setLineOffset(true, 0);
            cv.setLineOffset(false, 0);
            value = cursor.movePrev(pageLayout, true);
        } else {
            CursorInfo cv = cursor.cursor;
            List lines = chapterIndex.getLines(chapter);
            int count;
            // A chapter with no line list, or an empty one, gives false and leaves the cursor untouched.
            if (lines != null && !lines.isEmpty()) {
                count = lines.size();
            } else {
                return false;
            }
            
            cv.setChapterIndex(true, chapter);
            cv.setChapterIndex(false, chapter);
            cv.setLineIndex(true, count > 0 ? count - 1 : 0);
            cv.setLineIndex(false, count > 0 ? count - 1 : 0);
            cv.setLineOffset(true, ((LineItem)lines.get(cv.getLineIndex(true))).getLength());
            cv.setLineOffset(false, ((LineItem)lines.get(cv.getLineIndex(true))).getLength());

            value = cursor.moveNext(pageLayout, true);
        }
        return value;
    }
    
    /**
     * Does the same as loadChapterData, but first snapshots the cursor with syncPosition(true).
     * The forward branch restores it when the chapter has no lines or moveNext fails.
     */
    protected final boolean loadChapter(PageCursor pos, int chapter, boolean backward) {
        boolean value;
        PageCursor cursor = pos;
        ChapterIndex chapterIndex = pageLayout.chapterIndex;
        if (backward) {
            CursorInfo cv = cursor.cursor;
            syncPosition(true);
            cv.setChapterIndex(true, chapter);
            cv.setChapterIndex(false, chapter);
            cv.setLineIndex(true, 0);
            cv.setLineIndex(false, 0);
            cv.setLineOffset(true, 0);
            cv.setLineOffset(false, 0);
            value = cursor.movePrev(pageLayout, true);
        } else {
            CursorInfo cv = cursor.cursor;
            syncPosition(true);
            List lines = chapterIndex.getLines(chapter);
            int count;
            if (lines != null && !lines.isEmpty()) {
                count = lines.size();
            } else {
                syncPosition(false);
                return false;
            }

            cv.setChapterIndex(true, chapter);
            cv.setChapterIndex(false, chapter);
            cv.setLineIndex(true, count > 0 ? count - 1 : 0);
            cv.setLineIndex(false, count > 0 ? count - 1 : 0);
            cv.setLineOffset(true, ((LineItem)lines.get(cv.getLineIndex(true))).getLength());
            cv.setLineOffset(false, ((LineItem)lines.get(cv.getLineIndex(true))).getLength());

            value = cursor.moveNext(pageLayout, true);
            if (!value)
                this.syncPosition(false);
        }
        return value;
    }

    RandomAccessFile file;
    MappedByteBuffer mappedBuffer;
    long mapLength;
    
    /**
     * Turns forward one page. dir and x are passed on in arg1 and arg2 of message 302, which is sent
     * only if the position changed.
     */
    @Override
    public void prev(int dir, int x) {
        PageCursor pos = pageLayout.getPrevPosition();
        
        int start = pos.cursor.getChapterIndex(false);
        int targetChapter = pageLayout.chapterIndex.getNextChapter(start);
        
        
        boolean changed = false;
        // Stays in the chapter while the cursor can still move on. Leaving it needs getNextChapter
        // to return a value above 0; otherwise 510 (last page) is sent.
        if (pos.canMove(pageLayout))
        {
            this.syncPosition(true);
            // Within the chapter, the cursor is snapshotted and movePrev turns it. A false result
            // sends no message.
            changed = pos.movePrev(pageLayout, true);
        }
        else if (targetChapter > 0) {
           
            // A chapter that fails to load ends the turn silently, with no message at all.
            if (!prepareChapter(targetChapter))
                return;
            // With backward true, the cursor is parked at the start of the next chapter before
            // movePrev runs.
            changed = loadChapter(pos, targetChapter, true);
            
        } else {
            sendEmptyMessage(510); //已到最后一页
        }
        
        if (changed) {
            Message msg = new Message();
            msg.what = 302;
            msg.arg1 = dir;
            msg.arg2 = x;
            
            sendMessage(msg);
        }
    }
    
   

    /**
     * Turns back one page. Sends 303 with dir and x on success, or 511 (first page) when there is
     * no previous chapter.
     */
    @Override
    public void next(int dir, int x) {
        PageCursor pos = pageLayout.getPrevPosition();
        int current = pos.cursor.getChapterIndex(true);
        // The previous chapter is looked up from the start element's chapter; index 0 counts as a
        // valid chapter.
        int targetChapter = pageLayout.chapterIndex.getPreviousChapter(current);
        boolean changed = false;
        // Within the chapter, moveNext turns the cursor, and the snapshot is restored when it
        // fails.
        if (pos.isPending())
        {
            this.syncPosition(true);
            changed = pos.moveNext(pageLayout, true);
            if (!changed)
                this.syncPosition(false);
        }
        else if (targetChapter >= 0) {
            if (!prepareChapter(targetChapter))
                return;
            // With backward false, the cursor goes to the end of the previous chapter's last line.
            // The snapshot is restored if that chapter has no lines or moveNext fails.
            changed = loadChapter(pos, targetChapter, false);
        } else {
           changed = false;
           sendEmptyMessage(511); //已到第一页
        }
        if (changed) {
            Message msg = new Message();
            msg.what = 303;
            msg.arg1 = dir;
            msg.arg2 = x;

            sendMessage(msg);
        }
    }

    /**
     * Makes the same turn as next, but the success message is 304 and carries pageItem in obj
     * instead of dir and x.
     */
    @Override
    public void seekForward(ChapterItem pageItem) {
        boolean changed = false;
        PageCursor pos = pageLayout.getPrevPosition();
        int current = pos.cursor.getChapterIndex(true);
        int targetChapter = pageLayout.chapterIndex.getPreviousChapter(current);
        if (pos.isPending()) {
            this.syncPosition(true);
            changed = pos.moveNext(pageLayout, true);
            if (!changed)
                this.syncPosition(false);
        } else if (targetChapter >= 0) {
            if (!prepareChapter(targetChapter))
                return;
            changed = loadChapter(pos, targetChapter, false);
        } else {
            changed = false;
            sendEmptyMessage(511); //已到第一页
        }
        if (changed) {
            Message msg = new Message();
            msg.what = 304;
            msg.obj = pageItem;
            sendMessage(msg);
        }
    }

    /**
     * Makes the same turn as prev, and on success sends 304 carrying pageItem in obj.
     */
    @Override
    public void seekBackward(ChapterItem pageItem) {
        boolean changed = false;
        PageCursor pos = pageLayout.getPrevPosition();
        int start = pos.cursor.getChapterIndex(false);
        int targetChapter = pageLayout.chapterIndex.getNextChapter(start);
        
        if (pos.canMove(pageLayout))
        {
            this.syncPosition(true);
            changed = pos.movePrev(pageLayout, true);
        }
        else if (targetChapter > 0) {
            if (!this.prepareChapter(targetChapter))
                return;
            changed = loadChapter(pos, targetChapter, true);
        } else {
            sendEmptyMessage(510); //已到最后一页
            
        }
        if (changed) {
            Message msg = new Message();
            msg.what = 304;
            msg.obj = pageItem;
            sendMessage(msg);
        }
    }

    
    @Override
    public void onLayout(float w, float h) {
        // The record is saved only when hasPages reports true. readLastTime is stamped first, so
        // it is written on both the insert path (id -1) and the update path (any other id).
        if (this.hasPages()) {
            bookInfo.readLastTime = System.currentTimeMillis();
            long bookId = bookInfo.id;
            
            boolean firstTime = bookId == -1;
            
            
            long value = -1; 
           
            if (firstTime)
                value = BookDatabase.getInstance().insertBook(bookInfo); 
            else {
                value = BookDatabase.getInstance().updateBook(bookInfo);
            }
                        
            String str = "save book:" + value;
        }
    }

    @Override
    public ElementMeta loadChapter(String path) {
       // The position key is parsed straight into an element.
       return ElementMeta.parse(path);
    }

    @Override
    public void onLoadFinished(boolean succeed) {
        // 301 is sent both on failure and after a successful first commit.
        if (!succeed) {
            sendEmptyMessage(301);
        } else {
            PageCursor pos = pageLayout.getPrevPosition();
            ChapterIndex ci = pageLayout.chapterIndex;

            int current = pos.cursor.getChapterIndex(true); 
            // While the cursor's chapter is still unloaded, message 350 goes to onPageMessage,
            // which does nothing in this class. No commit and no 301 follow.
            if (ci.needsLoading(current))
            {
                Message msg = new Message();
                msg.what = 350;
                onPageMessage(current, msg);
                return; 
            }
            

            this.syncPosition(true);
            
            boolean changed = pos.commit(pageLayout);
            if (!changed)
                this.syncPosition(false);
            if (changed) {
                sendEmptyMessage(301);
            }
        }
    }

    /**
     * true copies the current cursor (getPrevPosition) into getNextPosition as a snapshot, and
     * false copies that snapshot back, undoing a failed move.
     */
    protected final void syncPosition(boolean sync) {
        PageCursor pp = pageLayout.getPrevPosition();
        PageCursor now = pageLayout.getNextPosition();
        if (sync)
            now.assignFrom(pp);
        else
            pp.assignFrom(now);
    }
    
    public void onPageMessage(int what, Message msg) {
    }
    
    
    @Override
    public int parseBook() {
        return 0;
    }

    @Override
    public int getFormat() {
        int sdkInt = Build.VERSION.SDK_INT;
        // API levels below 11 give 1, and all others give 0.
        return sdkInt < 11 ? 1 : 0;
    }
    

    public void prepare() throws IOException {
    }
    
    
    public final String getEncodingName() {
        // Reports the source name of the chapter loader that prepare installs.
        return pageLayout.chapterLoader.getSourceName(); 
    }
}
