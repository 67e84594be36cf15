/*
 * A BitmapDrawable that paints a shelf cover in layers: the per-type base bitmap, then either a
 * custom cover thumbnail or the word-wrapped title, then a download progress bar with a status
 * icon, a badge when selected, and a management overlay chosen by status. All geometry is given in
 * dp and converted to pixels once by initSizes, which each constructor calls first.
 * loadCustomCover depends on cover already being set. Overlay bitmaps are fetched lazily from
 * BitmapCache on first draw and kept in fields, and the color filter is held here and applied at
 * draw time.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.bookshelf.model.BookState;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;

public final class CoverDrawable extends BitmapDrawable {
	private Context context;
	private boolean selected;
	private BookState book;
	private BitmapDrawable customCover;
	private boolean listMode;
	private String title;
	private ColorFilter colorFilter;
	private Bitmap serialBitmap, focusBitmap, manageBitmap;
	private byte status;
	private Bitmap cover;
	private int progressX, progressY, progressWidth, triangleOffset, coverWidth, coverHeight, listTitleX, listTitleY, titleSize, titleY, titleX, titleWidth, titleHeight; 
	private int[] frontGradientColors = new int[] { 0x8800ECFF, 0x8800C2E8 };
	private float[] frontGradientPositions = new float[] { 0f, 1.0f };
	private int[] backGradientColors = new int[] { -1, 0xCCCCCCCC, -1 };
	private float[] backGradientPositions = new float[] { 0f, .5f, 1.0f };
	private GradientDrawable progressFront, progressBack;	
	private Rect coverRect;
	private LinearGradient frontGradient, backGradient; 
	private int triangleX1, triangleX2, triangleX3, triangleY1, triangleY2, triangleY3, iconCenterX, iconCenterY, iconRadius, gradientHeight, progressInset, serialX, serialY, serialListX,serialListY, focusTop, focusLeft;
	private Paint paint;

	public CoverDrawable(Context context, String title, Bitmap cover, BookState book, boolean show, byte status) {
		this.context = context;
		this.book = book;		
		listMode = false;
		selected = show;
		this.title = title;
		this.status = status;
		this.cover = cover;
		initSizes(context);
	}

	public CoverDrawable(Context context, String title, Bitmap cover, String path, BookState book, boolean show, byte status) {
		this.context = context;
		this.book = book;		
		listMode = false;
		selected = show;
		this.title = title;
		this.status = status;
		this.cover = cover;
		initSizes(context);
		loadCustomCover(path);
	}
	
	/**
	 * Positions are dp offsets from the drawable's top-left corner converted with DisplayUtil;
	 * coverRect spans 71x96 dp at (1,4) dp and becomes the custom cover's bounds.
	 */
	private final void initSizes(Context context) 
	{
		paint = new Paint();
		paint.setAntiAlias(true);		
		gradientHeight = DisplayUtil.dipToPixel(context, 10);
		frontGradient = new LinearGradient(0, 0, 0, gradientHeight, frontGradientColors, frontGradientPositions,
				Shader.TileMode.CLAMP);
		backGradient = new LinearGradient(0, 0, 0, gradientHeight, backGradientColors, backGradientPositions,
				Shader.TileMode.CLAMP);
		coverRect = new Rect();
		coverRect.left = DisplayUtil.dipToPixel(context, 1);
		coverRect.top = DisplayUtil.dipToPixel(context, 4);
		coverRect.right = coverRect.left + DisplayUtil.dipToPixel(context, 71);
		coverRect.bottom = coverRect.top + DisplayUtil.dipToPixel(context, 96);
		titleSize = DisplayUtil.dipToPixel(context, 12);
		titleX = DisplayUtil.dipToPixel(context, 20);
		titleY = DisplayUtil.dipToPixel(context, 24);
		listTitleX = DisplayUtil.dipToPixel(context, 15);
		listTitleY = DisplayUtil.dipToPixel(context, 43);
		titleWidth = DisplayUtil.dipToPixel(context, 40);
		titleHeight = DisplayUtil.dipToPixel(context, 40);
		progressX = DisplayUtil.dipToPixel(context, 6);
		progressY = DisplayUtil.dipToPixel(context, 85);
		progressWidth = DisplayUtil.dipToPixel(context, 60);
		triangleOffset = DisplayUtil.dipToPixel(context, 4);
		coverWidth = DisplayUtil.dipToPixel(context, 71);
		coverHeight = DisplayUtil.dipToPixel(context, 96);
		triangleX1 = DisplayUtil.dipToPixel(context, 31);
		triangleX2 = DisplayUtil.dipToPixel(context, 44);
		triangleX3 = DisplayUtil.dipToPixel(context, 31);
		triangleY1 = DisplayUtil.dipToPixel(context, 40);
		triangleY2 = DisplayUtil.dipToPixel(context, 48);
		triangleY3 = DisplayUtil.dipToPixel(context, 55);
		iconCenterX = DisplayUtil.dipToPixel(context, 35);
		iconCenterY = DisplayUtil.dipToPixel(context, 52);
		iconRadius = DisplayUtil.dipToPixel(context, 17);
		progressInset = DisplayUtil.dipToPixel(context, 1);
		serialY = DisplayUtil.dipToPixel(context, 3);
		serialX = DisplayUtil.dipToPixel(context, 37);
		serialListX = DisplayUtil.dipToPixel(context, 36);
		serialListY = DisplayUtil.dipToPixel(context, 1);
		// These are interim values; draw replaces them, centring the overlay on the icon centre,
		// once the focus bitmap loads.
		focusTop = iconCenterX;
		focusLeft = iconCenterY;
		progressFront = (GradientDrawable)context.getResources().getDrawable(R.drawable.progress_front_shape);
		progressBack = (GradientDrawable)context.getResources().getDrawable(R.drawable.progress_back_shape);
	}
	
	/**
	 * Wraps the title into a box titleWidth wide, centring each line at the box's middle x and
	 * advancing y by the font height up to bottomLimit, the last baseline that still leaves a full
	 * line inside the box.
	 */
	private void drawTitle(Canvas canvas){
		TextPaint pText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		pText.setColor(0xFF743E23);
		pText.setTextSize(titleSize);
		pText.setTextAlign(Paint.Align.CENTER);
		StringBuilder sb = new StringBuilder(title);
		int length = sb.length();
		float widths[] = new float[length];
		pText.getTextWidths(title, widths);
		float width = 0f;
		Paint.FontMetricsInt fontInt = pText.getFontMetricsInt();
		int fontHeight = fontInt.bottom - fontInt.top;
		int lastWhite = -1;
		int start = 0;
		int x, y, bottomLimit; 
		
		if(listMode)
		{
			x = listTitleX + titleWidth /2;
			y = listTitleY;
			bottomLimit = listTitleY + titleHeight - fontHeight;
		}else
		{
			x = titleX + titleWidth/2;
			y = titleY;
			bottomLimit = titleY + titleHeight - fontHeight;
		}
		
		// Widths accumulate per character, and a line ends when one more pushes the sum past
		// titleWidth. With 15 px characters and an 80 px box, the sixth character (90 px) forces a
		// break.
		for(int i = 0; i < widths.length; i++) {
			if(y >= bottomLimit) break;
			char s = sb.charAt(i);
			width+=widths[i];
			if(width> titleWidth){
				// If no further line fits, this character and the next become dots, one is
				// appended at the end of the text, and the line is drawn through them. y then
				// passes bottomLimit, so the loop stops.
				if((y + fontHeight) > bottomLimit){
					// last line: end with an ellipsis
					s = '.';
					i++;
					sb.setCharAt(i-1, s);
					if(length<i+1)
						sb.append(s);
					else
						sb.setCharAt(i, s);
					s = '.';
					canvas.drawText(sb, start, i + 1, x, y, pText);
				} else if((s==' ')||(lastWhite < 0)) {
					canvas.drawText(sb, start, i, x, y, pText);
					start = i;
				} else{
					// wrap at the last blank
					if (lastWhite <= start){
						s = sb.charAt(start);
						i = start;
					}else{
						i = lastWhite;
						canvas.drawText(sb, start, i, x, y, pText);
					}
					start = i;
				}
				width = 0;
				y+=fontHeight;
				lastWhite = -1;
			}
			// lastWhite marks the index after a blank as the preferred break point; characters
			// above 255, such as CJK, clear it so that text breaks at any character.
			if(s==' '){
				lastWhite = i+1;
			}else if(s>255){
				lastWhite = -1;
			}
		}
		// Draws whatever remains after the last break when it still lies above bottomLimit.
		if((start < length) && (y < bottomLimit)){
			canvas.drawText(sb, start, length, x, y, pText);
		}
	}
	
	public final void markSelected() 
	{
		selected = true;
	}
	
	public final void setStatus(byte status) 
	{
		this.status = status;
	}
	
	/**
	 * Reads cover's width, so cover must be non-null; a missing file or a null thumbnail clears
	 * customCover, and draw then falls back to the title.
	 */
	public final void loadCustomCover(String path)
	{
		if(new File(path).exists()) 
		{
			Bitmap bitmap = BitmapCache.getInstance().getThumbnail(path, DisplayUtil.getScreenWidth(), cover.getWidth());
			if(bitmap != null) 
			{
				customCover = new BitmapDrawable(bitmap);
				customCover.setBounds(coverRect);
			} else
			{
				customCover = null;
			}
		} else 
		{
			customCover = null;
		}
	}
	
	public final boolean isSelected() 
	{
		return selected;
	}
	
	public final void draw(Canvas canvas) {
		if(cover == null || cover.isRecycled()) 
		{
			return;
		}
		Paint colorFilterPaint = null;
		if (colorFilter != null) 
		{
			colorFilterPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			colorFilterPaint.setColorFilter(colorFilter);
		}
		Rect src = new Rect(0, 0, cover.getWidth(), cover.getHeight());
		Rect bounds = getBounds();
		int x = bounds.right - bounds.left;
		// dst centres the base bitmap horizontally in the bounds, using a right shift to halve:
		// bounds 200 px wide and a 142 px cover give x = 29. It is used only in list mode; the
		// grid path draws at the origin, and the custom cover keeps coverRect.
		x = (x - (src.right - src.left)) >> 1;
		Rect dst = new Rect(x, 2, cover.getWidth(), cover.getHeight() - 2);
		if(listMode) 
		{
			canvas.drawBitmap(cover, src, dst, colorFilterPaint);
		} else 
		{
			canvas.drawBitmap(cover, 0, 0, colorFilterPaint);
		}
		if(customCover != null) 
		{
			// The custom cover gets the same color filter as the base bitmap's paint.
			customCover.setColorFilter(colorFilter);
			if(listMode) 
			{
				customCover.setBounds(dst);
				customCover.draw(canvas);
			} else
			{
				customCover.draw(canvas);
			}
		} else if(title != null) 
		{
			drawTitle(canvas);
		}
		
		if(listMode) 
		{
			Paint listShadow = new Paint();
			listShadow.setAntiAlias(true);
			listShadow.setColor(0xFFFFFFFF);
			listShadow.setStyle(Paint.Style.STROKE);
			listShadow.setStrokeWidth(2); 
			final float correction = 0.5f;
			canvas.drawRoundRect(new RectF(dst.left-correction, dst.top-correction, dst.right+correction, dst.bottom+correction), 4, 4, listShadow);
		}
		
		if(book.downloadStatus != 0) 
		{
			Path path = new Path(); 
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(gradientHeight);
			// The filled bar ends at progressX plus the done fraction of progressWidth, minus the
			// inset, and never below 0. With pixel values 6, 60 and 1 and percent 0.5, it ends at
			// 6 + 30 - 1 = 35, so the front runs from x 7 to 35 inside the back bar from 6 to 66.
			int offsetX = (int) (progressX + progressWidth * book.percent - progressInset);
			offsetX = offsetX <= 0 ? 0 : offsetX;
			progressBack.setBounds(new Rect(progressX, progressY, progressX + progressWidth, progressY +gradientHeight ));
			progressFront.setBounds(new Rect(progressX + progressInset, progressY + progressInset, offsetX, progressY + gradientHeight - progressInset));
			progressBack.draw(canvas);
			progressFront.draw(canvas);
			paint.setShader(null);
			paint.setMaskFilter(null);
			paint.setColor(0x99009900);
			// Each non-zero status draws a dark circle at the icon centre; status 2 then adds a
			// triangle, 1 two vertical bars and 3 two clock-like hands, and other values show only
			// the bar.
			if(book.downloadStatus == 2) 
			{
				paint.setColor(0x88000000);
				canvas.drawCircle(iconCenterX, iconCenterY, iconRadius, paint);
				paint.setStrokeWidth(gradientHeight/2);
				path.reset();
				path.moveTo(triangleX1, triangleY1 + triangleOffset);
				path.lineTo(triangleX2, triangleY2 + triangleOffset);
				path.lineTo(triangleX3, triangleY3 + triangleOffset);
				path.close();
				paint.setColor(0x88FFFFFF);
				canvas.drawPath(path, paint);
			} else if(book.downloadStatus == 1) 
			{
				paint.setColor(0x88000000);
				canvas.drawCircle(iconCenterX, iconCenterY, iconRadius, paint);
				paint.setStrokeWidth(gradientHeight/2);
				paint.setColor(0x88FFFFFF);
				canvas.drawLine(iconCenterX - iconRadius/4, iconCenterY + iconRadius/2, iconCenterX - iconRadius/4, iconCenterY - iconRadius/2, paint);
				canvas.drawLine(iconCenterX + iconRadius/4, iconCenterY + iconRadius/2, iconCenterX + iconRadius/4, iconCenterY - iconRadius/2, paint);
			} else if(book.downloadStatus == 3) 
			{
				paint.setColor(0x88000000);
				canvas.drawCircle(iconCenterX, iconCenterY, iconRadius, paint);
				paint.setStrokeWidth(gradientHeight/3);
				paint.setColor(0x88FFFFFF);
				canvas.drawLine(iconCenterX, iconCenterY, iconCenterX, iconCenterY - iconRadius * 5/6, paint);
				canvas.drawLine(iconCenterX, iconCenterY, iconCenterX + iconRadius * 5/6, iconCenterY, paint);
			}
		}
		// The badge bitmap is fetched once and reused; a null result is retried on the next draw.
		if(selected) 
		{
			if(serialBitmap == null) 
			{
				serialBitmap = BitmapCache.getInstance().getBitmap(R.drawable.cover_serial, null);
			}
			if(serialBitmap != null && !listMode) 
			{
				canvas.drawBitmap(serialBitmap, serialX, serialY, null);
			} else if(serialBitmap != null)
			{
				canvas.drawBitmap(serialBitmap, serialListX, serialListY, null);
			}
		}
		// Status 3 skips the overlay. Both overlay bitmaps load together on first need, and both
		// are centred using the focus bitmap's size.
		if(status != 3) 
		{
			if(focusBitmap == null) 
			{
				focusBitmap =  BitmapCache.getInstance().getBitmap(R.drawable.books_management_focus, null);
				manageBitmap = BitmapCache.getInstance().getBitmap(R.drawable.books_management, null);
				if(focusBitmap != null) 
				{
					focusLeft = iconCenterX -  (focusBitmap.getWidth() >> 1);
					focusTop = iconCenterY -  (focusBitmap.getHeight() >> 1);
				}
			}
			if(status == 1) 
			{
				if(focusBitmap != null) 
				{
					canvas.drawBitmap(focusBitmap, focusLeft, focusTop, null);
				}
			} else if(status == 2) {
				if(manageBitmap != null) 
				{
					canvas.drawBitmap(manageBitmap, focusLeft, focusTop, null);
				}
			}
		}
	}
	
	/**
	 * Intrinsic and minimum sizes follow the base bitmap, and are 0 when it is null.
	 */
	public final int getIntrinsicHeight() 
	{
		return cover == null ? 0 : cover.getHeight();
	}
	
	public final int getIntrinsicWidth() 
	{
		return cover == null ? 0 : cover.getWidth();
	}
	
	public final int getMinimumHeight() 
	{
		return cover == null ? 0 : cover.getHeight();
	}
	
	public final int getMinimumWidth()
	{
		return cover == null ? 0 : cover.getWidth();
	}
	
	/**
	 * -3 is PixelFormat.TRANSLUCENT.
	 */
	public final int getOpacity()
	{			
		return -3;
	}
	
	public final void setAlpha(int alpha) 
	{
		
	}
	
	/**
	 * The filter is only stored here; draw applies it to the base bitmap's paint and to the custom
	 * cover.
	 */
	public final void setColorFilter(ColorFilter cf) 
	{
		colorFilter = cf;
	}
}
