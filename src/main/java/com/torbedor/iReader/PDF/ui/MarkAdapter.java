/*
 * Binds each bookmark row of a cursor to the pdf_markitem layout, showing the saved time, a
 * one-based page label and how far into the document the mark sits. bindView reads one MarkItem
 * per row, and the percentage divides by the pageCount fixed at construction.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 书签列表数据适配器
 */
public final class MarkAdapter extends CursorAdapter
{
	private int pageCount;

	public MarkAdapter(Context context, Cursor c, int pageCount)
	{
		super(context, c);
		this.pageCount = pageCount;
	}

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	private static void setViewText(View v, int viewId, String text)
	{
		TextView tv = (TextView) v.findViewById(viewId);
		tv.setText(text);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		MarkManager.getInstance();
		MarkItem item = MarkManager.readMark(cursor);
		setViewText(view, R.id.tvMarkDate, dateFormat.format(new Date(item.getTime())));
		setViewText(view, R.id.tvMarkText, "第" + (item.getPage() + 1) + "页");

		// 百分比保留两位小数(截断)
		final float ONE_HUNDRED = 100;
		// Trace for page 1 of 3: 1 / 3 = 0.3333, times 10000 is 3333.33, the int cast truncates it
		// to 3333, and dividing by 100 gives 33.33%. The zero-based page is used here, so the
		// first page reads 0.0% while its label says page 1.
		float progress = item.getPage();
		progress = progress * 1.0f;
		progress = progress / pageCount;
		progress *= ONE_HUNDRED;
		progress *= ONE_HUNDRED;
		progress = ((int) progress) / ONE_HUNDRED;

		setViewText(view, R.id.tvMarkPercent, progress + "%");
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return LayoutInflater.from(context).inflate(R.layout.pdf_markitem, null);
	}
}
