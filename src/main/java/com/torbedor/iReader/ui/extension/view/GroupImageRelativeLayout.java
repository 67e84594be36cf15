/*
 * Shows an image with a title text beside it, both inflated from default_group_image, and forwards
 * image, click and text settings to those two views. Click listeners attach to the image only, so
 * taps elsewhere on the layout do not reach them.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;

/**
 * 一张图片 旁边跟着一个说明性文字  
 */
public class GroupImageRelativeLayout extends ThemeRelativeLayout 
{

	private ImageView imageView;
	private TextView titleView;
	
	public GroupImageRelativeLayout(Context context) {
		super(context);
		initView(context);
	}

	public GroupImageRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public GroupImageRelativeLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.default_group_image, this, true);
		// Sets fill-width, vertically centered params during construction; a parent that adds this
		// view with its own params replaces them.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		setLayoutParams(layoutParams);
		
		imageView = (ImageView)findViewById(R.id.group_image);
		titleView = (TextView)findViewById(R.id.group_image_title);
	}
	
	public void setImageDrawable(Drawable drawable){
		imageView.setImageDrawable(drawable);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener){
		imageView.setOnClickListener(listener);
	}
	
	public void setTextSize(float size){
		titleView.setTextSize(size);
	}
	
	public void setTitleColor(int color){
		titleView.setTextColor(color);
	}
	
	public void setTitleText(String text){
		titleView.setText(text);
	}
}
