/*
 * Displays an HTML book in a web view and tracks where the reader is. onCreate builds the book
 * from the "FilePath" extra and sets up the web view. onResume gives the book the handler while it
 * has no pages. Messages 400 to 403 then show and hide the opening dialog, load the saved position
 * and install the gesture and key listeners. The menu, chapter list, brightness and zoom popups
 * share menuPopup and activePopup, and touch gestures are read only while neither is attached.
 * onPause saves the position and writes back the screen-off timeout that onResume read.
 */
package com.torbedor.iReader.read.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.chm.ChmChapter;
import com.torbedor.iReader.read.Book.BookBase;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Book.HtmlBook;
import com.torbedor.iReader.read.Book.ParserBook;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.PagePosition;
import com.torbedor.iReader.read.highlight.ChapterListController;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.pop.PopBright;
import com.torbedor.iReader.ui.extension.pop.PopMenuSpecial;
import com.torbedor.iReader.ui.extension.pop.PopZoom;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuAdapter;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;

import java.util.ArrayList;

public class Activity_BookBrowser_HTML extends ActivityBase
{
	BookView_Web bookView;
	ParserBook book;
	private BookWebViewClient webClient;
	private BookWebChromeClient chromeClient;
	WebSettings webSettings;
	private FrameLayout txtContainer;
	boolean menuShown;
	private GestureDetector gestureDetector;
	private View.OnKeyListener keyListener;
	/**
	 * While false, finish sets result code 4 before closing.
	 */
	private boolean hasResult;

	/**
	 * System brightness scaled to 0..1 by onResume; used instead of the stored setting when auto
	 * brightness is on.
	 */
	float brightness;
	/**
	 * System screen-off timeout captured in onResume before the custom value replaces it, and
	 * written back in onPause; it stays 0 if the read fails.
	 */
	private int savedScreenOffTimeout;

	FontConfig orientationHelper;
	/**
	 * Offsets recorded by each loadPage call; the one-argument form resets both to 0.
	 */
	float offsetX;
	float offsetY;
	/**
	 * Replaced by a new controller on every showChapterList call.
	 */
	ChapterListController chapterMenu;

	/**
	 * Returns early while the menu is attached, so repeated menu presses never stack menus. The
	 * status bar is forced visible here and hidden again in onMenuHidden.
	 */
	private synchronized void showMenu()
	{
		if ((menuPopup != null) && menuPopup.isAttached())
		{
			return;
		}

		menuShown = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu = inflater.inflate(R.layout.menu_head, null);

		menuPopup = (PopMenuSpecial) menu;

		// With the system bar hidden, the menu is pushed down by MenuFactory.lastPosition so it
		// lines up with the other popups, which get the same padding.
		if (!SettingManager.getInstance().getReadConfig().enableShowSysBar)
		{
			menu.setPadding(0, MenuFactory.lastPosition, 0, 0);
		}
		MenuAdapter adapter = (MenuAdapter) MenuFactory.createReadMenuC(getApplicationContext());

		menuPopup.setAdapter(adapter);
		menuPopup.setPopCallback(new MenuDismissListener(this));

		PopMenuSpecial specialMenu = (PopMenuSpecial) menuPopup;
		specialMenu.setItemClickListener(new MenuItemClickListener(this));
		menuPopup.setItemClickListener(new MenuStateListener(this));

		menuPopup.setActivity(this);
		specialMenu.hideSearch();
		menuPopup.slideIn();
	}

	final void loadPage(String url)
	{
		loadPage(url, 0.0F, 0.0F, -1);
	}

