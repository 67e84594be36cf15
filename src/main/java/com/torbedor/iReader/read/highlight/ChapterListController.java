/*
 * Owns the reading screen's chapter popup and the state its callbacks and menu listeners share:
 * the book, the full chapter list, the last tapped adapter and item, the handler and the open
 * dialogs. showChapterList or showChm must run first, since they set book and chapters and create
 * the popup with a ChapterListCallback or ChapterListCallbackChm on first use. Later calls reuse
 * that popup and only swap its adapter. A tapped row leads the listener to call showMenu, whose
 * dialogs delete or edit the selected item and refresh the popup.
 */
package com.torbedor.iReader.read.highlight;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.catalog.CatalogItem;
import com.torbedor.iReader.read.Book.BookBase;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.ui.BookChapterAdapter;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.alert.NoteDialog;
import com.torbedor.iReader.ui.extension.pop.PopChapList;
import com.torbedor.iReader.ui.extension.pop.PopChapList_CHM;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChapterListController
{
	/**
	 * Full list from the last show call; in CHM mode it is the flattened catalog that the callback
	 * expands from.
	 */
	ArrayList             chapters;
	/**
	 * Adapter and item of the last tapped row, set by the callbacks and read by the menu
	 * listeners.
	 */
	ReadBaseAdapter       adapter;
	PopChapList           popup;
	BookBase              book;
	PopMenuListener       listener;
	/**
	 * Receives the delayed jump tasks and numbered messages such as 350 and 401.
	 */
	Handler               handler;
	ButtonGroupDialog     menuDialog;
	NoteDialog            confirmDialog;
    Object                selected;

	public ChapterListController(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * Returns the index of the first entry whose meta.chapter equals current's, or 0 when either
	 * argument is null or nothing matches. Chapter numbers [3, 5, 7] with current 5 give 1. Since
	 * 0 also means not found, a miss scrolls to the top.
	 */
	static int findChapterIndex(ChapterItem current, ArrayList chapters)
	{
        if (current == null || chapters == null)
        	return 0;
         
        int    size = chapters.size();
        for (int i = 0; i < size; ++i)
        {
            ChapterItem j = (ChapterItem)chapters.get(i);
            if (j.meta.chapter == current.meta.chapter)
                return i;
        }
         
        return 0;
	}
	/**
	 * Returns a new list holding only the level-0 entries, in their original order, separate from
	 * chapters.
	 */
	final ArrayList getVisibleChapters()
	{
		ArrayList  ret = new ArrayList();
		Iterator iter = chapters.iterator();
        while(iter.hasNext()){
        	ChapterItem item = (ChapterItem)iter.next();
        	if(item.level == 0)
        		ret.add(item);
        }
        return ret;
	}
	public final BasePop getPopup()
	{
		return popup;
	}
	
	/**
	 * Type 2 opens the mark menu with MenuClickListener and type 3 the note menu with
	 * NoteMenuClickListener; other types open nothing. The dialog is kept in menuDialog so the
	 * listener can dismiss it.
	 */
	public final void showMenu(Activity activity, byte type)
	{
		switch (type)
		{
		case 2:
			menuDialog = new ButtonGroupDialog(activity);
			menuDialog.showItems(R.array.read_mark_item, MenuFactory.shortSeqB, AppContext.getString(R.string.alert_contentMenu_title));
			menuDialog.setItemListener(new MenuClickListener(this));
			break;
		case 3:
			menuDialog = new ButtonGroupDialog(activity);
			menuDialog.showItems(R.array.read_note_item, MenuFactory.tripleSeqC, AppContext.getString(R.string.alert_contentMenu_title));
			menuDialog.setItemListener(new NoteMenuClickListener(this, activity));
			break;
		}
	}
	
	public final void showIfNeeded(BookBase book, ArrayList chapters, int position)
	{
		// Rebuilds when there is no popup, when it is detached, or when it shows list type 1; a
		// popup on another list type is left as it is.
		if (popup == null || !popup.isAttached() || popup.getListType() == 1)
        	showChapterList(book, chapters, position);
	}
	
	
	public final void showChm(BookBase book, ArrayList chapters, int position, CatalogItem current)
	{
		this.book = book;
		this.chapters = chapters;
		BookChapterAdapter adapter = new BookChapterAdapter(AppContext.getContext(), getVisibleChapters(), current);
		if(popup == null)
		{
			LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popup = (PopChapList_CHM) inflater.inflate(R.layout.pop_read_chap_list_chm, null);
			popup.setActivity(AppContext.getCurrentActivity());
			// The callback's position is fixed when the popup is first created, so a later
			// position changes the scroll below but not the callback's own scroll calls.
			popup.setModuleListener(new ChapterListCallbackChm(this, position));
		}
		
		popup.hideAfterAnimation();
		popup.setAdapter(adapter, this.book.getBookInfo().type == 10);
		// scroll to the last expandable entry at or before the current one
		int index = 0;
		if(current != null && this.chapters != null)
		{
			int size = this.chapters.size();
			String key = current.getKey();
			int groupIndex = 0;
			// row starts at -1 so that the first level-0 entry counts as visible row 0. Only
			// level-0 entries are counted, matching the adapter built from getVisibleChapters.
			int row = -1;
			// Tracks the visible row of the last entry with children. For example, with [A*, a1, B*, b1]
			// and current b1, index becomes 1 (B). It stays 0 when nothing matches.
			for (int i = 0; i < size; ++i)
			{
				CatalogItem item = (CatalogItem)this.chapters.get(i);
				if(item.level == 0)
					++row;
				if(item.hasChildren())
					groupIndex = Math.max(row, 0);
				if(item.getKey() != null && item.getKey().equals(key))
				{
					index = groupIndex;
					break;
				}
			}
		}
		popup.scrollToPosition(index, position);
		if(!popup.isAttached())
			popup.slideIn();
	}
	
	public final void setListener(PopMenuListener l)
	{
		listener = l;
	}
	
	public final void showChapterList(BookBase b, ArrayList chaps, int position)
	{
		this.book = b;
		this.chapters = chaps;
		////根据当前position 查找章节信息
        ChapterItem current = book.pageLayout.chapterIndex.getChapterItem(book.pageLayout.getPrevPosition().cursor.getElement(true));
		ChapterAdapter adapter = new ChapterAdapter(AppContext.getContext(), chapters, current);
        // Popup and callback are created once; later calls only replace the adapter.
        if(popup == null)
		{
			LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popup = (PopChapList) inflater.inflate(R.layout.pop_read_chap_list, null);
			popup.setActivity(AppContext.getCurrentActivity());
			popup.setModuleListener(new ChapterListCallback(this, position));
		}
        popup.setAdapter(adapter, this.book.getBookInfo().type == 10);
        popup.scrollToPosition(findChapterIndex(current, this.chapters), position);
        // Slides in only when detached, so calling this while the popup is open just refreshes the
        // list.
        if(!popup.isAttached())
        	popup.slideIn();
	}
    
}
