/*
 * Dialog that shows a book's chapters in a grid backed by a ThumbAdapter and its bookmarks in a
 * list, with a module bar built from the read-chapter menu. initViews binds the views and starts
 * with the list hidden. onCreate then attaches the adapters, the module listener and the item
 * click and long-click listeners. notifyUserInteraction stops the PageThumbLoader if one is set.
 */
package com.torbedor.iReader.PDF.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.base.BaseDialog;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

public final class PdfChapterListView extends BaseDialog {
	MarkAdapter listAdapter;
	ChapterListener listener;
	private ThumbAdapter gridAdapter;
	private AliquotLinearLayout_EX moduleBar;
	private View baseView;
	PageThumbLoader chapterPanel;
	private GridView gridView;
	private ListView listView;
	private ModuleListener moduleListener;
	private ImageView emptyImage;
	private TextView emptyText;
	private TextView currentBookType;
	private ScrollView scrollView;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Every view field used below must already be bound by initViews, since each is
		// dereferenced without a check.
		super.onCreate(savedInstanceState);
		this.gridView.setAdapter(this.gridAdapter);
		this.moduleBar.setListener_Module(moduleListener);
		this.moduleBar.setTextSize(AppContext.getResources().getDimension(
						R.dimen.public_font_small_size));// 设置模块文字大小
		this.moduleBar.initModulesButton(MenuFactory.createReadChapterBar(), 0, false);
		this.moduleBar.setListener_Module(this.moduleListener);
		// Module button 3 is hidden from this bar.
		this.moduleBar.goneButton(3);
		this.gridView.setOnItemClickListener(new GridItemClickListener(this));
		this.listView.setAdapter(this.listAdapter);
		this.listView.setOnItemClickListener(new ListItemClickListener(this));
		this.listView.setOnItemLongClickListener(new ListItemLongClickListener(this));
	}

	protected final  void notifyUserInteraction() {
		if (this.chapterPanel != null) {
			this.chapterPanel.stop();
		}
	}

	@Override
	public void initViews() {
		this.baseView = findViewById(R.id.pop_base);
		this.gridView = ((GridView) findViewById(R.id.pdf_gridview_id));
		this.listView = ((ListView) findViewById(R.id.pdf_list_id));
		this.moduleBar = ((AliquotLinearLayout_EX) findViewById(R.id.aliquot_ex));
		this.currentBookType = ((TextView) findViewById(R.id.read_curr_book_type));
		this.currentBookType.setText(R.string.read_chap);
		// The list starts hidden and the grid shows.
		this.listView.setVisibility(View.GONE);
		this.emptyText = ((TextView) findViewById(R.id.list_null_show_content_id));
		this.emptyImage = ((ImageView) findViewById(R.id.list_null_show_img_id));
		this.scrollView = ((ScrollView) findViewById(R.id.list_scrooll));
	}

	protected PdfChapterListView() {
		super(null);
	}
}
