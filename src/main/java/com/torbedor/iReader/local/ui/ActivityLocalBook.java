/*
 * Browses local folders for book files and drives two button bars: one with select-all and
 * removal, one for adding to the shelf. Both bars are registered with the GalleryManager singleton
 * in onCreate and unregistered in finish. Listings and selection counts arrive through
 * handleMessage: message 802 shows a listing, and message 808 passes a selection count to
 * refreshModuleButtons. The static helpers act on the activity's selectedBook by posting tasks to
 * its handler or opening dialogs. The folder in use is saved under "LastlocalBookPath" in finish
 * and read back in onCreate.
 */
package com.torbedor.iReader.local.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.local.cache.FileCollector;
import com.torbedor.iReader.local.cache.FileListAdapter;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.alert.InputDialog;
import com.torbedor.iReader.ui.extension.pop.gallery.GalleryManager;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;

public class ActivityLocalBook extends ActivityLocalBase {
	/**
	 * Number of selected items last passed to refreshModuleButtons; it is compared with the
	 * adapter's selectable-item count to choose between the select-all and cancel-select-all
	 * labels.
	 */
	int selectedIndex;

	private AliquotLinearLayout_EX popBaseLayout;
	private AliquotLinearLayout_EX addToShelfLayout;
	/**
	 * A single listener serves the module buttons of both bars.
	 */
	private ModuleListener moduleClickListener = new BookOperationListener(this);

	// Asks before downloading the PDF plugin, or reports a plugin error
	static void showPdfPluginDialog(ActivityLocalBook activity) {
		AlertDialog2 dialog = new AlertDialog2(activity, (byte) 0);
		dialog.setGravity(Gravity.CENTER);
		String message = activity.getResources().getString(R.string.tanks_tip_confirm_download_pdf);
		dialog.showCentered(Pdf.isPlugLibError ? activity.getResources().getString(R.string.tanks_tip_pluginerr) : message);
		dialog.setupButtons(R.array.alert_btn_d, new Boolean[] { true, false });
		dialog.setTitle(AppContext.getString(R.string.ask_tital));
		dialog.setCompoundListener(new PdfPluginDialogListener(activity, dialog));
	}

	/**
	 * Posts an AddToShelfTask for the selected book to the UI handler; nothing happens when no
	 * book is selected.
	 */
	static void postSelectedBookRunnable(ActivityLocalBook activity) {
		if (activity.selectedBook != null) {
			activity.handler.post(new AddToShelfTask(activity));
		}
	}

	/**
	 * Stores the selection count and relabels both bars. Module 4 of the add-to-shelf bar gets its
	 * text formatted with the count. Module 3 of the base bar shows cancel-select-all only when
	 * the count equals the selectable-item count, for example 5 of 5, and select-all otherwise,
	 * for example 3 of 5. With no adapter or no selectable items, that button is disabled and
	 * reads select-all. The count is also passed on to GalleryManager.
	 */
	private void refreshModuleButtons(int index) {
		selectedIndex = index;

		ModuleEvent addToShelfModule = addToShelfLayout.getModule(4);
		addToShelfModule.text = MenuFactory.formatHtml(AppContext.getString(R.string.file_add2shelf), selectedIndex);
		addToShelfLayout.updateModuleButton_TH(addToShelfModule);

		// A missing adapter counts as zero selectable items, so the button is disabled rather than
		// failing.
		int count = adapter == null ? 0 : adapter.countSelectableItems();
		ModuleEvent module = popBaseLayout.getModule(3);
		if (count > 0) {
			module.text = selectedIndex == count ? AppContext.getString(R.string.public_cancel_select_all) : AppContext.getString(R.string.public_select_all);
		} else {
			// Disable button
			popBaseLayout.disableButton(3);
			module.text = AppContext.getString(R.string.public_select_all);
		}
		popBaseLayout.updateModuleButton_TH(module);
		GalleryManager.getInstance().setSelectedCount(selectedIndex);
	}

	/**
	 * Same guard as the add-to-shelf helper, but posts a DeleteBookTask.
	 */
	static void postSelectedBookHandlerTask(ActivityLocalBook activity) {
		if (activity.selectedBook != null) {
			activity.handler.post(new DeleteBookTask(activity));
		}
	}

