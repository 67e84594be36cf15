/*
 * Wraps a database Cursor of shelf books. It resolves column indices once in the constructor, and
 * loadBooks turns a range of rows into BookItem objects, each with a BookState built from download
 * progress. Static helpers pick a default cover bitmap per file type, from the skin first and
 * BitmapCache second. The stored column and row counts only affect getItemCount, which pads the
 * total up to their product.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.bookshelf.model.BookItem;
import com.torbedor.iReader.bookshelf.model.BookState;
import com.torbedor.iReader.online.DownloadInfo;
import com.torbedor.iReader.online.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public final class BookshelfCursor {
	private Cursor cursor;
	private int columnCount, rowCount, idColumn, nameColumn, coverPathColumn, typeColumn, coverUserDefColumn, pathColumn, bookIdColumn, newChapCountColumn;
	private int count;

	/**
	 * Column indices are resolved only here and setCursor keeps them, so a replacement cursor must
	 * have the same column positions.
	 */
	public BookshelfCursor(Cursor cursor) {
		this.cursor = cursor;
		nameColumn = this.cursor.getColumnIndex("name");
		idColumn = this.cursor.getColumnIndex("_id");
		coverPathColumn = this.cursor.getColumnIndex("coverpath");
		typeColumn = this.cursor.getColumnIndex("type");
		coverUserDefColumn = this.cursor.getColumnIndex("coverusedef");
		pathColumn = this.cursor.getColumnIndex("path");
		bookIdColumn = this.cursor.getColumnIndex("bookid");
		newChapCountColumn = this.cursor.getColumnIndex("newchapcount");
		count = this.cursor.getCount();
	}
	
	/**
	 * The state id is the hash of the given string, and loadBooks passes the file path. Progress
	 * is current size over total size, e.g. 300 of 1200 gives 0.25, and it is 0 when the total is
	 * zero, so no division happens.
	 */
	public static BookState buildBookState(String bookName) {
		BookState tempBookStatus = new BookState(bookName.hashCode());
		DownloadInfo infor = DownloadManager.getInstance().getDownloadInfo(bookName);
		if(infor != null) {
			if(infor.fileTotalSize == 0)
				tempBookStatus.percent = 0;
			else
				tempBookStatus.percent = (float)infor.fileCurrSize/infor.fileTotalSize;
			String abc =  "tempBookStatus.mPercent:"+tempBookStatus.percent + " infor.fileCurrSize:" +infor.fileCurrSize+" infor.fileTotalSize:"+infor.fileTotalSize;
			tempBookStatus.downloadStatus = infor.status;
		}
		return tempBookStatus;
	}

	/**
	 * Listed types keep their own mapping and any other type falls back to type 8's cover; type 1
	 * has no case in getDefaultCover and so gets the txt cover.
	 */
	public final static Bitmap getCoverBitmap(int bookType) {
		Bitmap cover = null;
		switch (bookType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 8:
		case 9:
		case 10:
		case 12:
		case 13:
			cover = getDefaultCover(bookType);
			break;
		default:
			cover = getDefaultCover(8);
			break;
		}
		return cover;
	}

	private final static Bitmap getDefaultCover(int type) {
		int resource = 0;
		switch (type) {
		case 2:
			resource = R.drawable.cover_umd;
			break;
		case 3:
			resource = R.drawable.cover_chm;
			break;
		case 4:
			resource = R.drawable.cover_html;
			break;
		case 5:
			resource = R.drawable.cover_epub;
			break;

		case 8:
		case 9:
		case 10:
			resource = R.drawable.cover_ebk;
			break;
		case 12:
			resource = R.drawable.cover_pdf;
			break;

		case 13:
			resource = R.drawable.cover_net;
			break;
		default: {
			resource = R.drawable.cover_txt;
		}
		}
		// The skin's bitmap takes precedence; the shared cache is consulted only when the skin
		// returns null.
		Bitmap bitmap = AppContext.skinBase.getBitmap(resource);
		if (bitmap == null)
		{
			bitmap = BitmapCache.getInstance().getBitmap(resource, null);
		}
		return bitmap;
	}

	public final Cursor getCursor() {
		return cursor;
	}

	public final List loadBooks(int fromrow, int count) {
		// Last row index, clamped to the cursor end: fromrow 6 and count 3 on a 7-row cursor give
		// 8, clamped to 6, so one book. A fromrow at or past the end yields an empty list.
		int torow = fromrow + count - 1;
		List bookList = new ArrayList();
		
		if (torow >= cursor.getCount())
			torow = cursor.getCount()  - 1;
		for (int i = fromrow; i <= torow; i++) {
			BookItem bookItem = new BookItem();
			// A failed read is swallowed, and the item is still added with whatever fields were
			// set before the failure.
			try {
				cursor.moveToPosition(i);
				bookItem.dbId = cursor.getInt(idColumn);
				bookItem.name = cursor.getString(nameColumn);
				bookItem.fileType = cursor.getInt(typeColumn);
				bookItem.useCoverFile = cursor.getInt(coverUserDefColumn) == 0;
				bookItem.coverPath = cursor.getString(coverPathColumn);
				
				bookItem.filePath = cursor.getString(pathColumn);
				bookItem.bookId = cursor.getInt(bookIdColumn);
				bookItem.hasNewChapters = false;
				if ( cursor.getInt(newChapCountColumn) > 0){
					bookItem.hasNewChapters = true;
				}
				
				// PDF books without a stored cover use the generated cover file
				if (bookItem.fileType == 12  && TextUtils.isEmpty(bookItem.coverPath)){
					bookItem.coverPath = AppPaths.getCoverPath(bookItem.filePath);
				}
			} catch (Exception e) {
			}
			bookItem.state = buildBookState(bookItem.filePath);
			bookList.add(bookItem);
		}

		return bookList;
	}

	public final void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public final void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public final int getStoredCount() {
		return count;
	}
	public final int getItemCount() {
		// Returns the larger of the real row count and columnCount times rowCount, e.g. 4 books
		// with a product of 12 report 12.
		return cursor.getCount() < columnCount * rowCount ? columnCount * rowCount : cursor.getCount();
	}
	public final int getRawCount() {
		return cursor.getCount();
	}
	public final void setCursor(Cursor c) {
		cursor = c;
		count = cursor.getCount();
	}
}
