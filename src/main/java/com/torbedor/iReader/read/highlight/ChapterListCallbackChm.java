/*
 * Handles events from the CHM chapter popup for ChapterListController and keeps the visible rows
 * as a tree that expands and collapses in place. owner.chapters holds the full flattened catalog
 * in depth-first order, each item with a level, while the adapter's items hold only the rows now
 * shown. Expanding copies direct children from the full list into the visible one; collapsing
 * removes rows by level. A long press on a leaf or a mark closes the popup and posts a jump task,
 * and loadPage turns a path into a PagePosition message for the handler.
 */
package com.torbedor.iReader.read.highlight;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.catalog.CatalogItem;
import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.read.Book.HtmlBook;
import com.torbedor.iReader.read.Core.Class.PagePosition;
import com.torbedor.iReader.read.ui.BookChapterAdapter;
import com.torbedor.iReader.ui.extension.pop.PopChapList_CHM;
import com.torbedor.iReader.ui.extension.pop.gallery.ModuleSelectListener;

import java.util.ArrayList;

final class ChapterListCallbackChm implements ModuleSelectListener
{
	private final int  position;
	final ChapterListController owner;
	
	ChapterListCallbackChm(ChapterListController controller, int i)
	{
		owner = controller;  position = i;
	}
	@Override
	public final void onMenuSelected(byte type)
	{
		switch (type)
		{
		case 1:
			// Tab 1 rebuilds the visible list from the level-0 entries only and does not scroll.
			BookChapterAdapter adapter = new BookChapterAdapter(AppContext.getContext(), owner.getVisibleChapters(), null);
			owner.popup.setAdapter(adapter, owner.book.getBookInfo().type == 10);
			break;
		case 2:
			((PopChapList_CHM)owner.popup).refreshChapters();
			ArrayList  bookMarks = owner.book.getCatalog();
			MarkAdapter marks = new MarkAdapter(AppContext.getContext(), bookMarks);
			owner.popup.setAdapter(marks, owner.book.getBookInfo().type == 10);
			owner.popup.scrollToPosition(0, position);
			break;
		
		}
	}
	@Override
	public final void onItemLongClick(ReadBaseAdapter adapter, byte type, int position)
	{
	    // Every type other than 2 is treated as a catalog row; type 2 rows are bookmark records.
	    switch (type) {
	    default:
	        CatalogItem cc = (CatalogItem)((BookChapterAdapter)adapter).getItem(position);
	        if (cc.hasChildren())
	        {
	            // Level of cc's direct children; deeper descendants are skipped while expanding.
	            int ll = cc.level + 1;

	            if (!cc.isExpanded()) {
	                // expand: insert the direct children after this entry
	                int aa = 0;
	                // The scan starts just past cc in the full list, while position is cc's
	                // visible row, so the k-th child lands k rows below cc: with cc at row 4,
	                // children c1 and c2 go to rows 5 and 6. The scan stops at the first later
	                // item at cc's level or shallower.
	                int idx = owner.chapters.indexOf(cc) + 1;

	                for (; idx < owner.chapters.size(); ++idx) {
	                    CatalogItem ic = (CatalogItem)owner.chapters.get(idx);
	                    if (ic.level == ll) {
	                        ++aa;
	                        // Children are shown collapsed, so their own children stay hidden and
	                        // their next long press expands them.
	                        ic.setExpanded(false);
	                        adapter.items.add(aa + position, (Object)ic);
	                    } else {
	                        if (ic.level <= cc.level)
	                            break;
	                    }
	                }
	            } else {
	                // collapse: remove everything up to the next entry of the same or a shallower level
	                ArrayList la = new ArrayList();
	                // Removes every visible row after cc up to the next row at cc's level or shallower,
	                // including rows of expanded grandchildren.
	                for (int idx = position + 1; idx < adapter.getCount(); ++idx) {
	                    CatalogItem ic = (CatalogItem)adapter.getItem(idx);
	                    if (ic.level <= cc.level)
	                        break;
	                    else
	                        la.add(ic);
	                }
	                adapter.items.removeAll(la);
	            }
	            // The flag flips only after the list is edited, because the branch above depends
	            // on the old state.
	            cc.setExpanded(!cc.isExpanded());
	            owner.popup.updateEmptyView(false);
	        } else {
	            owner.popup.slideOut();
	            // Leaf entries jump instead; the task runs 200 ms after the slide-out starts and
	            // gets the item and type.
	            owner.handler.postDelayed(new CatalogJumpTask(this, cc, type), 200);
	        }
	        // Returns here because default comes before case 2 and would otherwise fall through
	        // into it.
	        return;  
	        
	        		
	    case 2: 
	    	 // In type 2 the rows come from MarkAdapter, so each item is a BookRecord.
	    	 BookRecord record = (BookRecord)adapter.getItem(position);
	    	 owner.popup.slideOut();
		     owner.handler.postDelayed(new MarkJumpTask(this, record, type), 200);
	     break;
	    }
	}
	/** The reader loads this page of the book, as it does the page the opening finds (401). */
	final void loadPage(String path)
	{
		PagePosition page = new PagePosition();
		// The book must be an HtmlBook here; the cast throws ClassCastException for any other book
		// class.
		page.url = ((HtmlBook) owner.book).resolvePath(path);
		owner.handler.obtainMessage(401, page).sendToTarget();
	}
	@Override
	public final void onItemSelect(ReadBaseAdapter adapter, int position)
	{
		  owner.adapter = adapter;
	      // As in the non-CHM callback, the selection is stored before the menu listener runs,
	      // because the menu click listeners act on it.
	      owner.selected = adapter.getItem(position);
	      if (owner.listener != null)
	    	  owner.listener.onMenuItemClick(Byte.valueOf(adapter.getType()));
	}
}
