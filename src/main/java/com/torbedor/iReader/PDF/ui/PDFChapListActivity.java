/*
 * Page list screen for an open PDF: a three-column grid of page thumbnails plus a bookmark list,
 * switched by a tab bar whose listener is TabSwitchListener. The book, document, start page and
 * thumbnail loader are static and must be set by open before the activity is created, since
 * onCreate and onStart use them directly; reset clears them. onStart starts thumbnail generation
 * from the start page and onStop stops it through release, so generation runs only while the
 * screen is visible. The menu key closes the screen with result code 10010.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.PageRenderer;
import com.torbedor.iReader.PDF.core.PdfManager;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookInfo2;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;
import com.torbedor.iReader.util.DisplayUtil;

public class PDFChapListActivity extends ActivityBase
{
	/**
	 * 书本类
	 */
	private static BookInfo2 book;
	/**
	 * Static fields are shared by every instance of this screen and keep whatever the last open
	 * call supplied until reset runs.
	 */
	private static Pdf pdf;
	private static int startPage = 0;
	
	private String pdfPath;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * The same loader is handed to ThumbAdapter in onCreate and started in onStart.
	 */
	private static PageThumbLoader loader;
	ThumbAdapter chapterAdapter;
	MarkAdapter bookmarkAdapter;
	
	int selectedIndex;
	private ModuleListener moduleListener = new TabSwitchListener(this);
	GridView gridView;
	ScrollView scrollView;
	ListView listView;
	ChapterListener pageListener = new ChapterSelectCallback(this);
	TextView bookTypeView;
	
	ImageView emptyImage;
	TextView emptyText;
	View popBase; 

	AliquotLinearLayout_EX moduleLayout;
	
	/**
	 * release runs before loader is cleared because it needs the loader reference to stop it; with
	 * no loader it does nothing.
	 */
	public static void reset()
	{
		startPage = 0;
		book = null;
		pdf = null;
		release();
		loader = null;
	}
	
	public static void open(BookInfo2 bookInfo, Pdf document, int startpage,
			int w)
	{
		startPage = startpage;
		book = bookInfo;
		pdf = document;
		PageRenderer bitmapRenderer = PdfManager.getRenderer();
		// The thumbnail loader draws with PdfManager's current renderer and receives w unchanged.
		loader = new PageThumbLoader(book, bitmapRenderer, w);
		
	} 
	 
	 
	protected static void release()
	{
		if (loader != null)
		{
			loader.stop();
		}
	}
	

	/**
	 * Does nothing unless the bookmark list is showing. It re-queries the bookmarks by book name
	 * and, if none are left, swaps the list for the empty view with the no-bookmark tip and image.
	 * A non-empty result only updates the list contents.
	 */
	public final void refreshBookmarks()
	{
		if (this.listView == null || this.listView.getVisibility() != View.VISIBLE)
		{
			return;
		}

		Cursor cursor = MarkManager.getInstance().getMarkCursor(book.getBookName());
		this.bookmarkAdapter.changeCursor(cursor);
		if (this.bookmarkAdapter.getCount() == 0)
		{
			this.scrollView.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
			emptyText.setText(R.string.tip_book_no_mark);	
			emptyImage.setImageResource(R.drawable.no_bookmarks);
			popBase.setBackgroundDrawable(new ColorDrawable(AppContext.getResources().getColor(R.color.list_bg_color)));
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		DisplayUtil.overrideTransition(this,
				R.anim.slide_in_top_ac,
				R.anim.slide_out_bottom_ac);
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.screenWidth = ScreenSize.getWidth();
		this.screenHeight = ScreenSize.getHeight();
		setContentView(R.layout.pdf_pop_list);

		
		pdfPath = getIntent().getStringExtra("mPdfPath");	
		popBase=findViewById(R.id.pop_base);
		gridView=(GridView)findViewById(R.id.pdf_gridview_id);
		
		listView = (ListView)findViewById(R.id.pdf_list_id);
		moduleLayout = (AliquotLinearLayout_EX) findViewById(R.id.aliquot_ex);
		bookTypeView=(TextView)findViewById(R.id.read_curr_book_type);
		bookTypeView.setText(R.string.read_chap);
		listView.setVisibility(View.GONE);
		
		emptyText=(TextView)findViewById(R.id.list_null_show_content_id);	
		emptyImage=(ImageView)findViewById(R.id.list_null_show_img_id);
		scrollView = (ScrollView)findViewById(R.id.list_scrooll);
		
		chapterAdapter = new ThumbAdapter(this, pdf, loader, startPage);
		gridView.setNumColumns(3);
		
		// Four gaps of 4 dp share the width with three columns: at 1080 px wide and 12 px per gap,
		// each column gets (1080 - 48) / 3 = 344 px.
		int border=DisplayUtil.dipToPixel(this, 4);
		
		int colWidth=(screenWidth-border*4)/3;
		chapterAdapter.setItemWidth(colWidth);
		// Scrolls the grid to the page the reader came from.
		gridView.setSelection(startPage);
		
		long now=System.currentTimeMillis();
		Cursor cursor=MarkManager.getInstance().getMarkCursor(book.getBookName());
		now=System.currentTimeMillis();
		bookmarkAdapter = new MarkAdapter(this, cursor, pdf.getLastPageCount());
		String msg="create book marks adapter cost...";
		now=System.currentTimeMillis()-now;
		msg+=now+"ms";
		
	
		gridView.setAdapter(chapterAdapter);
		moduleLayout.setTextSize(AppContext.getResources().getDimension(R.dimen.public_font_small_size));
		moduleLayout.initModulesButton(MenuFactory.createReadChapterBar(), 0, false);
		moduleLayout.setListener_Module(this.moduleListener);		
		// Hides the chapter bar button at index 3.
		moduleLayout.goneButton(3);

		gridView.setOnItemClickListener(new GridItemClickListener(this));
		
		listView.setAdapter(bookmarkAdapter);
		listView.setOnItemClickListener(new ListItemClickListener(this));
		listView.setOnItemLongClickListener(new ListItemLongClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
		{
			// The empty Intent carries no data; the caller only gets result code 10010.
			setResult(10010, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Do when the Activity Start
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Keeps the status bar shown and locks the screen to portrait while the list is open.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Thumbnails are generated starting at startPage and delivered through
		// ThumbRequestCallback; this fails unless open has set loader.
		loader.startGenerating(pdf, new ThumbRequestCallback(this), startPage);
	}
	
	

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Stops generation whenever the screen leaves view; the static loader stays set for a
		// later onStart.
		release();
	}
	
	
}
