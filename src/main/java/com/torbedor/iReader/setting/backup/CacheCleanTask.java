package com.torbedor.iReader.setting.backup;

import android.os.Handler;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.local.cache.BookValidator;

/**
 * Deletes cached files on a worker thread made in the constructor. start may be called only once,
 * because a Thread cannot be started twice. The handler, if present, gets a hint message at the
 * start and message 900 when done. With a null handler the clean runs silently.
 */
public final class CacheCleanTask implements Runnable
{
	private BookValidator fileManager;
	private Thread worker;	
	private Handler handler;
	private String cachePath;
	
	public CacheCleanTask(Handler handler, String cachePath)
	{
		this.handler = handler;
		this.cachePath  = cachePath;
		fileManager  = new BookValidator();
		worker = new Thread(this);
	}

	public final void start()
	{
		worker.start();		
	}
	
	public final void run()
	{
		if(handler != null){
			AppContext.showMessage(3, AppContext.getString(R.string.tip_hint_cache_clean));
		}
		
		// Resets the validator before deleting in cachePath and then in the app-wide cache
		// directory.
		fileManager.reset();
		fileManager.deleteFiles(cachePath, false);
		fileManager.deleteFiles( AppPaths.getCacheDir(), false);
		
		if(handler != null)
			handler.sendEmptyMessage(900);
	}
}
