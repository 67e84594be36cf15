/*
 * Wraps a Gallery under a title text view, both inflated from read_group_gallery, with the title
 * colored from the current skin. Callers supply the adapter, item listeners, spacing and
 * selection, which pass straight to the Gallery. A GalleryTouchListener bound to this layout
 * receives the gallery's touches, and the layout itself consumes every touch event that reaches
 * it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

public class GroupGallery extends ThemeRelativeLayout{

	private LayoutInflater inflater;
	private TextView titleView;
	private Gallery gallery;
	private AdapterView.OnItemClickListener clickListener;
	private AdapterView.OnItemLongClickListener longClickListener; 
	GestureDetector gestureDetector=new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
	
	public GroupGallery(Context context, int space) {
		// Spacing is set after the chained constructor because the gallery exists only once that
		// constructor has inflated the layout.
		this(context, null);
		this.setSpaceWid(space);
	}

	public GroupGallery(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public GroupGallery(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.read_group_gallery, this, true);
		titleView = (TextView)findViewById(R.id.group_gallery_title_id);
		
		gallery = (Gallery)findViewById(R.id.group_gallery_id);
		
		gestureDetector=new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
		// setOnItemListener later sets this touch listener again.
		gallery.setOnTouchListener(new GalleryTouchListener(this));
		titleView.setTextColor( AppContext.skinBase.getColor(R.color.menu__color__content));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims every touch that reaches this layout, so such events are not
		// passed on to views behind it.
		return true;
	}	
	public void setAdapter(BaseAdapter adapter){
		// A null adapter is ignored and the gallery keeps its previous one.
		if(adapter != null && gallery != null){
			gallery.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	public void setGalleryBg(int resId) {
		gallery.setBackgroundResource(resId);
	}
	
	/**
	 * Either listener may be null; the touch listener is installed again as a new instance.
	 */
	public void setOnItemListener(AdapterView.OnItemClickListener clickListener, AdapterView.OnItemLongClickListener longClickListener){
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		gallery.setOnItemClickListener(this.clickListener);
		gallery.setOnItemLongClickListener(this.longClickListener);
		gallery.setOnTouchListener(new GalleryTouchListener(this));
	}
	
	public void setSelection(int position) {
		gallery.setSelection(position);
	}
	
	public void setSpaceWid(int space) {
		gallery.setSpacing(space);
	}
	
	public void setTitle(int resId){
		if(titleView != null){
			// Visibility is forced on with each call, whatever the layout set.
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(resId);
		}
	}

	public void setTitle(String title){
		if(titleView != null){
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}
}
