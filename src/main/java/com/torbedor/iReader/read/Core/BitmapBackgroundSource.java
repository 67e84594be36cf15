/*
 * Builds an RGB_565 page background whose width comes from the renderer's topPadding and height
 * from its bottomPadding. It draws the style's background image from the shared BitmapCache onto
 * that bitmap, or fills it with the style's background color when the cache returns null. The
 * image path is then stored in the renderer's pageTitle.
 */
package com.torbedor.iReader.read.Core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.app.PageHelper;

final class BitmapBackgroundSource implements PageHelper
	{
	final AbstractPageRenderer view;
	
	BitmapBackgroundSource(AbstractPageRenderer renderer)
		{
		view = renderer;
		}
	
	@Override
	public final Bitmap createBackground()
		{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		Bitmap target = Bitmap.createBitmap((int)view.topPadding,((int)view.bottomPadding), Bitmap.Config.RGB_565);
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(view.style.getBgImgPath(), options);
		Canvas canvas = new Canvas(target);
		// 没有可用的背景图时使用纯色填充
		if(bitmap != null)
			{
			BitmapDrawable temp = new BitmapDrawable(bitmap);
			// Images narrower than 400 pixels are repeated across the bounds; wider ones use the
			// drawable's default fill, which stretches the image to the whole bitmap.
			if(bitmap.getWidth() < 400)
				{
				temp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
			temp.setBounds(new Rect(0,0, (int)view.topPadding, (int)view.bottomPadding));
			temp.draw(canvas);
			}
		else
			{
			canvas.drawColor(view.style.getBgColor());
			}
		// The path is stored even when no image was found, so pageTitle can hold a path whose
		// image was not drawn.
		view.pageTitle = view.style.getBgImgPath();
		return target;
		}
	}
