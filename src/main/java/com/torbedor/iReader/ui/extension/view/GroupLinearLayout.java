/*
 * A LinearLayout that takes its background from the first attribute in AttrIds.fourAttrIds and can
 * insert a text header above its existing children.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.attrs.AttrIds;
import com.vellelor.iReader.keyboard.R;

public class GroupLinearLayout extends LinearLayout{

	private int backgroundResId;
	
	public GroupLinearLayout(Context context) {
		this(context, null);
	}
	
	public GroupLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,AttrIds.fourAttrIds,0,0);
		// Falls back to 0 when the attribute is absent, and a resource id of 0 leaves the view
		// without a background.
		backgroundResId = a.getResourceId(0, 0);
		this.setBackgroundResource(backgroundResId);
		a.recycle();
	}

	public void setGroupTitle(int groupTitleText){
		// Does nothing on an empty layout; each call inserts one more header at index 0, above any
		// earlier one.
		if(this.getChildAt(0) != null){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.default_text, null);
			TextView defaultText = (TextView)view.findViewById(R.id.defualt_text);
			
			LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			defaultText.setLayoutParams(param);
			defaultText.setText(groupTitleText);
			defaultText.setGravity(Gravity.CENTER_VERTICAL);
			// Padding is in raw pixels, so its visible size varies with screen density.
			defaultText.setPadding(0, 10, 10, 10);
			this.addView(view, 0,param);
			this.requestLayout();
		}
		
    }
}
