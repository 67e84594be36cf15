/*
 * onCreate builds the book, the single- or double-page renderer and the drawing path.
 * onSizeChanged then sizes the page bitmaps, builds the turn effect and wakes the engine, and
 * message 401 marks the book open and draws. Taps, flings and volume keys reach the book's prev
 * and next through turnForward and turnBack, and its replies return as messages that animate the
 * turn. Menu pop-ups change settings and relayout through applyPageStyle. Selections come from
 * screen points via placeAt and show in a HighlightView. onPause and finish save the place through
 * book.onLayout and restore the system screen timeout.
 */
package com.torbedor.iReader.read.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.config.RemoteControlManager;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.online.download.TaskManager;
import com.torbedor.iReader.read.Book.BookBase;
import com.torbedor.iReader.read.Book.Bookmark;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.ChapterIndex;
import com.torbedor.iReader.read.Core.Class.ChapterItem2;
import com.torbedor.iReader.read.Core.Class.CursorInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.read.Core.cache.StyledText;
import com.torbedor.iReader.read.Core.cache.TextBlock2;
import com.torbedor.iReader.read.b.scroll.AutoScrollAnimator;
import com.torbedor.iReader.read.b.scroll.PageListener;
import com.torbedor.iReader.read.b.scroll.ScrollAnimator;
import com.torbedor.iReader.read.highlight.ChapterListController;
import com.torbedor.iReader.read.highlight.ContentDrawer;
import com.torbedor.iReader.read.highlight.HighlightPopup;
import com.torbedor.iReader.read.highlight.HighlightView;
import com.torbedor.iReader.read.page.DoublePageLayout;
import com.torbedor.iReader.read.page.SinglePageLayout;
import com.torbedor.iReader.read.pageturn.CurlPageTurn;
import com.torbedor.iReader.read.pageturn.GlCurlPageTurn;
import com.torbedor.iReader.read.pageturn.HandlerPlainPageTurn;
import com.torbedor.iReader.read.pageturn.PageAnimation;
import com.torbedor.iReader.read.pageturn.PlainPageTurn;
import com.torbedor.iReader.read.pageturn.RenderPair;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.read.settings.ReadSettings;
import com.torbedor.iReader.read.settings.SettingFile;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.share.ShareHelper;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.alert.NoteDialog;
import com.torbedor.iReader.ui.extension.pop.FontCallback;
import com.torbedor.iReader.ui.extension.pop.PopAutoScroll;
import com.torbedor.iReader.ui.extension.pop.PopBright;
import com.torbedor.iReader.ui.extension.pop.PopFont;
import com.torbedor.iReader.ui.extension.pop.PopMenuSpecial;
import com.torbedor.iReader.ui.extension.pop.PopReadProgress;
import com.torbedor.iReader.ui.extension.pop.PopSearch2;
import com.torbedor.iReader.ui.extension.pop.PopStyle;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.torbedor.iReader.ui.extension.view.listener.HighlightMenuListener;

/**
 * The reading screen of TXT, UMD, EPUB and EBK books. The book is opened by its engine thread,
 * which waits until the page view has a size; the engine's messages (400-403 opening, 301/350
 * relayout, 302/303 page moved forward/back, 304 moved during a selection, 510/511 at the
 * ends) come to handleMessage. Pages are drawn with a Canvas onto the BookView's surface, with
 * no effect, the curl, or (settings value 3) scrolling; with the OpenGL setting on, the BookView
 * draws them as textures, with no effect, the curl, or (3) the pages scrolling under the finger.
 */
public class Activity_BookBrowser_TXT extends ActivityBase implements SurfaceHolder.Callback, SurfaceSizeListener
{
	/**
	 * Null when FilePath is missing or empty, or when BookBase.create gives nothing; onCreate then
	 * finishes at once, which is why onResume and finish check it.
	 */
	BookBase book;
	BookView bookView;
	private FrameLayout txtContainer;
	/**
	 * A DoublePageLayout only when two-page mode is on and the screen is landscape, otherwise a
	 * SinglePageLayout, chosen once in onCreate.
	 */
	AbstractPageRenderer renderer;
	/**
	 * Rebuilt by createPageAnimation for each new view size and null until the first size arrives,
	 * so redraw and the turn messages check it.
	 */
	PageAnimation pageAnimation;
	/** The OpenGL path's renderer of the BookView, null on the Canvas path. */
	PageRendererHost glHost;
	FontConfig fontConfig;
	PopMenuSpecial menuPopup;
	ChapterListController chapterMenu;
	/** Auto scroll, while it runs. */
	AutoScrollAnimator autoScroll;
	/** The drag and fling scroll of effect 3 on the OpenGL path, null otherwise. */
	ScrollAnimator scroll;
	/** The selection view with its handles and menu, while text is selected. */
	HighlightView highlightView;
	PageSelection selection;
	/** The stored highlight the selection shows, null for new selected text. */
	Bookmark selectedMark;
	private GestureDetector gestureDetector;
	/**
	 * Makes finish set result code 4 only once, however often it is called.
	 */
	private boolean hasResult;
	/**
	 * Set only by message 401. Until then redraw does nothing, turns are dropped, the menu stays
	 * closed and no place is saved.
	 */
	boolean opened;
	/**
	 * The last size accepted by onSizeChanged, where a repeat of it is ignored. It also gives the
	 * turn animation its mid height and the volume-down key its x.
	 */
	private int viewWidth, viewHeight;
	/**
	 * -1 means the system timeout could not be read, so onPause leaves the setting untouched.
	 */
	private int savedScreenOffTimeout = -1;
	/** The system's brightness, 0..1, read in onResume. */
	float brightness;