	/**
	 * Opens an input dialog prefilled with the selected book's label under the rename title, with
	 * a single OK button; RenameConfirmListener receives both the activity and the dialog. Does
	 * nothing without a selected book.
	 */
	static void showRenameDialog(ActivityLocalBook activity) {
		if (activity.selectedBook != null) {
			InputDialog dialog = new InputDialog(activity);
			dialog.addContentView(((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.alert_simple_edit_confirm, null));
			activity.getResources().getString(R.string.rename);
			dialog.showWithText(activity.selectedBook.label);
			dialog.setTitleResId(R.string.rename);
			dialog.setupButtons(R.array.btn_ok, new Boolean[] { true });
			dialog.setCompoundListener(new RenameConfirmListener(activity, dialog));
		}
	}

	/**
	 * Sort way 0 disables the select-all button (module 3) and any other value enables it;
	 * handleMessage calls this with msg.arg2 after each listing.
	 */
	@Override
	public final void onSortChanged(int sortWay) {
		super.onSortChanged(sortWay);

		if (sortWay == 0)
			popBaseLayout.disableButton(3);
		else
			popBaseLayout.enabledButton(3);
	}

	/**
	 * The base class handles the message first. For 802, arg1 is the list draw mode, obj the item
	 * list and arg2 the sort way; the loading and search dialogs are closed only after the list is
	 * shown. For 808, arg1 is the new selection count.
	 */
	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 802:
			// Show BookItems
			listView.setDrawMode(msg.arg1);
			// obj is cast to a raw ArrayList, so senders of 802 must put a list there.
			showBooks((ArrayList) msg.obj);
			// ApplyMode
			onSortChanged(msg.arg2);
			dismissDialog();
			dismissSearchDialog();
			break;
		case 808:
			refreshModuleButtons(msg.arg1);
			break;
		}
	}

	/**
	 * Only scrolls the list to the given position; the null check covers calls before onCreate has
	 * found the list.
	 */
	@Override
	public final void setSortMode(int sortMode) {
		if (listView != null)
			listView.setSelection(sortMode);
	}

	/**
	 * Empties the adapter and resets the count to zero, so the select-all button ends up disabled
	 * and labelled select-all.
	 */
	@Override
	protected final void clearAdapter() {
		if (adapter != null)
			adapter.setItems(null);
		refreshModuleButtons(0);
	}

	/**
	 * Unregisters both bars registered in onCreate and saves the current folder so the next start
	 * resumes there.
	 */
	@Override
	public void finish() {
		GalleryManager.getInstance().unregister(addToShelfLayout);
		GalleryManager.getInstance().unregister(popBaseLayout);

		PreferenceStore.getInstance().putString("LastlocalBookPath", currentPath);
		super.finish();
	}

	/**
	 * The start folder and file extensions must be set before reloadDirectory, and the adapter,
	 * listeners and both bars must exist before it runs, which is why the reload comes near the
	 * end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_browser_list);

		// ---------Adapter Begin-------
		listView = (LocalListView) findViewById(R.id.file_browser_list_id);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The start folder is chosen only when none is set. It is the folder chosen as default,
		// else the saved folder, else the local book folder. If that folder is missing or
		// unreadable, the SD card path is used.
		if (currentPath == null || currentPath.equals("")) {
			currentPath = PreferenceStore.getInstance().getString("LastlocalBookPath", AppPaths.getLocalBookDir());

			currentPath = PreferenceStore.getInstance().getString("localSettingPath", currentPath);
			File currentFile = new File(currentPath);
			if (!(currentFile.exists() && currentFile.canRead())) {
				currentPath = Device.getSdcardPath();
			}
		}
		// A missing or empty extension list falls back to the book extensions.
		if (extensions == null || extensions.length <= 0) {
			extensions = FileCollector.bookExtensions;
		}
		initViews();

		// The adapter shares the activity's handler.
		adapter = new FileListAdapter(getApplicationContext(), handler);
		listView.setAdapter(adapter);
		if (listView != null) {
			listView.setOnItemClickListener(new ItemClickListener(this));
			listView.setOnItemLongClickListener(new ItemLongClickListener(this));
			listView.setScrollListener(this);
		}
		// Records the first visible position for the start folder, keyed by its path in
		// sortPositions.
		sortPositions.put(currentPath, listView.getFirstVisiblePosition());
		// ---------Adapter End-------

		popBaseLayout = (AliquotLinearLayout_EX) findViewById(R.id.pop_base);
		popBaseLayout.initModulesButton(MenuFactory.createShelfRemoveBar(), 0, false);
		popBaseLayout.setListener_Module(moduleClickListener);

		addToShelfLayout = (AliquotLinearLayout_EX) findViewById(R.id.add2bookshelf);
		addToShelfLayout.initModulesButton(MenuFactory.createAddToShelfBar(), 0, false);
		addToShelfLayout.setListener_Module(moduleClickListener);

		GalleryManager.getInstance().register(popBaseLayout);
		GalleryManager.getInstance().register(addToShelfLayout);
		registerForContextMenu(listView);
		reloadDirectory();

		// Each child of the base bar is made unable to take focus, so focus navigation skips the
		// bar buttons.
		int len = popBaseLayout.getChildCount();
		for (int i = 0; i < len; i++) {
			String msg = "mAliquotLinearLayout_EX i =" + i;
			popBaseLayout.getChildAt(i).setFocusable(false);
		}
	}

	/**
	 * Needs selectedBook to be set. A folder opens a settings dialog whose
	 * LocalPathSettingCallback handles the choice. A file opens a button-group dialog with the
	 * local_content_menu items, handled by BookMenuItemListener.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if ((selectedBook).isDirectory()) {
			AppContext.showDialog(AppContext.getString(R.string.dialog_menu_setting), AppContext.getCurrentActivity().getResources().getString(R.string.local_file_dir), new LocalPathSettingCallback(this), null);
		} else {
			ButtonGroupDialog menuDialog = new ButtonGroupDialog(this);
			menuDialog.showItems(R.array.local_content_menu, MenuFactory.tripleSeqA, AppContext.getString(R.string.alert_contentMenu_title));
			menuDialog.setItemListener(new BookMenuItemListener(this, menuDialog));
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

		// When DisplayUtil.shouldRefresh is false, the list is emptied and redrawn; without
		// mounted external storage, the buttons are reset to a count of zero.
		boolean shouldRefresh = DisplayUtil.shouldRefresh();
		if (shouldRefresh == false) {
			adapter.setItems(null);
			adapter.notifyDataSetChanged();
		}
		if (!Device.isExternalStorageMounted())
			refreshModuleButtons(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