	/**
	 * A scrollTag above 0 is passed to the web view as the initial scale in percent, e.g. a
	 * readZoom of 150 opens at 150%, while -1 or 0 keeps the current scale. The charset is set
	 * before loadUrl so it applies to this load.
	 */
	final void loadPage(String url, float offsetX, float offsetY, int scrollTag)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		BookInfo info = book.getBookInfo();
		if (scrollTag > 0)
		{
			bookView.setInitialScale(scrollTag);
		}
		if (null != info.charset)
			webSettings.setDefaultTextEncodingName(info.charset);
		bookView.loadUrl(url);

	}

	/**
	 * Uses the system-derived brightness when auto brightness is on, otherwise the stored setting,
	 * and clamps low values so the screen never goes fully dark, e.g. 0.01 becomes 0.03.
	 */
	final void applyBrightness()
	{
		Window win = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		float bright = SettingManager.getInstance().getReadConfig().autoBrightness ? brightness : SettingManager.getInstance().getReadConfig().brightness;
		params.screenBrightness = (bright < 0.03f) ? 0.03f : bright;
		win.setAttributes(params);
	}

	/**
	 * Returns the raw system value in 0..255, or 0 if it can't be read; onResume divides it by 255
	 * and applyBrightness then raises 0 to 0.03.
	 */
	private int readSystemBrightness()
	{
		int systemBrightness = 0;
		ContentResolver contentResolver = getContentResolver();
		try
		{
			systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return systemBrightness;
	}

	final void onMenuHidden()
	{
		menuShown = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * Casts the book to HtmlBook, so this works only for that book type. The display height and
	 * the chapter matching the page now in the view are passed so the list can size itself and
	 * mark the current entry.
	 */
	final void showChapterList()
	{
		chapterMenu = new ChapterListController(handler);
		ArrayList chapters = ((HtmlBook) book).getChapterList();
		int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		ChmChapter current = (ChmChapter) ((HtmlBook) book).findChapter(bookView);
		chapterMenu.showChm(book, chapters, height, current);
		activePopup = chapterMenu.getPopup();
		if (!SettingManager.getInstance().getReadConfig().enableShowSysBar)
		{
			activePopup.setPadding(0, MenuFactory.lastPosition, 0, 0);
		}
	}

	final void showBrightnessPop()
	{
		activePopup = (PopBright) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_adjust_bright, null);
		// Converts the 0..1 setting to a whole percent by truncation, e.g. 0.456 gives 45.
		int percent = (int) (SettingManager.getInstance().getReadConfig().brightness * 100.0F);
		((PopBright) activePopup).setBrightnessConfig(percent);
		activePopup.setActivity(this);
		((PopBright) activePopup).setSeekListener(new BrightChangeListener(this));
		((PopBright) activePopup).setSwitchListener(new AutoBrightListener(this));
		((PopBright) activePopup).setSwitchState(SettingManager.getInstance().getReadConfig().autoBrightness);
	}

	/**
	 * The saved orientation lets it be restored later. The request still goes through
	 * setRequestedOrientation below, so a fixed screenDirection setting wins over landscape.
	 */
	final void switchToLandscape()
	{
		FontConfig.saveOrientation(getRequestedOrientation());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	final void showZoomPop()
	{
		activePopup = (PopZoom) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_zoom, null);
		activePopup.setActivity(this);
		((PopZoom) activePopup).setClickListener(new ZoomClickListener(this));
		((PopZoom) activePopup).show();
		activePopup.slideIn();
	}

	/**
	 * Finds the current chapter's index, skips following entries with no URL, and loads the first
	 * one that has a URL. Example with [A, B(no URL), C]: from A (index 0) the loop moves past B
	 * to 1, and next becomes 2, so C loads. From C, next+1 is 3, which equals the size, so nothing
	 * loads.
	 */
	final void openNextChapter()
	{
		HtmlBook htmlBook = (HtmlBook) book;
		ChapterItem current = htmlBook.findChapter(bookView);
		ArrayList chapters = htmlBook.getChapterList();
		if (chapters != null)
		{
			int size = chapters.size();
			// indexOf gives -1 when the current chapter is not in the list, so the search then
			// starts at the first entry.
			int next = chapters.indexOf(current);
			// A heading without a page of its own is passed over.
			while (next + 1 < size && ((ChmChapter) chapters.get(next + 1)).getUrl() == null)
			{
				next++;
			}
			// 已是最后一章时不再翻页
			if (next + 1 >= size)
			{
				next = -1;
			}
			else
			{
				next++;
			}
			if (next >= 0)
			{
				loadPage(htmlBook.resolvePath(((ChmChapter) chapters.get(next)).getUrl()), 0.0F, 0.0F, -1);
			}
		}
	}

	/**
	 * Unlike applyBrightness, this always uses the brightness field and writes the clamped value
	 * back into it.
	 */
	final void applyManualBrightness()
	{
		Window win = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (brightness < 0.03f)
		{
			brightness = 0.03f;
		}
		params.screenBrightness = brightness;
		win.setAttributes(params);
	}

	@Override
	protected final void handleMessage(final Message msg)
	{
		// 400 opens the progress dialog, 401 means the book opened, 402 and 403 are open failures
		// that close the activity, and 451 is the rest reminder.
		switch (msg.what)
		{
		case 400:
			AppContext.showProgressDialog(getResources().getString(R.string.opening_tip), new OpeningCancelListener(this), null);
			break;
		case 401:
			AppContext.hideProgressDialog();
			if (msg.obj != null)
			{
				PagePosition result = (PagePosition) msg.obj;
				// The saved position supplies the URL, offsets taken from its percent and
				// pageCount fields, and the book's stored zoom as the initial scale.
				loadPage(result.url, result.percent, result.pageCount, book.getBookInfo().readZoom);
			}
			// Gestures and keys are handled only from this point, so input before a successful
			// open goes to the default handlers.
			gestureDetector = new ReadGestureDetector(this, this, new ReadGestureListener(this));
			keyListener = new ReadKeyListener(this);
			break;
		case 402:
			AppContext.hideProgressDialog();
			AppContext.showToast(R.string.tip_openbook_fail);
			finish();
			break;
		case 403:
			AppContext.hideProgressDialog();
			AppContext.showToast(R.string.tip_openbook_fail_nosupport);
			finish();
			break;
		case 451:
			Intent intent = new Intent();
			intent.setClass(Activity_BookBrowser_HTML.this, Activity_RestMinder.class);
			startActivity(intent);
			handler.removeMessages(451);
			long time = SettingManager.getInstance().getReadConfig().restMindTime;
			if (time > 0)
			{
				// Reschedules itself every restMindTime minutes, e.g. 30 gives 1,800,000 ms; a
				// value of 0 stops the reminders.
				handler.sendEmptyMessageDelayed(451, time * 60 * 1000L);
			}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The event reaches the default dispatch only if neither handler consumes it.
		return handleKeyEvent(event) || handlePopKeyEvent(event) ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{

		// While either popup is attached, touches skip the gesture detector so the popup receives
		// them.
		if (activePopup == null || !activePopup.isAttached())
		{
			if (menuPopup == null || !menuPopup.isAttached())
			{
				if (gestureDetector != null)
				{
					boolean result = gestureDetector.onTouchEvent(ev);
					if (result)
						return result;
				}
			}
		}

		return super.dispatchTouchEvent(ev);

	}

	@Override
	public void finish()
	{
		// The book is null when onCreate finishes early; otherwise the scroll position is saved
		// before the book is released.
		if (book != null)
		{
			book.onReadEvent(bookView, bookView.getScrollOffsetX(), bookView.getScrollOffsetY());
			book.release();
		}
		if (!hasResult)
		{
			setResult(4);
			hasResult = false;
		}
		super.finish();
	}

	/**
	 * Initialization of the Activity after it is first created. Must at least
	 * call {@link android.app.Activity#setContentView setContentView()} to
	 * describe what is to be displayed in the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before content is set, hence before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser_html);
		menuShown = false;
		txtContainer = (FrameLayout) findViewById(R.id.brower_txt_id);
		if (book == null)
		{
			String filePath = getIntent().getStringExtra("FilePath");
			// A missing or empty path closes the activity at once.
			if (filePath == null || "".equals(filePath))
			{
				finish();
				return;
			}
			book = (ParserBook) BookBase.create(filePath);
		}
		// setRequestedOrientation below may replace landscape with the configured direction.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// BookBase.create can yield null, e.g. for a file it can't open.
		if (book == null)
		{
			AppContext.showToast(R.string.tip_openbook_fail);
			finish();
			return;
		}
		orientationHelper = new FontConfig();
		bookView = (BookView_Web) findViewById(R.id.bookview);
		bookView.setLongClickable(true);
		webClient = new BookWebViewClient(Activity_BookBrowser_HTML.this);
		chromeClient = new BookWebChromeClient(Activity_BookBrowser_HTML.this);
		webSettings = bookView.getSettings();
		bookView.setWebViewClient(webClient);
		bookView.setWebChromeClient(chromeClient);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		// Caching is off and the cache is cleared so each page is read fresh from the book.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadsImagesAutomatically(true);
		bookView.clearCache(true);
		
		bookView.setHapticFeedbackEnabled(false);
		hasResult = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A placeholder item lets the menu key open a menu, which onMenuOpened replaces with the
		// custom popup.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Input event handling code entry point, from Android OS to the Activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// keyListener stays null until message 401, so keys fall through to the default until
		// then.
		if (keyListener != null && keyListener.onKey(null, keyCode, event))
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Input event handling code entry point, from Android OS to the Activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyListener != null && keyListener.onKey(null, keyCode, event))
		{
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		showMenu();
		// Returning false keeps the system menu closed; only the custom menu appears.
		return false;
	}

	@Override
	protected void onPause()
	{
		// The reading position is saved on every pause, not only on finish.
		book.onReadEvent(bookView, bookView.getScrollOffsetX(), bookView.getScrollOffsetY());
		handler.removeMessages(451);

		if (savedScreenOffTimeout != -1)
		{
			// Any value other than -1 is raised to at least 15000 ms before being restored, e.g. 0
			// from a failed read becomes 15000.
			savedScreenOffTimeout = savedScreenOffTimeout > 15000 ? savedScreenOffTimeout : 15000;
		}
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenOffTimeout);

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		webSettings.setMinimumLogicalFontSize(16);
		brightness = readSystemBrightness() / 255.0F;
		// The handler is given to the book only while it has no pages, so a resume after opening
		// doesn't restart it.
		if (!book.hasPages())
		{
			book.setHandler(handler);
		}
		webSettings.setBuiltInZoomControls(SettingManager.getInstance().getReadConfig().enableChmZoom);
		webSettings.setSupportZoom(SettingManager.getInstance().getReadConfig().enableChmZoom);

		if (!SettingManager.getInstance().getReadConfig().enableShowSysBar)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		handler.removeMessages(451);
		long time = SettingManager.getInstance().getReadConfig().restMindTime;
		if (time > 0)
		{
			handler.sendEmptyMessageDelayed(451, time * 60 * 1000);
		}

		try
		{
			// Read before the custom timeout below overwrites the system value, so onPause can
			// restore it.
			savedScreenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		// The custom time is in minutes, e.g. 5 gives 300000 ms, and never goes below 15000 ms; 0
		// leaves the system timeout as it is.
		int temptime = SettingManager.getInstance().getReadConfig().customLightUpTime;
		if (temptime != 0)
		{
			temptime = 60000 * temptime;
			temptime = temptime > 15000 ? temptime : 15000;
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, temptime);
		}
		// Keeps the status bar visible if a popup was still open, overriding the fullscreen
		// setting applied above.
		if ((menuPopup != null && menuPopup.isAttached()) || (activePopup != null && activePopup.isAttached()))
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		applyBrightness();
	}

	@Override
	public void setRequestedOrientation(int req)
	{
		// screenDirection 0 forces portrait and 1 forces landscape; any other value keeps the
		// requested orientation.
		switch (SettingManager.getInstance().getReadConfig().screenDirection)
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
}
