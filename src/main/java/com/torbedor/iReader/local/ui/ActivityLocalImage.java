/*
 * Browses local folders for image files and applies a chosen image through message 808. Without a
 * "BookPath" intent extra, the image is scaled to the screen and becomes the reader's user theme
 * background. With that extra, it becomes the cover of that book in the book database. Message 802
 * shows a listing. The folder in use is saved under "LastlocalCoverPath" in finish and read back
 * in onCreate.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.local.cache.FileCollector;
import com.torbedor.iReader.local.cache.FileImageAdapter;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityLocalImage extends ActivityLocalBase {

	/**
	 * Path of the image last applied; null or empty means the image was cleared.
	 */
	private String themePath;
	/**
	 * Book whose cover is being chosen; null or empty selects theme-background mode.
	 */
	private String bookPath;

	/**
	 * Unlike the book activity, the cases here run before the base class handles the message.
	 */
	@Override
	protected final void handleMessage(Message msg) {
		switch (msg.what) {
		case 802:
			listView.setDrawMode(msg.arg1);
			super.showBooks((ArrayList) msg.obj);
            dismissDialog();
            dismissSearchDialog();
			break;

		case 808:
			// 808 acts only when obj is a String path. Visible rows whose item path equals the
			// previous themePath, folders (type -1) excluded, get their apply button refreshed
			// from the item's checked flag. The button's view id comes from arg2.
			if (msg.obj instanceof String) {
				String previousPath = themePath;
				int buttonId = msg.arg2;
				int childCount = listView.getChildCount();
				ViewGroup row;
				BookItem2 item;
				CompoundButton_EX btn;
				CharSequence label;
				for (int i = 0; i < childCount; i++) {
					row = (ViewGroup) (listView.getChildAt(i));
					item = (BookItem2) row.getTag();
					if (item.getPath().equals(previousPath) && item.type != -1) {
						btn = (CompoundButton_EX) row.findViewById(buttonId);
						btn.setChecked(item.checked);
						if (item.checked) {
							label = AppContext.getContext().getString(R.string.btn_apply_ed);
						} else {
							label = AppContext.getContext().getString(R.string.btn_apply);
						}
						btn.setText(label);

						btn.invalidate();
					}
				}
				// The new path is stored only after the old row has been refreshed, since that
				// loop matches against the previous value.
				themePath = (String) msg.obj;
				if (bookPath == null || bookPath.equals("")) {
					FontConfig config = new FontConfig();
					if (themePath == null || themePath.equals("")) {
						config.setBackgroundPath(null);
					} else {
						// Scale the chosen image to the screen size as the user theme background
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int width = metrics.widthPixels;
						int height = metrics.heightPixels;
						// The scaled copy is written under the skin folder as
						// user_Reader_theme_bg; height is passed before width. If IOException is
						// thrown, outPath stays empty.
						String destPath = AppPaths.getSkinDir() + "user_Reader_theme_bg";
						String sourcePath = themePath;
						String outPath = "";
						try {
							getApplicationContext();
							outPath = DisplayUtil.createThemeImage(sourcePath, destPath, height, width);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Only a successfully written image is cached and set as the background
						// under the theme name theme_user; on failure the config is left
						// unchanged.
						if (!outPath.equals("")) {
							BitmapCache.getInstance().setThemeBitmap(outPath);
							config.setBackgroundPath(outPath);
							config.setThemeName("theme_user");
						}
					}
				} else {
					// In cover mode the chosen image becomes the book's cover path. A cleared
					// choice falls back to AppPaths.getCoverPath for the book's path, and the
					// record is then written back.
					BookInfo bookInfo = BookDatabase.getInstance().getBookByPath(bookPath);
					bookInfo.coverPath = themePath;
					if (themePath == null || themePath.equals("")) {
						bookInfo.coverPath = AppPaths.getCoverPath(bookInfo.path);
					}
					BookDatabase.getInstance().updateBook(bookInfo);
				}
			}
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}

	@Override
	protected final void showBooks(ArrayList books) {
		super.showBooks(books);
	}

	@Override
	public final void setSortMode(int sortMode) {
		if (listView != null)
			listView.setSelection(sortMode);
	}

	@Override
	protected final void goBack() {
		super.goBack();
	}

	/**
	 * Saves the current folder so the next onCreate starts there.
	 */
	@Override
	public void finish() {
		PreferenceStore.getInstance().putString("LastlocalCoverPath", currentPath);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_browser_image);
		// A missing or empty extension list falls back to the image extensions.
		if (extensions == null || extensions.length <= 0) {
			extensions = FileCollector.imageExtensions;
		}
		// isLoading is set before the first reload; ScanMenuClickListener passes this flag to its
		// popup.
		isLoading = true;

		// Same start-folder rule as the book list, under "localSettingImagePath" and "LastlocalCoverPath".
		if (currentPath == null || currentPath.equals("")) {
			currentPath = PreferenceStore.getInstance().getString("LastlocalCoverPath", AppPaths.getLocalCoverDir());
			currentPath = PreferenceStore.getInstance().getString("localSettingImagePath", currentPath);
			File currentFile = new File(currentPath);
			if (!(currentFile.exists() && currentFile.canRead())) {
				currentPath = Device.getSdcardPath();
			}
		}
		// getStringExtra yields null when the extra is absent; the null-or-empty check in
		// handleMessage treats that as theme mode.
		bookPath = "";
		Intent intent = getIntent();
		if (intent != null) {
			bookPath = intent.getStringExtra("BookPath");
		}

		// -------------------------ViewBegin-------------------------
		initViews();
		listView = (LocalListView) findViewById(R.id.file_browser_list_id);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		adapter = new FileImageAdapter(getApplicationContext(), handler);
		listView.setAdapter(adapter);
		listView.setScrollListener(this);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		// ----------------------ViewEnd----------------------
		reloadDirectory();
		registerForContextMenu(listView);
	}

	/**
	 * Only folders get a menu: a settings dialog whose LocalImageSettingCallback handles the
	 * choice. Files get none.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if ((selectedBook != null && this.selectedBook.isDirectory())) {
			AppContext.showDialog(AppContext.getString(R.string.dialog_menu_setting), AppContext.getCurrentActivity().getResources().getString(R.string.local_file_dir), new LocalImageSettingCallback(this), null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
