/*
 * Binds a list of MenuItem entries to menu rows. Each row shows the item's title in the current
 * skin color and its icon, carries the item as its tag, and takes the item's visibility.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;

import java.util.List;

public final class MenuAdapter extends MenuBaseAdapter 
{
	private List items;
	private LayoutInflater inflater = null;
	
	public MenuAdapter(List items, Context context)
	{		
		this.items = items;
		this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
	}

	@Override
	public final int getCount() {
		
		return items == null ? 0 : items.size();
	}

	@Override
	public final View getView(ViewGroup parent, int position) {
		
		MenuItem menu = (MenuItem)getItem(position);
		
		if(menu == null)
		{
			return null;
		}
		
	    // A non-null parent is treated as an earlier row and refilled instead of inflating a new
	    // one, so it must be a LinearLayout built from menu_item.
	    LinearLayout layout = (parent != null) ? (LinearLayout)parent 	                   
                	                           : (LinearLayout)inflater.inflate(R.layout.menu_item,null);
		
		TextView text = (TextView)layout.findViewById(R.id.menu_item_text);
		ImageView_TH image = (ImageView_TH)layout.findViewById(R.id.menu_item_image);
		text.setText(menu.title);
		text.setTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
		image.setBackgroundResource(menu.iconRes);
		
		// The tag lets code holding only the row recover the MenuItem bound to it.
		layout.setTag(menu);
		layout.setVisibility(menu.visibility);
		
		return layout;
	}

	@Override
	public final Object getItem(int position) {
		
		// A null list yields null, which getView turns into a null row; an out-of-range position
		// still throws from List.get.
		return items == null ? null : (MenuItem)items.get(position);
	}

}
