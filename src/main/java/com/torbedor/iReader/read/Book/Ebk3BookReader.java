/*
 * Reads EBK3 books and keeps the chapter being read available before the layout moves to it.
 * parseBook opens the file and stores its property in the book record. It then builds the chapter
 * index and loader, may search the saved summary text to restore the position, and enables layout.
 * Most navigation overrides defer to TextBook for offline books. For online books they first make
 * the target chapter ready, either from the book file or from a separate chapter file; when
 * neither has it, they post a download request and park a pendingMessage so the move can be
 * replayed. After a chapter becomes ready, preloadPages queues the following missing chapters, and
 * progress and results reach the UI as Handler messages.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.online.download.BookStatusChecker;
import com.torbedor.iReader.online.download.PageCache;
import com.torbedor.iReader.online.download.TaskManager;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.ChapterIndex;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.Ebk3CacheProvider;
import com.torbedor.iReader.read.Core.cache.LineItem;
import com.torbedor.iReader.read.Core.cache.PageLayout;
import com.torbedor.iReader.read.Core.loader.Ebk3ChapterLoader;
import com.torbedor.iReader.read.locate.LocateListener;
import com.torbedor.iReader.read.locate.TextLocator;
import com.torbedor.iReader.read.settings.SettingManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class Ebk3BookReader extends TextBook
{
  /**
   * Set by parseBook and null before it; isOnline() on it chooses between the superclass path and
   * the chapter-download path in nearly every override.
   */
  private Ebk3_Property bookProperty;
  /**
   * Opened in parseBook and shared by the index, the chapter loader and the chapter-file lookups;
   * release drops it only when no load thread is alive.
   */
  FileEbk3 ebk;
  /**
   * Monitor that parseBook blocks on after starting each TextLocator search.
   */
  Object waitLock = new Object();
  TextLocator textLoader;
  /**
   * Checked by parseBook after the first summary search; false triggers the retry with the longest
   * summary line.
   */
  boolean listenerNotified;
  /**
   * Chapter number taken from a saved "/EBK3_c_" position; a nonzero value becomes the start
   * chapter of the summary search, while 0 leaves the ElementMeta default.
   */
  int chapterIndex;
  /**
   * Setting value used by the last preloadPages call; onLoadFinished compares it with the current
   * setting to detect a change.
   */
  private int preloadCount;
  private LocateListener loadListener = new Ebk3LocateListener(this);
  /**
   * Set when the saved position starts with either EBK3 prefix; parseBook only runs the summary
   * search when it is true.
   */
  private boolean isByteMode;

  public Ebk3BookReader(String path)
  {
    super(path);
  }

  /**
   * Linear scan of the int array from file.e() for an exact match; an empty array yields false.
   */
  private static boolean containsPage(FileEbk3 file, int chapter)
  {
    boolean found = false;
    int[] chapters = file.e();
    for (int embedded : chapters)
    {
      if (chapter == embedded)
      {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * True when the per-book chapter file at AppPaths.getChapterPath exists on disk.
   */
  private static boolean pageFileExists(Ebk3_Property property, int chapter)
  {
    return new File(AppPaths.getChapterPath(property.mBookId, chapter)).exists();
  }

  /**
   * Returns true when the book file is absent. Otherwise it opens a temporary FileEbk3 and returns
   * true only if the chapter is in neither the file's array nor a chapter file, calling a() on
   * that instance before returning.
   */
  public static boolean isPageMissing(String path, int chapter)
  {
    boolean missing = true;
    if (new File(path).exists())
    {
      FileEbk3 file = new FileEbk3(path);
      Ebk3_Property property = file.f();
      missing = !containsPage(file, chapter) && !pageFileExists(property, chapter);
      file.a();
    }
    return missing;
  }

  // Requests the configured number of following chapters that are neither embedded nor downloaded.
  private void preloadPages(int startChapter)
  {
    // Re-read on every call, so the stored value always matches the setting used for the most
    // recent preload.
    this.preloadCount = SettingManager.getInstance().getReadConfig().ebk3CacheChapLen;
    int chapterCount = this.pageLayout.chapterIndex.getChapterCount();
    // A setting of zero or less disables preloading completely, and no message is sent.
    if (this.preloadCount > 0)
    {
      // The window is clamped to the chapter count. For example, start 10, setting 5 and 12
      // chapters give end 12, remaining 2 and requested 2.
      int end = startChapter + this.preloadCount;
      if (end > chapterCount)
        end = chapterCount;
      int remaining = chapterCount - startChapter > 0 ? chapterCount - startChapter : 0;
      int requested = Math.min(this.preloadCount, remaining);
      // Existing tasks and pending cache requests for this book are dropped first, so only the new
      // window is queued.
      TaskManager.getInstance().removeTasks(this.bookProperty.mBookId);
      PageCache.getInstance().clearPending();
      ArrayList<Integer> pending = new ArrayList<>();
      // The first `level` chapters of the window are requested straight from PageCache, and the
      // loop stops early once isPaused() turns false. With level 2, start 10 and end 15, chapters
      // 10–11 go here and 12–14 are handled by the loop below.
      int cacheLevel = PageCache.getInstance().level;
      PageCache.getInstance().setPaused(this.bookProperty.mBookId);
      int chapter = startChapter;
      int available = 0;
      while (chapter < cacheLevel + startChapter && chapter < end)
      {
        if (!PageCache.getInstance().isPaused())
          break;
        if (!containsPage(this.ebk, chapter) && !pageFileExists(this.bookProperty, chapter))
          PageCache.getInstance().requestPage(this.bookProperty.mBookId, chapter);
        chapter++;
      }
      // Missing chapters in the rest of the window are collected for TaskManager and present ones
      // are counted, so available excludes the PageCache part of the window.
      for (; chapter < end; chapter++)
      {
        if (!containsPage(this.ebk, chapter) && !pageFileExists(this.bookProperty, chapter))
          pending.add(Integer.valueOf(chapter));
        else
          available++;
      }
      // The summary message goes out before the tasks are queued: arg1 is the requested count and
      // arg2 the count already present.
      Message message = new Message();
      message.arg1 = requested;
      message.arg2 = available;
      message.what = 363;
      sendMessage(message);
      for (int i = 0; i < pending.size(); i++)
      {
        TaskManager.getInstance().addTask(this.bookProperty.mBookId, pending.get(i).intValue(), 1);
      }
    }
  }

  /**
   * Returns true once the chapter is usable. A chapter in the file's array is loaded by the index.
   * Otherwise an existing chapter file is passed to ebk.a, and a non-negative handle refreshes the
   * index. A missing chapter file posts a request carrying the book id and chapter. Any exception,
   * negative handle, or null ebk or property gives false.
   */
  private boolean downloadPage(int chapter)
  {
    boolean loaded = false;
    if ((this.ebk != null) && (this.bookProperty != null))
    {
      ChapterIndex index = this.pageLayout.chapterIndex;
      if (containsPage(this.ebk, chapter))
      {
        try
        {
          index.loadChapter(chapter);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return loaded;
        }
      }
      else
      {
        if (!pageFileExists(this.bookProperty, chapter))
        {
          Message message = new Message();
          message.what = 360;
          message.arg1 = this.bookProperty.mBookId;
          message.arg2 = chapter;
          sendMessage(message);
          String task = "下载任务:" + this.bookProperty.mBookId + "," + chapter;
          return loaded;
        }
        try
        {
          int handle = this.ebk.a(AppPaths.getChapterPath(this.bookProperty.mBookId, chapter), getDownloadKey(), this.bookProperty.mBookId);
          if (handle < 0)
          {
            AppContext.sendEmptyMessage(250);
            return loaded;
          }
          ((Ebk3CacheProvider) index).refreshChapters(handle);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return loaded;
        }
      }
      loaded = true;
    }
    return loaded;
  }

  /**
   * Same loading steps as downloadPage, with an int result: 1 when ready, -3 when the chapter file
   * is missing (after posting its request), and -1 on any other failure. Unlike downloadPage, it
   * does not check ebk or bookProperty for null.
   */
  private int downloadPageResult(int chapter)
  {
    int result = -1;
    ChapterIndex index = this.pageLayout.chapterIndex;
    if (containsPage(this.ebk, chapter))
    {
      try
      {
        index.loadChapter(chapter);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return result;
      }
    }
    else
    {
      if (!pageFileExists(this.bookProperty, chapter))
      {
        Message message = new Message();
        message.what = 361;
        message.arg1 = this.bookProperty.mBookId;
        message.arg2 = chapter;
        sendMessage(message);
        String task = "下载任务:" + this.bookProperty.mBookId + "," + chapter;
        return -3;
      }
      try
      {
        int handle = this.ebk.a(AppPaths.getChapterPath(this.bookProperty.mBookId, chapter), getDownloadKey(), this.bookProperty.mBookId);
        if (handle < 0)
        {
          AppContext.sendEmptyMessage(250);
          return result;
        }
        ((Ebk3CacheProvider) index).refreshChapters(handle);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return result;
      }
    }
    return 1;
  }

  /**
   * Loads only when the index reports the chapter needs it. A result of 1 on an online book also
   * preloads from the next chapter. Any other code is returned unchanged for callers to pass back.
   */
  private int ensurePage(int chapter)
  {
    int result;
    if (this.pageLayout.chapterIndex.needsLoading(chapter))
      result = downloadPageResult(chapter);
    else
      result = 1;
    if ((result == 1) && (this.bookProperty.isOnline()))
      preloadPages(chapter + 1);
    return result;
  }

  // The third file of the book's native append, as BookDownloadTask2 hands it to FileEbk3.append.
  private String getDownloadKey()
  {
    return AppPaths.getTempPath(this.bookFile.getFilePath());
  }

  /**
   * Returns -1 unless the cursor belongs to the current line container or advance(cursor)
   * succeeds. It then moves within pending content, or loads the chapter from getPreviousChapter.
   * It returns 1, -1, -2 when there is no such chapter, or the ensurePage code when loading fails.
   */
  @Override
  public final int gotoChapter(PageCursor cursor)
  {
    int result = -1;
    int status = 1;
    AbstractPageRenderer view = this.pageLayout.view;
    ChapterIndex index = this.pageLayout.chapterIndex;
    PageLayout lineContainer = view.lineContainer;
    int prevChapter = index.getPreviousChapter(cursor.cursor.getChapterIndex(true));
    if (cursor.layoutRef == lineContainer.layoutId || advance(cursor))
    {
      if (cursor.isPending())
      {
        if (!cursor.moveNext(this.pageLayout, true))
          status = -1;
      }
      else if (prevChapter >= 0)
      {
        result = ensurePage(prevChapter);
        if (result != 1)
          return result;
        if (!loadChapterData(cursor, prevChapter, false))
          status = -1;
      }
      else
      {
        status = -2;
      }
      result = status;
    }
    return result;
  }

  @Override
  public final void onLayout(float x, float y)
  {
    // The read position is stored as the start element's key and page index before the superclass
    // lays out; the cover path is only filled once.
    PageCursor cursor = this.pageLayout.getPrevPosition();
    String position = cursor.cursor.getElement(true).toKey();
    this.bookInfo.readPosition = position;
    this.bookInfo.readPercent = cursor.getPageIndex(this.pageLayout, false);
    if (this.bookInfo.coverPath == null)
      this.bookInfo.coverPath = AppPaths.getCoverPath(this.bookInfo.path);
    super.onLayout(x, y);
  }

  /**
   * Online: this moves backward within the current page set when possible. Otherwise it loads the
   * chapter that getNextChapter gives from the end chapter. A value of 0 or less sends 510. If
   * that chapter is not ready, dir and x are kept in a pendingMessage so the move can be replayed.
   */
  @Override
  public final void prev(int dir, int x)
  {
    boolean moved = false;
    if (!this.bookProperty.isOnline())
    {
      super.prev(dir, x);
    }
    else
    {
      PageCursor cursor = this.pageLayout.getPrevPosition();
      int nextChapter = this.pageLayout.chapterIndex.getNextChapter(cursor.cursor.getChapterIndex(false));
      if (cursor.canMove(this.pageLayout))
      {
        syncPosition(true);
        moved = cursor.movePrev(this.pageLayout, true);
      }
      else if (nextChapter > 0)
      {
        if (!prepareChapter(nextChapter))
        {
          this.pendingMessage = new Message();
          this.pendingMessage.what = 351;
          this.pendingMessage.arg1 = dir;
          this.pendingMessage.arg2 = x;
          return;
        }
        moved = loadChapter(cursor, nextChapter, true);
      }
      else
      {
        sendEmptyMessage(510);
      }
      if (moved)
      {
        Message message = new Message();
        message.what = 302;
        message.arg1 = dir;
        message.arg2 = x;
        sendMessage(message);
      }
    }
  }

  @Override
  public final void onPageMessage(int chapter, Message message)
  {
    // The thread is kept in loadThread so release can tell whether a load is still running.
    this.loadThread = new Thread(new PageDownloadTask(this, chapter, message));
    this.loadThread.start();
  }

  /**
   * Resets pageCount to 1 and starts the parser thread; the thread reference is what release
   * checks before letting go of ebk.
   */
  @Override
  public final void setHandler(Handler handler)
  {
    this.pageCount = 1;
    this.handler = handler;
    this.loadThread = new Thread(new OpenParserTask2(this));
    this.loadThread.setName("Thread_OpenParser");
    this.loadThread.start();
  }

  /**
   * Online path of next, except that no dir and x are carried and a successful move posts 304 with
   * the chapter item as obj.
   */
  @Override
  public final void seekForward(ChapterItem item)
  {
    if (!this.bookProperty.isOnline())
    {
      super.seekForward(item);
    }
    else
    {
      PageCursor cursor = this.pageLayout.getPrevPosition();
      int prevChapter = this.pageLayout.chapterIndex.getPreviousChapter(cursor.cursor.getChapterIndex(true));
      boolean moved;
      if (cursor.isPending())
      {
        syncPosition(true);
        moved = cursor.moveNext(this.pageLayout, true);
        if (!moved)
          syncPosition(false);
      }
      else if (prevChapter >= 0)
      {
        if (!prepareChapter(prevChapter))
        {
          this.pendingMessage = new Message();
          this.pendingMessage.what = 352;
          this.pendingMessage.arg1 = 0;
          this.pendingMessage.arg2 = 0;
          return;
        }
        moved = loadChapter(cursor, prevChapter, false);
      }
      else
      {
        sendEmptyMessage(511);
        moved = false;
      }
      if (moved)
      {
        Message message = new Message();
        message.what = 304;
        message.obj = item;
        sendMessage(message);
      }
    }
  }

  public final boolean isLayoutReady()
  {
    return this.pageLayout.isRunning;
  }

  /**
   * Offline: locate is called again after prepareChapter, because loading the chapter can change
   * what the index resolves. The forward flag from sameLocation picks 302 or 303. Online: the
   * target offset is found inside the current start chapter.
   */
  @Override
  public final boolean gotoProgress(float progress)
  {
    boolean moved = false;
    if (!this.bookProperty.isOnline())
    {
      PageCursor cursor = this.pageLayout.getPrevPosition();
      ChapterIndex index = this.pageLayout.chapterIndex;
      ElementMeta current = cursor.cursor.getElement(true);
      ElementMeta target = index.locate(progress);
      int chapter = target.chapter;
      boolean forward = ElementMeta.sameLocation(current, target);
      if (prepareChapter(chapter))
      {
        ElementMeta meta = index.locate(progress);
        syncPosition(true);
        String encoding = getEncodingName();
        // Two-byte encodings must start on an even byte offset
        if ((encoding != null) && (!encoding.equalsIgnoreCase("UTF-8")))
          meta.offset -= meta.offset % 2;
        cursor.cursor.setElement(true, meta);
        cursor.cursor.setElement(false, meta);
        moved = cursor.commit(this.pageLayout);
        if (!moved)
          syncPosition(false);
        if (moved)
        {
          if (forward)
            sendEmptyMessage(302);
          else
            sendEmptyMessage(303);
        }
      }
    }
    else
    {
      int chapter = this.pageLayout.getPrevPosition().cursor.getChapterIndex(true);
      // The offset is a share of the chapter length. For example, progress 0.5 of length 100 gives
      // 50.
      int offset = (int) (this.pageLayout.chapterIndex.getChapterLength(chapter) * progress);
      this.pageLayout.chapterIndex.getChapterLength(chapter);
      List lines = this.pageLayout.chapterIndex.getLines(chapter);
      int size = lines.size();
      int lineIndex;
      if (progress != 1.0F)
      {
        lineIndex = 0;
        while (lineIndex >= 0 && lineIndex < size)
        {
          LineItem line = (LineItem) lines.get(lineIndex);
          if (line != null)
          {
            int length = line.getLength();
            if (offset < length)
            {
              if (!line.hasContent())
              {
                offset = 0;
                break;
              }
              offset--;
              break;
            }
            offset -= length;
            lineIndex++;
          }
          else
            lineIndex++;
        }
      }
      else
      {
        // Progress of exactly 1 targets the last line, 21 units before its end. For example,
        // length 50 gives offset 29, and lines of 21 or fewer start at 0.
        LineItem lastLine = (LineItem) lines.get(size - 1);
        lineIndex = size - 1;
        if (lastLine.getLength() > 21)
          offset = lastLine.getLength() - 21;
        else
          offset = 0;
      }
      ElementMeta target = new ElementMeta();
      target.chapter = chapter;
      target.paragraph = lineIndex;
      target.offset = offset;
      String encoding = getEncodingName();
      if ((encoding != null) && (!encoding.equalsIgnoreCase("UTF-8")))
        target.offset -= target.offset % 2;
      moved = gotoLocation(target);
    }
    return moved;
  }

  /**
   * Cursors from another layout first try to continue from their end element when the layout has
   * room. Otherwise, like cursors that cannot move, they load the chapter after the end chapter. A
   * failed load parks a 351 pendingMessage and returns the ensurePage code. The result is 1, -1
   * when chapter data fails to load, or -2 when there is no such chapter.
   */
  @Override
  public final int movePrevious(PageCursor cursor)
  {
    int result = -1;
    int status = 1;
    AbstractPageRenderer view = this.pageLayout.view;
    ChapterIndex index = this.pageLayout.chapterIndex;
    PageLayout lineContainer = view.lineContainer;
    int nextChapter = index.getNextChapter(cursor.cursor.getChapterIndex(false));
    if (cursor.layoutRef != lineContainer.layoutId)
    {
      ElementMeta end = cursor.cursor.getElement(false);
      if (this.pageLayout.hasRoomFor(end))
      {
        cursor.cursor.setElement(true, end);
        if (!advance(cursor))
          return result;
        cursor.movePrev(this.pageLayout, true);
      }
      else if (nextChapter > 0)
      {
        // The line container is prepared before the chapter is ensured, so the later chapter data
        // goes into a prepared container.
        this.pageLayout.view.lineContainer.prepare(view, true, -1);
        result = ensurePage(nextChapter);
        if (result != 1)
        {
          this.pendingMessage = new Message();
          this.pendingMessage.what = 351;
          this.pendingMessage.arg1 = 0;
          this.pendingMessage.arg2 = 0;
          return result;
        }
        if (!loadChapterData(cursor, nextChapter, true))
          status = -1;
      }
      else
      {
        status = -2;
      }
    }
    else if (cursor.canMove(this.pageLayout))
    {
      cursor.movePrev(this.pageLayout, true);
    }
    else if (nextChapter > 0)
    {
      result = ensurePage(nextChapter);
      if (result != 1)
      {
        this.pendingMessage = new Message();
        this.pendingMessage.what = 351;
        this.pendingMessage.arg1 = 0;
        this.pendingMessage.arg2 = 0;
        return result;
      }
      if (!loadChapterData(cursor, nextChapter, true))
        status = -1;
    }
    else
    {
      status = -2;
    }
    result = status;
    return result;
  }

  @Override
  public final ElementMeta loadChapter(String position)
  {
    // Example: "/EBK3_c_12|rest" gives head "/EBK3_c_12", and the digits after its last underscore
    // become chapter 12. A non-numeric tail keeps the previous chapterIndex.
    if ((position != null) && (position.startsWith("/EBK3_c_")))
    {
      if (position != null)
      {
        int separator = position.indexOf('|');
        if (separator < 0)
          this.chapterIndex = 0;
        String head = position.substring(0, separator);
        int numberStart = head.lastIndexOf('_');
        if (numberStart < 0)
          this.chapterIndex = 0;
        numberStart++;
        try
        {
          this.chapterIndex = Integer.parseInt(head.substring(numberStart));
        }
        catch (NumberFormatException e)
        {
          e.printStackTrace();
        }
        this.isByteMode = true;
      }
    }
    else if ((position != null) && (position.startsWith("|EBK3_byte_")))
    {
      this.isByteMode = true;
    }
    return super.loadChapter(position);
  }

  @Override
  public final void release()
  {
    // Queued tasks for this book are removed and all TaskManager tasks are stopped before ebk is
    // considered.
    if (this.bookProperty != null)
    {
      TaskManager.getInstance().removeTasks(this.bookProperty.mBookId);
      TaskManager.getInstance().stopAll();
    }
    // ebk stays in place while loadThread is alive, because that thread may still be using it.
    if (this.ebk != null && (this.loadThread == null || this.loadThread != null && !this.loadThread.isAlive()))
    {
      this.ebk.a();
      this.ebk = null;
    }
    super.release();
  }

  @Override
  public final void next(int dir, int x)
  {
    // Online: pending content moves forward directly, with syncPosition(true) before the move and
    // syncPosition(false) if it fails. Otherwise the previous chapter is prepared, and a failure
    // keeps dir and x in a 352 pendingMessage. No such chapter sends 511, and success posts 303.
    if (!this.bookProperty.isOnline())
    {
      super.next(dir, x);
    }
    else
    {
      PageCursor cursor = this.pageLayout.getPrevPosition();
      int prevChapter = this.pageLayout.chapterIndex.getPreviousChapter(cursor.cursor.getChapterIndex(true));
      boolean moved;
      if (cursor.isPending())
      {
        syncPosition(true);
        moved = cursor.moveNext(this.pageLayout, true);
        if (!moved)
          syncPosition(false);
      }
      else if (prevChapter >= 0)
      {
        if (!prepareChapter(prevChapter))
        {
          this.pendingMessage = new Message();
          this.pendingMessage.what = 352;
          this.pendingMessage.arg1 = dir;
          this.pendingMessage.arg2 = x;
          return;
        }
        moved = loadChapter(cursor, prevChapter, false);
      }
      else
      {
        sendEmptyMessage(511);
        moved = false;
      }
      if (moved)
      {
        Message message = new Message();
        message.what = 303;
        message.arg1 = dir;
        message.arg2 = x;
        sendMessage(message);
      }
    }
  }

  @Override
  public final void removeMark(ElementMeta meta) throws IOException
  {
    // Online books loop until the chapter named by meta is usable. A chapter absent from both the
    // file and disk is replaced by findAvailableChapter and the loop repeats. A negative handle
    // from ebk.a is passed over without refreshing. The loop then preloads, calls loadForward and
    // returns, so only offline books reach the superclass.
    while (this.bookProperty.isOnline())
    {
      PageCursor cursor = this.pageLayout.getPrevPosition();
      ChapterIndex index = this.pageLayout.chapterIndex;
      cursor.cursor.setElement(true, meta);
      cursor.cursor.setElement(false, meta);
      int chapter = meta.chapter;
      if (index.needsLoading(meta.chapter))
      {
        if (!containsPage(this.ebk, chapter))
        {
          // Chapter is not available locally: fall back to the default chapter
          if (!pageFileExists(this.bookProperty, chapter))
          {
            meta.chapter = index.findAvailableChapter();
            continue;
          }
          int handle = this.ebk.a(AppPaths.getChapterPath(this.bookProperty.mBookId, chapter), getDownloadKey(), this.bookProperty.mBookId);
          if (handle >= 0)
            ((Ebk3CacheProvider) index).refreshChapters(handle);
        }
        else
        {
          this.pageLayout.chapterIndex.loadChapter(chapter);
        }
      }
      if (this.bookProperty.isOnline())
        preloadPages(chapter + 1);
      this.pageLayout.loadForward(cursor);
      return;
    }
    super.removeMark(meta);
  }

  /**
   * Mirrors prev, except that it parks a 351 pendingMessage with zero args and posts 304 with the
   * item on success.
   */
  @Override
  public final void seekBackward(ChapterItem item)
  {
    boolean moved = false;
    if (!this.bookProperty.isOnline())
    {
      super.seekBackward(item);
    }
    else
    {
      PageCursor cursor = this.pageLayout.getPrevPosition();
      int nextChapter = this.pageLayout.chapterIndex.getNextChapter(cursor.cursor.getChapterIndex(false));
      if (cursor.canMove(this.pageLayout))
      {
        syncPosition(true);
        moved = cursor.movePrev(this.pageLayout, true);
      }
      else if (nextChapter > 0)
      {
        if (!prepareChapter(nextChapter))
        {
          this.pendingMessage = new Message();
          this.pendingMessage.what = 351;
          this.pendingMessage.arg1 = 0;
          this.pendingMessage.arg2 = 0;
          return;
        }
        moved = loadChapter(cursor, nextChapter, true);
      }
      else
      {
        sendEmptyMessage(510);
      }
      if (moved)
      {
        Message message = new Message();
        message.what = 304;
        message.obj = item;
        sendMessage(message);
      }
    }
  }

  @Override
  public final void onLoadFinished(boolean success)
  {
    // Online: a failed load still sends 301. An unready start chapter parks a 350 pendingMessage
    // and returns early, which also skips the preload check at the end.
    if (!this.bookProperty.isOnline())
    {
      super.onLoadFinished(success);
    }
    else
    {
      if (!success)
      {
        sendEmptyMessage(301);
        return;
      }
      PageCursor cursor = this.pageLayout.getPrevPosition();
      ChapterIndex index = this.pageLayout.chapterIndex;
      int chapter = cursor.cursor.getChapterIndex(true);
      if ((index.needsLoading(chapter)) && (!downloadPage(chapter)))
      {
        this.pendingMessage = new Message();
        this.pendingMessage.what = 350;
        return;
      }
      syncPosition(true);
      boolean moved = cursor.commit(this.pageLayout);
      if (!moved)
        syncPosition(false);
      if (moved)
        sendEmptyMessage(301);
    }
    // The preload setting changed since the last preload
    if (this.preloadCount != SettingManager.getInstance().getReadConfig().ebk3CacheChapLen)
      preloadPages(this.pageLayout.getPrevPosition().cursor.getChapterIndex(true) + 1);
  }

  /**
   * Boolean counterpart of ensurePage, built on downloadPage; online books preload from the next
   * chapter once the chapter is ready.
   */
  @Override
  protected final boolean prepareChapter(int chapter)
  {
    boolean ready = true;
    if (this.pageLayout.chapterIndex.needsLoading(chapter))
      ready = downloadPage(chapter);
    if ((ready) && (this.bookProperty.isOnline()))
      preloadPages(chapter + 1);
    return ready;
  }

  @Override
  public final boolean gotoLocation(ElementMeta target)
  {
    boolean moved = false;
    if (!this.bookProperty.isOnline())
    {
      moved = super.gotoLocation(target);
    }
    else
    {
      PageCursor cursor = this.pageLayout.getPrevPosition();
      ElementMeta current = cursor.cursor.getElement(true);
      int chapter = target.chapter;
      boolean forward = ElementMeta.sameLocation(current, target);
      // When the chapter is not ready, the target rides in the pendingMessage obj so the jump can
      // be replayed after the download.
      if (!prepareChapter(chapter))
      {
        this.pendingMessage = new Message();
        this.pendingMessage.what = 355;
        this.pendingMessage.obj = target;
      }
      else
      {
        syncPosition(true);
        cursor.cursor.setElement(true, target);
        cursor.cursor.setElement(false, target);
        moved = cursor.commit(this.pageLayout);
        if (!moved)
          syncPosition(false);
        if (moved)
        {
          if (forward)
            sendEmptyMessage(302);
          else
            sendEmptyMessage(303);
        }
      }
    }
    return moved;
  }

  @Override
  public final ArrayList getBookmarks()
  {
    return super.getBookmarks();
  }

  @Override
  public final int getFormat()
  {
    String encoding = getEncodingName();
    // Any named encoding other than UTF-8 gives format 1; a null encoding or UTF-8 falls back to
    // the superclass.
    return encoding != null && !encoding.equalsIgnoreCase("UTF-8") ? 1 : super.getFormat();
  }

  @Override
  public final boolean isCoverReady()
  {
    return true;
  }

  @Override
  public final int parseBook()
  {
    // Message 400 is sent before the file is opened, and every outcome after that ends in either
    // 402 with -1 or 401 with 1.
    sendEmptyMessage(400);
    this.ebk = new FileEbk3(this.bookInfo.path);
    int result;
    if (!this.ebk.d())
    {
      sendEmptyMessage(402);
      result = -1;
    }
    else
    {
      try
      {
        this.bookProperty = this.ebk.f();
        this.bookInfo.bookId = this.bookProperty.mBookId;
        // Online books are stored with type 10 and others with type 9, and the download status is
        // reset before the database update.
        this.bookInfo.type = this.bookProperty.isOnline() ? 10 : 9;
        this.bookInfo.downStatus = 0;
        BookDatabase.getInstance().updateBook(this.bookInfo);
        // prepare must follow the assignment of bookProperty above, because the cache provider is
        // built from it.
        prepare();
        waitForParse();
        try
        {
          // The text search runs only for positions carrying an EBK3 prefix and when a saved
          // summary exists; its exceptions are logged without aborting the parse.
          if ((this.isByteMode) && (this.bookInfo.readSummary != null))
          {
            ElementMeta start = new ElementMeta();
            if (this.chapterIndex != 0)
              start.chapter = this.chapterIndex;
            this.textLoader = new TextLocator(this.pageLayout, start);
            this.textLoader.setListener(this.loadListener);
            // Wait until the listener reports the search result. The search starts under the
            // lock, so its notify cannot come before the wait.
            synchronized (this.waitLock)
            {
              this.textLoader.locate(this.bookInfo.readSummary);
              try
              {
                this.waitLock.wait();
              }
              catch (InterruptedException e)
              {
                e.printStackTrace();
              }
            }
            if (!this.listenerNotified)
            {
              // Retry with the longest line of the saved text
              String longest;
              if (this.bookInfo.readSummary == null)
              {
                longest = null;
              }
              else
              {
                // Newline-separated tokens are compared by raw length against the trimmed length
                // of the best so far, and the winner is kept trimmed.
                StringTokenizer tokenizer = new StringTokenizer(this.bookInfo.readSummary, "\n");
                int count = tokenizer.countTokens();
                longest = null;
                int longestLength = 0;
                for (int lineIndex = 0; lineIndex < count; lineIndex++)
                {
                  String line = tokenizer.nextToken();
                  if ((line != null) && (line.length() > longestLength))
                  {
                    longest = line.trim();
                    longestLength = longest.length();
                  }
                }
              }
              if (longest != null)
              {
                ElementMeta retryStart = new ElementMeta();
                if (this.chapterIndex != 0)
                  retryStart.chapter = this.chapterIndex;
                this.textLoader = new TextLocator(this.pageLayout, retryStart);
                this.textLoader.setListener(this.loadListener);
                synchronized (this.waitLock)
                {
                  this.textLoader.locate(longest);
                  try
                  {
                    this.waitLock.wait();
                  }
                  catch (InterruptedException e)
                  {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Positions the layout at currentChapter; for online books removeMark also loads that
        // chapter and preloads the ones after it.
        removeMark(this.currentChapter);
        BookStatusChecker.getInstance().checkBookStatus(this.bookInfo);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        sendEmptyMessage(402);
        return -1;
      }
      setLayoutFlag(true);
      sendEmptyMessage(401);
      result = 1;
    }
    return result;
  }

  @Override
  public final void prepare()
    throws IOException
  {
    // Every later cast of chapterIndex to Ebk3CacheProvider relies on this assignment, and both it
    // and the UTF-16LE loader share the same ebk.
    this.pageLayout.chapterIndex = new Ebk3CacheProvider(this.bookFile, this.ebk, this.bookProperty);
    this.pageLayout.chapterIndex.load();
    this.pageLayout.chapterLoader = new Ebk3ChapterLoader(this.ebk, "UTF-16LE");
  }
}
