/*
 * Receives a finished thumbnail for one list position and, under the owning ThumbAdapter's lock,
 * hands the bitmap to the item view only if that view still shows the same position. Resource keys
 * are read through BitmapCache and file paths are decoded from disk. thumbsUpdated is set after
 * each delivery.
 */
package com.torbedor.iReader.PDF.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.PDF.core.MemoryManager;
import com.torbedor.iReader.app.BitmapCache;

final class ThumbLoadCallback implements com.torbedor.iReader.PDF.core.ThumbLoadCallback
{
final ThumbAdapter owner;
private final int position;
private final ThumbPageItemView itemView;

ThumbLoadCallback(ThumbAdapter owner, int position, ThumbPageItemView itemView)
{
	this.owner = owner;
	this.position = position;
	this.itemView = itemView;
}

@Override
public final void onThumb(boolean result, String thumbPath)
{
	synchronized (this.owner.lock)
	{
		// A failed load leaves the view untouched. So does an item view whose tag no longer equals
		// this position, compared as an autoboxed Integer, because the view has been reused.
		if (result == false)
		{
			String thumbPath2 = "getView view_image task result expired..." + this.position;
		}
		else if (!itemView.getTag().equals(this.position))
		{
			String thumbPath2 = "getView view_image task result expired..." + this.position;
		}
		else
		{
			try
			{
				Bitmap bitmap = null;

				if (!PageThumbLoader.isFilePath(thumbPath))
				{
					bitmap = BitmapCache.getInstance().getBitmap(thumbPath, null);
				}
				else
				{
					bitmap = BitmapFactory.decodeFile(thumbPath);
				}

				this.owner.setItemThumb(this.position, this.itemView, bitmap);
				new StringBuilder("thumb bitmap item setted...").append(thumbPath).append(
						bitmap == null ? " but is null" : "").toString();
				this.owner.thumbsUpdated = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				// Besides being printed, an out-of-memory error is reported to MemoryManager.
				MemoryManager.instance.onOutOfMemory();
			}
		}
	}
}

}