	/**
	 * Fetched on every call, so the activity always reads SettingManager's current read config.
	 */
	static ReadSettings config()
	{
		return SettingManager.getInstance().getReadConfig();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate and setContentView, because Android requires window
		// features to be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_txt);
		txtContainer = (FrameLayout) findViewById(R.id.brower_txt_id);
		bookView = (BookView) findViewById(R.id.bookview);
		String filePath = getIntent().getStringExtra("FilePath");
		// An empty path counts as missing, so book stays null and the screen closes with the
		// failure toast.
		if (filePath != null && !"".equals(filePath))
		{
			book = BookBase.create(filePath);
		}
		if (book == null)
		{
			AppContext.showToast(R.string.tip_openbook_fail);
			finish();
			return;
		}
		// Passes the current request back through the override below, so a stored portrait or
		// landscape choice takes effect from the start.
		setRequestedOrientation(getRequestedOrientation());
		fontConfig = new FontConfig();
		// Two pages side by side only in landscape.
		boolean landscape = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		renderer = config().enableTwoPage && landscape ? new DoublePageLayout() : new SinglePageLayout();
		// The renderer receives the PageInfo that FontConfig's setters later change;
		// applyPageStyle sets it again after each change.
		renderer.setLayoutConfig(fontConfig.getCurrentSettings());
		// The book's layout draws through this renderer.
		book.pageLayout.view = renderer;
		if (config().enableOpenGL)
		{
			// The OpenGL path: the view keeps its own surface callback and renders the pages.
			bookView.setSurfaceCallback(null);
			glHost = new PageRendererHost(bookView);
		}
		else
		{
			// The Canvas path: the activity draws on the surface instead of the GL renderer.
			bookView.setSurfaceCallback(this);
		}
		// The surface's size listener and any layout change both feed onSizeChanged; its same-size
		// check keeps the rebuild to once per real change.
		bookView.setSizeListener(this);
		bookView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				onSizeChanged(right - left, bottom - top);
			}
		});
		gestureDetector = new GestureDetector(this, new ReadGestureListener());
		hasResult = false;
	}

	/**
	 * The page view has its size: the page bitmaps and the turn effect are made for it, and the
	 * engine's opening thread, which waits for this, may lay the text out.
	 */
	@Override
	public void onSizeChanged(int width, int height)
	{
		// Zero sizes arrive before the first layout, and an unchanged size would only rebuild the
		// same bitmaps.
		if (width <= 0 || height <= 0 || (width == viewWidth && height == viewHeight))
			return;
		viewWidth = width;
		viewHeight = height;
		// Holds the book's layout object while the bitmaps and the effect are replaced, so code
		// synchronized on it never sees them half built.
		synchronized (book.pageLayout)
		{
			renderer.resizeBitmaps(width, height, false);
			createPageAnimation();
		}
		// A separate lock: setting hasPendingDraw and calling notifyAll under it wakes the opening
		// thread that waits there for a size.
		synchronized (book.pageLayout.lock)
		{
			book.pageLayout.hasPendingDraw = true;
			book.pageLayout.lock.notifyAll();
		}
		// Once the book is open, a new size needs a fresh layout; onLoadFinished(true) starts one,
		// and the relayout message then redraws.
		if (opened)
		{
			book.onLoadFinished(true);
		}
	}

	final void createPageAnimation()
	{
		// The old effect is stopped first so two effects never draw on the same surface.
		if (pageAnimation != null)
			pageAnimation.stop();
		SurfaceHolder holder = bookView.getSurfaceHolder();
		// Both paths choose by bookEffectMode: 0 is a plain turn, any other value the curl. The
		// OpenGL pair is attached to glHost, and every effect reads the renderer's bitmaps A and
		// B.
		if (glHost != null)
		{
			if (config().bookEffectMode == 0)
				pageAnimation = new PlainPageTurn(book.pageLayout, holder, AbstractPageRenderer.getBitmapA(), AbstractPageRenderer.getBitmapB());
			else
				pageAnimation = new GlCurlPageTurn(book.pageLayout, holder, AbstractPageRenderer.getBitmapA(), AbstractPageRenderer.getBitmapB());
			pageAnimation.attach(bookView, glHost);
		}
		else if (config().bookEffectMode == 0)
			pageAnimation = new HandlerPlainPageTurn(book.pageLayout, holder, AbstractPageRenderer.getBitmapA(), AbstractPageRenderer.getBitmapB());
		else
			pageAnimation = new CurlPageTurn(book.pageLayout, holder, AbstractPageRenderer.getBitmapA(), AbstractPageRenderer.getBitmapB());
		pageAnimation.setOffset(book.getBookInfo().id);
	}

	/** Draws the current page again (after a relayout, a jump or a style change). */
	final void redraw()
	{
		if (opened && pageAnimation != null)
			pageAnimation.reset();
		// With effect 3 on the OpenGL path, a fresh ScrollAnimator replaces the old one and starts
		// from the page just drawn.
		if (opened && glHost != null && config().bookEffectMode == 3)
			startScrollMode();
	}

	/** Effect 3 on the OpenGL path: the pages scroll on from the reader's page, drawn by their own layer. */
	final void startScrollMode()
	{
		// The previous animator is released before a new one takes over the view.
		if (scroll != null)
			scroll.release();
		Bitmap page = AbstractPageRenderer.getBitmapA();
		// The RenderPair takes bitmap A's size, so the scrolled pages match the rendered page.
		scroll = new ScrollAnimator(book, book.pageLayout, bookView.getSurfaceHolder(), new RenderPair(page.getWidth(), page.getHeight()), book);
		scroll.attachView(bookView, glHost);
		// startScroll followed by draw(null) puts the first frame on screen at once rather than
		// waiting for a drag.
		scroll.startScroll();
		scroll.draw(null);
	}

	/** After a change of the page style: the text is laid out again (then 301 redraws it). */
	final void applyPageStyle()
	{
		// The same PageInfo that FontConfig or ReadSettings just changed is set again so the
		// renderer picks up the change.
		renderer.setLayoutConfig(fontConfig.getCurrentSettings());
		// Before opening no relayout is started; the opening thread lays out with this config
		// anyway.
		if (opened)
			book.onLoadFinished(true);
	}

	@Override
	protected final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 400:
			AppContext.showProgressDialog(getString(R.string.opening_tip), null, null);
			break;
		case 401:
			AppContext.hideProgressDialog();
			// opened must be true before redraw runs, because redraw does nothing until then.
			opened = true;
			redraw();
			break;
		case 402:
			// Both opening failures hide the progress dialog first, so it does not outlive the
			// closing screen.
			AppContext.hideProgressDialog();
			AppContext.showToast(R.string.tip_openbook_fail);
			finish();
			break;
		case 403:
			AppContext.hideProgressDialog();
			AppContext.showToast(R.string.tip_openbook_fail_nosupport);
			finish();
			break;
		case 301:
		case 304:
		case 350:
			redraw();
			break;
		// An active scroll restarts from the new page. Otherwise the effect animates from the
		// touch's x at mid height, forward when the message is 302.
		case 302:
		case 303:
			// arg1 is the direction, arg2 the x of the touch that turned the page
			if (opened && scroll != null)
				startScrollMode();
			else if (opened && pageAnimation != null)
				pageAnimation.setSize(this, msg.arg2, viewHeight / 2, msg.what == 302);
			break;
		// The three arguments are passed to TaskManager as the message gives them.
		case 360:
		case 361:
			// an online book's chapter is neither in the book nor downloaded: it is fetched now
			TaskManager.getInstance().addTask(msg.arg1, msg.arg2, 0);
			break;
		// Stopping with true keeps the place reached, so the later reload continues from there.
		case 362:
			// the scroll waits for that chapter: its place becomes the reader's page, which 112's move goes on from
			if (scroll != null)
				scroll.stopAnimation(true);
			break;
		case 111:
		case 112:
			// the chapter (112) or a pack from it (111) arrived: the move that waited for it is made again (351 forward, 352 back, 355 a jump)
			book.reloadCurrent();
			break;
		case 351:
			// In this engine prev is the forward move and next the backward one, as turnForward
			// and turnBack also show.
			book.prev(msg.arg1, msg.arg2);
			break;
		case 352:
			book.next(msg.arg1, msg.arg2);
			break;
		case 355:
			book.gotoLocation((ElementMeta) msg.obj);
			break;
		case 602:
			AppContext.showToast(R.string.online_order_unpaid);
			break;
		case 510:
			AppContext.showToast(R.string.read_last_page);
			break;
		case 511:
			AppContext.showToast(R.string.read_first_page);
			break;
		case 2001:
			dismissSelection();
			break;
		case 2002:
		case 2003:
			// a handle dragged to a new place (screen points): the selection follows
			if (selection != null)
			{
				// The dragged handle's new corners in screen points; start is used for 2002 and
				// end for 2003.
				ChapterItem2 corners = (ChapterItem2) msg.obj;
				// A copy of the current range in which only the dragged end is replaced, so the
				// selection is left unchanged when the new place is rejected.
				CursorInfo range = new CursorInfo();
				range.setElement(true, selection.getRange().getElement(true));
				range.setElement(false, selection.getRange().getElement(false));
				// The end handle's y is moved up half a line before the lookup; for example, y 500
				// with 40 px lines probes y 480.
				ElementMeta at = msg.what == 2002 ? placeAt(corners.start.x, corners.start.y)
						: placeAt(corners.end.x, corners.end.y - renderer.getLineHeight() / 2);
				if (at != null)
				{
					// placeAt gives the character under the end handle. The range's end is
					// exclusive, as selectAt shows, so +1 keeps that character selected.
					if (msg.what == 2003)
						at.offset++;
					range.setElement(msg.what == 2002, at);
					// The new range is shown only while start stays before end, so a handle
					// dragged past the other has no effect.
					if (ElementMeta.compare(range.getElement(true), range.getElement(false)) < 0)
						showSelection(range, true);
				}
			}
			break;
		case 451:
			// Rescheduling right after showing the reminder makes it come back after every rest
			// period.
			startActivity(new Intent(this, Activity_RestMinder.class));
			scheduleRestReminder();
			break;
		}
	}

	final void turnForward(int x)
	{
		// A running scroll is stopped with its place kept, so the turn starts from the page that
		// is actually on screen.
		if (scroll != null)
			scroll.stopAnimation(true);
		// prev(1, x) moves forward; x is the touch position the turn animation starts from, as in
		// messages 302 and 303.
		if (opened)
			book.prev(1, x);
	}

	final void turnBack(int x)
	{
		if (scroll != null)
			scroll.stopAnimation(true);
		if (opened)
			book.next(0, x);
	}

	/** The chapter after (1) or before (-1) the current one, from its start. */
	final void gotoChapter(int step)
	{
		ChapterIndex index = book.pageLayout.chapterIndex;
		// The chapter of the page now shown, read from the range's start element.
		int current = book.pageLayout.getPrevPosition().cursor.getChapterIndex(true);
		// the engine's getNextChapter is the following chapter, getPreviousChapter the one before
		int target = step > 0 ? index.getNextChapter(current) : index.getPreviousChapter(current);
		// A result below 0 means there is no such chapter, and going forward a result of 0 is also
		// taken as the end.
		if (target < 0 || (step > 0 && target == 0))
		{
			AppContext.showToast(step > 0 ? R.string.read_last_page : R.string.read_first_page);
			return;
		}
		// A fresh ElementMeta with only its chapter set, which gotoLocation takes as that
		// chapter's start.
		ElementMeta meta = new ElementMeta();
		meta.chapter = target;
		book.gotoLocation(meta);
	}

	private boolean isPopShown()
	{
		// A pop-up counts only while it is attached and still has a parent. When one shows, taps,
		// gestures, volume turns and a second menu are all blocked.
		return (activePopup != null && activePopup.isAttached() && activePopup.getParent() != null)
				|| (menuPopup != null && menuPopup.isAttached() && menuPopup.getParent() != null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While auto scroll runs every touch is consumed and none reaches the views. Only
		// ACTION_DOWN releases it; the listener's onAnimationEnd then clears the field.
		if (autoScroll != null)
		{
			// a touch stops auto scroll
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				autoScroll.release();
			return true;
		}
		// Gestures are read only when no pop-up or selection is up; otherwise touches go on to
		// those views.
		if (!isPopShown() && highlightView == null && gestureDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	private final class ReadGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Claiming the down event is what lets the detector go on to report taps, long
			// presses, scrolls and flings.
			return true;
		}

		/** The right third turns forward, the left third back, the middle opens the menu. */
		/** A long press selects the text under the finger. */
		@Override
		public void onLongPress(MotionEvent e)
		{
			// Ignored before opening, when the page has no laid-out text to select.
			if (opened)
				selectAt((int) e.getX(), (int) e.getY());
		}

		/**
		 * The order matters: a stored highlight beats a note reference, which beats the tap zones,
		 * so a tap on marked text never turns the page.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// a tap on a stored highlight shows its menu (delete, note)
			Bookmark mark = markAt((int) e.getX(), (int) e.getY());
			if (mark != null)
			{
				selectedMark = mark;
				CursorInfo range = new CursorInfo();
				range.setElement(true, ElementMeta.fromLong(mark.positionStartL));
				range.setElement(false, ElementMeta.fromLong(mark.positionEndL));
				showSelection(range, false);
				return true;
			}
			// a tap on a note reference shows its footnote in the bubble
			OverflowHandler note = noteAt((int) e.getX(), (int) e.getY());
			if (note != null)
			{
				HighlightPopup.getInstance().show(bookView, renderer, note);
				return true;
			}
			// The view width is split into thirds. With 720 px, x above 480 turns forward, x below
			// 240 turns back, and anything in between opens the menu.
			int width = bookView.getWidth();
			if (e.getX() > width * 2 / 3)
				turnForward((int) e.getX());
			else if (e.getX() < width / 3)
				turnBack((int) e.getX());
			else
				showMenu();
			return true;
		}

		/** In scroll mode the pages follow the finger. */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Returning false without a scroll lets the event go on to the views.
			if (scroll == null)
				return false;
			scroll.onDrag((int) e2.getY(), (int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (scroll != null)
			{
				// the scroll takes the finger's speed upward
				scroll.onFling(Activity_BookBrowser_TXT.this, -velocityY);
				return true;
			}
			// Mostly vertical flings are ignored. A leftward fling (negative x speed) turns
			// forward, a rightward one back.
			if (Math.abs(velocityX) < Math.abs(velocityY))
				return false;
			if (velocityX < 0)
				turnForward((int) e2.getX());
			else
				turnBack((int) e2.getX());
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// With volume keys off or a pop-up open, the key falls through to super and the system
			// handles it.
			if (!config().volumeKey || isPopShown())
				break;
			// Volume down turns forward from the right edge; volume up turns back from x 0.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				turnForward(viewWidth);
			else
				turnBack(0);
			return true;
		case KeyEvent.KEYCODE_MENU:
			showMenu();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back closes, in order, the selection, then a pop-up, then the menu, and only after
			// that the screen.
			if (highlightView != null)
			{
				dismissSelection();
				return true;
			}
			if (activePopup != null && activePopup.isAttached() && activePopup.getParent() != null)
			{
				activePopup.slideOut();
				return true;
			}
			if (menuPopup != null && menuPopup.isAttached() && menuPopup.getParent() != null)
			{
				menuPopup.slideOut();
				return true;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The matching key-up is consumed too, so the system does not act on a key whose press
		// turned the page.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && config().volumeKey)
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A placeholder item, so the system has a menu to open and calls onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		showMenu();
		// Returning false keeps the system menu closed; the custom menu shows instead.
		return false;
	}

	/** The reading menu: the header (back, add a bookmark) and the grid of MenuFactory.createReadMenuB. */
	final synchronized void showMenu()
	{
		if (!opened || isPopShown())
			return;
		// The status bar is forced on while the menu is up, and the dismiss callback below clears
		// the flag.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		menuPopup = (PopMenuSpecial) LayoutInflater.from(this).inflate(R.layout.menu_head, null);
		if (!config().enableShowSysBar)
		{
			menuPopup.setPadding(0, MenuFactory.lastPosition, 0, 0);
		}
		menuPopup.setAdapter(MenuFactory.createReadMenuB(getApplicationContext()));
		// The header's buttons and the grid items have separate listeners: this one tells them
		// apart by view id, the next by menu item id.
		menuPopup.setItemClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The menu slides out before any action is taken.
				menuPopup.slideOut();
				if (v.getId() == R.id.read_back)
				{
					finish();
				}
				else if (v.getId() == R.id.add_mark_id)
				{
					if (book.isOpened())
						AppContext.showToast(R.string.read_add_mark_ok);
				}
				else if (v.getId() == R.id.menu_head_item_search)
				{
					showSearchPop();
				}
			}
		});
		menuPopup.setItemClickListener(new PopMenuListener()
		{
			@Override
			public void onMenuItemClick(Object item)
			{
				onMenuItem(((MenuItem) item).id);
			}
		});
		menuPopup.setPopCallback(new com.torbedor.iReader.ui.extension.pop.gallery.PopCallback()
		{
			@Override
			public void onDismiss()
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		});
		menuPopup.setActivity(this);
		menuPopup.slideIn();
	}

	final void onMenuItem(int id)
	{
		// Ids not listed here do nothing.
		switch (id)
		{
		case 1:
			showFontPop();
			break;
		case 2:
			showStylePop();
			break;
		case 3:
			showBrightnessPop();
			break;
		case 4:
			showAutoScrollPop();
			break;
		case 5:
			showChapterList();
			break;
		case 6:
			showProgressPop();
			break;
		case 9:
			switchOrientation();
			break;
		case 7:
			Intent intent = new Intent();
			// Opened by class name, so the settings screen is not referenced from this class.
			intent.setClassName(this, "com.torbedor.iReader.setting.ui.ActivitySettingDefault");
			startActivity(intent);
			break;
		}
	}

	final void showFontPop()
	{
		PopFont pop = (PopFont) LayoutInflater.from(this).inflate(R.layout.pop_font, null);
		// The inherited activePopup is what Back, isPopShown and onShareDialogOpen check and
		// close, so every pop-up is registered there.
		activePopup = pop;
		pop.setFontConfig(fontConfig, new FontCallback()
		{
			@Override
			public void onFontChanged(String fontName)
			{
				fontConfig.setFont(fontName);
				applyPageStyle();
			}

			@Override
			public void onFontSizeChanged(int size)
			{
				applyPageStyle();
			}
		});
		pop.setActivity(this);
		// The pop marks the font the page style now uses.
		pop.selectFont(fontConfig.getCurrentSettings().getFontFamily());
	}

	/** Themes (colours), styles (spacing) and layouts (paddings): a pick is stored and the page laid out with it. */
	final void showStylePop()
	{
		PopStyle pop = (PopStyle) LayoutInflater.from(this).inflate(R.layout.pop_style, null);
		activePopup = pop;
		pop.setStyleListener(new CompoundChangeListener()
		{
			@Override
			public void onCompoundChanged(View view, CharSequence name, int type, Object value)
			{
				// Type 1 is a theme, 2 a style and any other a layout. Each writes into the shared
				// PageInfo before applyPageStyle lays the text out again.
				String file = ((SettingFile) value).filePath;
				if (type == 1)
					config().applyTheme(file, fontConfig.getCurrentSettings());
				else if (type == 2)
					config().applyStyle(file, fontConfig.getCurrentSettings());
				else
					config().applyLayout(file, fontConfig.getCurrentSettings());
				applyPageStyle();
			}
		});
		pop.setActivity(this);
	}

	/**
	 * The chapter list with its bookmark and note tabs. A long press on a bookmark or note opens
	 * its menu (delete, delete all, edit the note).
	 */
	final void showChapterList()
	{
		// Built once and reused on later openings, so its listener is set only once.
		if (chapterMenu == null)
		{
			chapterMenu = new ChapterListController(handler);
			chapterMenu.setListener(new PopMenuListener()
			{
				@Override
				public void onMenuItemClick(Object type)
				{
					// The tab's type arrives boxed as a Byte.
					chapterMenu.showMenu(Activity_BookBrowser_TXT.this, ((Byte) type).byteValue());
				}
			});
		}
		chapterMenu.showChapterList(book, book.getBookmarks(), bookView.getHeight());
		// Registered after showing so Back and isPopShown treat the list like the other pop-ups.
		activePopup = chapterMenu.getPopup();
	}

	/** The auto-scroll speed, and the button that starts it. */
	final void showAutoScrollPop()
	{
		final PopAutoScroll pop = (PopAutoScroll) LayoutInflater.from(this).inflate(R.layout.pop_auto_scroll, null);
		activePopup = pop;
		// Opens at the stored speed, and each change is stored at once, even if the scroll is
		// never started.
		pop.setProgress(config().autoScrollSpeed);
		pop.setActivity(this);
		pop.setProgressListener(new AdjustProgressListener()
		{
			@Override
			public void adjustProgress(int value, View view)
			{
				config().setAutoScrollSpeed(value);
			}
		});
		pop.setStateListener(new CompoundChangeListener()
		{
			@Override
			public void onCompoundChanged(View view, CharSequence name, int index, Object value)
			{
				// Any change of the control starts the scroll; its arguments are not read.
				pop.slideOut();
				startAutoScroll();
			}
		});
		pop.slideIn();
	}

	/**
	 * The page moves up by itself at the set speed (seconds a page) in the set mode, until a tap,
	 * leaving the screen or the end of the book stops it where it is.
	 */
	final void startAutoScroll()
	{
		// Mode and speed are read from the config at start, so a change made while the scroll runs
		// applies to the next run.
		autoScroll = new AutoScrollAnimator(book, book.pageLayout, bookView.getSurfaceHolder(), config().autoScrollMode);
		autoScroll.setSpeed(config().autoScrollSpeed);
		autoScroll.setListener(new PageListener()
		{
			@Override
			public void onAnimationStart()
			{
			}

			@Override
			public void onAnimationEnd()
			{
				// Cleared here so dispatchTouchEvent lets touches through again, and the page
				// reached is then drawn normally.
				autoScroll = null;
				redraw();
			}

			@Override
			public void onBookEnd()
			{
				AppContext.showToast(R.string.read_last_page);
				autoScroll.release();
			}

			@Override
			public void onChapterMissing(int chapter)
			{
				autoScroll.release();
			}
		});
		autoScroll.startScroll();
	}

	/** Searching the book's text; a hit opens its page. */
	final void showSearchPop()
	{
		PopSearch2 pop = (PopSearch2) LayoutInflater.from(this).inflate(R.layout.pop_read_search, null);
		activePopup = pop;
		pop.setBook(book);
		pop.setActivity(this);
	}

	final void showBrightnessPop()
	{
		final PopBright pop = (PopBright) LayoutInflater.from(this).inflate(R.layout.pop_adjust_bright, null);
		activePopup = pop;
		// Brightness in 0..1 becomes a percentage, e.g. 0.5 gives 50.
		pop.setBrightnessConfig((int) (config().brightness * 100.0F));
		pop.setActivity(this);
		pop.setSeekListener(new GroupSeekBarLayout.ListenerGroupSeekBar()
		{
			@Override
			public void delayDo(int value, GroupSeekBarLayout layout)
			{
				// The percentage goes back to 0..1; for example, 50 gives 0.5.
				config().setBrightness(value / 100.0F);
				// a level of its own: no longer the system's
				config().setAutoBrightness(false);
				pop.setSwitchState(false);
				applyBrightness();
			}
		});
		pop.setSwitchListener(new CompoundButton_EX.OnSwitchListener()
		{
			@Override
			public void onSwitchedListener(boolean on, View view)
			{
				config().setAutoBrightness(on);
				applyBrightness();
			}
		});
		pop.setSwitchState(config().autoBrightness);
	}

	final void showProgressPop()
	{
		PopReadProgress pop = (PopReadProgress) LayoutInflater.from(this).inflate(R.layout.pop_read_progress, null);
		activePopup = pop;
		// Progress in 0..1 is scaled to 0..10000 for the seek bar, so 0.4567 gives 4567; delayDo
		// divides by the same factor to jump.
		float percent = book.pageLayout.getPrevPosition().getPageIndex(book.pageLayout, false);
		pop.configure((int) (percent * 10000), true);
		pop.setActivity(this);
		pop.setSeekChangeListener(new GroupSeekBarLayout.ListenerGroupSeekBar()
		{
			@Override
			public void delayDo(int value, GroupSeekBarLayout layout)
			{
				book.gotoProgress(value / 10000.0F);
			}
		});
		pop.setJumpButtonListener(new CompoundChangeListener()
		{
			@Override
			public void onCompoundChanged(View view, CharSequence name, int index, Object value)
			{
				// the buttons of array read_jump: previous chapter, next chapter
				gotoChapter(index == 0 ? -1 : 1);
			}
		});
		pop.slideIn();
	}

	/** The menu's direction item: portrait and landscape in turn, kept in the settings. */
	final void switchOrientation()
	{
		// Only the value 0 switches to 1; 1 and any other stored value become 0, portrait.
		FontConfig.saveOrientation(config().screenDirection == 0 ? 1 : 0);
		// Re-requesting makes the override below apply the direction just stored.
		setRequestedOrientation(getRequestedOrientation());
	}

	/**
	 * A set direction overrides the request: 0 portrait, 1 landscape.
	 */
	@Override
	public void setRequestedOrientation(int req)
	{
		// Any value other than 0 or 1 leaves the caller's request as given.
		switch (config().screenDirection)
		{
		case 0:
			req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 1:
			req = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		}
		super.setRequestedOrientation(req);
	}

	final void applyBrightness()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// With auto on, the system level read in onResume is used, otherwise the stored level.
		float bright = config().autoBrightness ? brightness : config().brightness;
		// Never darker than 0.03.
		params.screenBrightness = (bright < 0.03f) ? 0.03f : bright;
		getWindow().setAttributes(params);
	}

	private void scheduleRestReminder()
	{
		// Any pending reminder is cleared first, so at most one 451 is ever queued.
		handler.removeMessages(451);
		// 0 when the reminder is off. For example, 30 minutes sends 451 after 1,800,000 ms.
		long minutes = config().enableRestMind ? config().restMindTime : 0;
		if (minutes > 0)
		{
			handler.sendEmptyMessageDelayed(451, minutes * 60 * 1000L);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// a GLSurfaceView with its renderer follows the screen's pause and resume
		if (bookView.isRendererSet())
			bookView.onResume();
		if (book == null)
			return;
		// The handler is handed over while the book has no pages yet, so the engine's opening
		// messages reach handleMessage.
		if (!book.hasPages())
		{
			book.setHandler(handler);
		}
		// The window flags follow the status-bar setting: the fullscreen flag when it is off, the
		// forced non-fullscreen flag when it is on, each clearing the other.
		if (!config().enableShowSysBar)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		scheduleRestReminder();
		try
		{
			// The system level runs 0..255, so 128 gives about 0.5.
			brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0F;
		}
		catch (Settings.SettingNotFoundException e)
		{
			// A middle level when the system has no brightness value.
			brightness = 0.5F;
		}
		try
		{
			// kept so onPause can give the system its own timeout back
			savedScreenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		}
		catch (Settings.SettingNotFoundException e)
		{
			savedScreenOffTimeout = -1;
		}
		// Minutes become milliseconds with a floor of 15000; 0 leaves the system timeout alone.
		int minutes = config().enableCustomLightUp ? config().customLightUpTime : 0;
		if (minutes != 0)
		{
			// For example, 2 minutes gives a timeout of 120000 ms.
			int timeout = 60000 * minutes;
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout > 15000 ? timeout : 15000);
		}
		applyBrightness();
	}

	@Override
	protected void onPause()
	{
		// Auto scroll stops when the screen is left, as its description promises.
		if (autoScroll != null)
			autoScroll.release();
		// the place scrolled to becomes the reader's page
		if (scroll != null)
			scroll.stopAnimation(true);
		if (book != null)
		{
			// a book that never opened has no page to save
			if (opened)
				book.onLayout(viewWidth, viewHeight);
			handler.removeMessages(451);
			// The saved system timeout is written back with the same 15000 ms floor that was used
			// when it was changed.
			if (savedScreenOffTimeout != -1)
			{
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
						savedScreenOffTimeout > 15000 ? savedScreenOffTimeout : 15000);
			}
		}
		// The GL view pauses after the place has been saved and before super.onPause.
		if (bookView.isRendererSet())
			bookView.onPause();
		super.onPause();
	}

	@Override
	public void finish()
	{
		// The isFinishing check keeps a second finish call from saving and releasing the book
		// twice.
		if (book != null && !isFinishing())
		{
			// the position is saved before the book lets its pages go
			if (scroll != null)
			{
				scroll.stopAnimation(true);
				scroll.release();
			}
			if (opened)
				book.onLayout(viewWidth, viewHeight);
			if (pageAnimation != null)
				pageAnimation.stop();
			// The book is released last, once the scroll, the saved place and the effect no longer
			// need its pages.
			book.release();
		}
		if (!hasResult)
		{
			// Result code 4 is set only on the first finish.
			setResult(4);
			hasResult = true;
		}
		super.finish();
	}

	/** Before the share dialog shows: the menu and pop-ups make way. */
	public void onShareDialogOpen()
	{
		if (highlightView != null)
			dismissSelection();
		if (menuPopup != null && menuPopup.isAttached() && menuPopup.getParent() != null)
			menuPopup.slideOut();
		if (activePopup != null && activePopup.isAttached() && activePopup.getParent() != null)
			activePopup.slideOut();
	}

	/** A screen point in the page's text area, where the pieces of text were drawn. */
	final Point toTextPoint(int x, int y)
	{
		// The renderer's text origin on screen is subtracted from the point. For example, origin
		// (40, 60) turns screen point (100, 200) into text point (60, 140).
		Point origin = renderer.toScreenPoint(new Point(0, 0));
		return new Point(x - origin.x, y - origin.y);
	}

	/** The place of the character under a screen point; null off the text. */
	final ElementMeta placeAt(int x, int y)
	{
		Point point = toTextPoint(x, y);
		OverflowHandler piece = renderer.findElementAt(book.pageLayout.getPrevPosition(), point);
		if (piece == null)
			return null;
		String text = piece.getText();
		int i = 0;
		// Walks along the piece while the measured width still fits within x, never past its last
		// character. With left 10, 20 px characters and x 55, the widths reach 30 and 50, then 70
		// stops the walk at i 2.
		while (i < text.length() - 1 && piece.left + AbstractPageRenderer.textPaint.measureText(text, 0, i + 1) <= point.x)
			i++;
		ElementMeta at = new ElementMeta();
		at.set(piece.meta);
		// The piece's own offset plus the index found gives the character's place in the chapter.
		at.offset = piece.meta.offset + i;
		return at;
	}

	/** The stored highlight drawn under a screen point, null when there is none. */
	final Bookmark markAt(int x, int y)
	{
		java.util.List marks = book.pageLayout.getPrevPosition().highlights;
		for (int i = 0; marks != null && i < marks.size(); i++)
		{
			Bookmark mark = (Bookmark) marks.get(i);
			// The screen point is tested against each highlightRegion as stored, and the first
			// match in list order wins.
			if (mark.highlightRegion != null && mark.highlightRegion.contains(x, y))
				return mark;
		}
		return null;
	}

	/**
	 * The footnote of the note reference under a screen point (the chapter's block of the
	 * reference's link), placed where the reference was drawn; null when there is none.
	 */
	final OverflowHandler noteAt(int x, int y)
	{
		OverflowHandler piece = renderer.findElementAt(book.pageLayout.getPrevPosition(), toTextPoint(x, y));
		// Only a StyledText with a style name counts as a note reference. That name is matched
		// against the titles of the TextBlock2 items in the same chapter.
		if (piece == null || !(piece.item instanceof StyledText) || ((StyledText) piece.item).getStyleName() == null)
			return null;
		java.util.List items = book.pageLayout.chapterIndex.getLines(piece.meta.chapter);
		for (int i = 0; items != null && i < items.size(); i++)
		{
			if (items.get(i) instanceof TextBlock2
					&& ((StyledText) piece.item).getStyleName().equals(((TextBlock2) items.get(i)).getTitle()))
			{
				// The footnote takes the reference's place and size, so the bubble opens where the
				// reference was drawn.
				OverflowHandler note = new OverflowHandler(((TextBlock2) items.get(i)).getSource(), piece.meta, piece.getWidth(), piece.getHeight());
				note.left = piece.left;
				note.top = piece.top;
				return note;
			}
		}
		return null;
	}

	/** Selects the piece of text under a screen point. */
	final void selectAt(int x, int y)
	{
		OverflowHandler piece = renderer.findElementAt(book.pageLayout.getPrevPosition(), toTextPoint(x, y));
		if (piece == null)
			return;
		CursorInfo range = new CursorInfo();
		// A long press selects the whole piece, from its start to one past its last character,
		// e.g. offset 12 with 5 characters gives 12 to 17.
		range.setElement(true, piece.meta);
		ElementMeta end = new ElementMeta();
		end.set(piece.meta);
		end.offset += piece.getText().length();
		range.setElement(false, end);
		// Marks this as new text, so selection menu item 2 stores a highlight rather than deleting
		// one.
		selectedMark = null;
		showSelection(range, true);
	}

	/**
	 * Shows a selection on the page: its lines tinted, the handles (for new selected text) and the
	 * menu of copy, highlight (or delete), note and share.
	 */
	final void showSelection(CursorInfo range, boolean handles)
	{
		// Drawing onto a 1x1 bitmap is enough, because only the corners and text it computes are
		// kept.
		PageSelection shown = new PageSelection(book.pageLayout, range);
		// drawn once off the screen to find its corners and text
		shown.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		// No start corner means nothing of the range lies on the page, and the previous selection
		// is kept as it was.
		if (shown.start == null)
			return;
		selection = shown;
		renderer.drawSelectionToSurface(selection, bookView.getSurfaceHolder());
		// The overlay is added once and reused for later selections; dismissSelection removes it.
		if (highlightView == null)
		{
			highlightView = new HighlightView(this, handler, new ContentDrawer()
			{
				@Override
				public void drawContent(Canvas canvas)
				{
					// The overlay draws the current page through the effect beneath its handles
					// and menu.
					pageAnimation.drawCurrentPage(canvas);
				}
			});
			highlightView.setListener(new HighlightMenuListener()
			{
				@Override
				public void onMenuClick(int index)
				{
					onSelectionMenu(index);
				}
			});
			txtContainer.addView(highlightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		highlightView.setViewSize(viewWidth, viewHeight);
		highlightView.handlesVisible = handles;
		ChapterItem2 corners = new ChapterItem2();
		corners.start = selection.start;
		corners.end = selection.end;
		highlightView.setSelection(corners);
	}

	final void dismissSelection()
	{
		if (highlightView != null)
		{
			highlightView.release();
			txtContainer.removeView(highlightView);
			highlightView = null;
		}
		// Both are cleared so the next tap starts fresh, and redraw then shows the page without
		// the tint.
		selection = null;
		selectedMark = null;
		redraw();
	}

	/** The selection menu: 0 error report, 1 copy, 2 highlight (delete a stored one), 3 note, 4 share. */
	final void onSelectionMenu(int index)
	{
		switch (index)
		{
		// Sends the book's name, the start's key and the selected text as the message field, then
		// drops the selection.
		case 0:
			// the selected text with the book's name and place goes to the feedback API; its reply shows as the feedback toast
			RemoteControlManager.getInstance().postBytes("http://service.example/app/u/p/api.php?key=APP_KEY&Act=feedback", "telphone=&message="
					+ book.getBookInfo().name + " " + selection.getRange().getElement(true).toKey() + " " + selection.text + "&qq=");
			dismissSelection();
			break;
		case 1:
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, selection.text));
			dismissSelection();
			break;
		case 2:
			// A tapped stored highlight is deleted and new text is inserted, so item 2 toggles
			// between the two.
			if (selectedMark != null)
				BookDatabase.getInstance().deleteHighlight(selectedMark.id);
			else
				BookDatabase.getInstance().insertHighlight(newMark());
			dismissSelection();
			break;
		case 3:
			// The selection stays on screen until the note is saved.
			showNoteDialog(selectedMark != null ? selectedMark : newMark());
			break;
		case 4:
			// the selection stays while the share menu shows; a weibo dialog drops it (onShareDialogOpen)
			ShareHelper.share(selection.text, this, null);
			break;
		}
	}

	/** A highlight of the selected text, not stored yet. */
	final Bookmark newMark()
	{
		Bookmark mark = new Bookmark();
		mark.bookId = book.getBookInfo().id;
		mark.summary = selection.text;
		// Start and end are stored both as keys and as longs; onSingleTapUp rebuilds the range
		// from the longs.
		mark.positionStart = selection.getRange().getElement(true).toKey();
		mark.positionEnd = selection.getRange().getElement(false).toKey();
		mark.positionStartL = selection.getRange().getElement(true).toLong();
		mark.positionEndL = selection.getRange().getElement(false).toLong();
		return mark;
	}

	/** The note of a highlight: saved with it (a new highlight is stored then). */
	final void showNoteDialog(final Bookmark mark)
	{
		final NoteDialog dialog = new NoteDialog(this, mark.remark);
		dialog.show();
		dialog.setSaveListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mark.remark = dialog.getNoteText();
				// An identity check: only the highlight that was tapped is updated, while a mark
				// from newMark is inserted.
				if (selectedMark == mark)
					BookDatabase.getInstance().updateHighlight(mark);
				else
					BookDatabase.getInstance().insertHighlight(mark);
				dialog.dismiss();
				dismissSelection();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// On the Canvas path the surface reports its size here as well, and the page is then drawn
		// onto the new surface.
		onSizeChanged(width, height);
		redraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The effect stops before the surface it draws on goes away.
		if (pageAnimation != null)
			pageAnimation.stop();
	}
}
