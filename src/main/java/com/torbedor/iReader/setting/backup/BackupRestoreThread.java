/*
 * Copies the main database, three optional settings XML files and, when the PDF plugin is present,
 * the local bookmarks database between the app's directories and targetDir. The backup flag picks
 * the direction. targetDir is joined directly to file names, so it must end with a path separator.
 * A failed main-database copy or settings copy stops the run with a toast. The result of the
 * bookmark copy is ignored.
 */
package com.torbedor.iReader.setting.backup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.local.cache.BookValidator;
import com.torbedor.iReader.read.Book.BookInfo;

import java.io.File;

public final class BackupRestoreThread extends Thread
{
	private String targetDir;
	private boolean backup;
	/**
	 * "bak" or "restore" selects the toast text; any other value shows no toast from showFailure
	 * or showSuccess.
	 */
	private String mode;
	
	public BackupRestoreThread(boolean b, String dir, String mode)
	{
		backup = b;
		this.targetDir = dir;
		this.mode = mode;
	}
	
	private void showFailure()
	{
		if(mode.equals("bak")) {
			AppContext.showToast(AppContext.getContext().getResources().getString(R.string.backup_data_fail));
		} else if(mode.equals("restore")) {
			AppContext.showToast(AppContext.getContext().getResources().getString(R.string.restore_data_fail));
		}
	}
	
	private void showSuccess()
	{
		if(mode.equals("bak")) {
			AppContext.showToast(AppContext.getContext().getResources().getString(R.string.backup_data_succ));
		} else if(mode.equals("restore")) {
			AppContext.showToast(AppContext.getContext().getResources().getString(R.string.restore_data_succ));
		}
	}
	

	public final void run()
	{
		boolean Suc = false;
		BookValidator fmgr = new BookValidator();
		if(backup == true)
		{
			File src = new File(AppPaths.getDatabaseDir() + "iReader.db");
			File dist = new File(targetDir + "iReader.db");
			
			Suc = fmgr.copyFile(src, dist);
			if(!Suc){
				String res = AppContext.getContext().getResources().getString(R.string.backup_data_fail);
				AppContext.showToast(res);
				return;
			}
			// 备份配置信息
			src = new File(AppPaths.getSettingsDir() + "ReadSetting.xml");
			dist = new File(targetDir + "ReadSetting.xml");
			if(src.exists())
			{
				Suc = fmgr.copyFile(src, dist);
				if(!Suc)
				{
					showFailure();
					return;
				}
			}
			else
			{
				// 还没有构建
				fmgr.deleteFile(dist);
			}
			// 备份配置信息
			src = new File(AppPaths.getSettingsDir() + "theme_user.xml");
			dist = new File(targetDir + "theme_user.xml");
			if(src.exists())
			{
				Suc = fmgr.copyFile(src, dist);
				if(!Suc)
				{
					showFailure();
					return;
				}
			}
			else
			{
				// 还没有构建
				fmgr.deleteFile(dist);
			}
			// 备份配置信息
			src = new File(AppPaths.getSettingsDir() + "GeneralSetting.xml");
			dist = new File(targetDir + "GeneralSetting.xml");
			if(src.exists())
			{
				Suc = fmgr.copyFile(src, dist);
				if(!Suc)
				{
					showFailure();
					return;
				}
			}
			else
			{
				// 还没有构建
				fmgr.deleteFile(dist);
			}
			if(Pdf.isPluginAvaliable()) {
				String dbPath = AppPaths.getDatabaseDir() + "db_local_bookmarks";
				File localmarkdb = new File(dbPath);
				File targetpath = new File(targetDir + "db_local_bookmarks");
				fmgr.copyFile(localmarkdb, targetpath);
			}
			if(Suc)
				AppContext.sendEmptyMessage(2005);	
			
			showSuccess();			
		}
		else
		{
			// 恢复备份的数据
			String dbPath = AppPaths.getDatabaseDir() + "iReader.db";
			
			// 恢复主数据库
			File dist = new File(dbPath);
			File src = new File(targetDir + "iReader.db");
			Suc = fmgr.copyFile(src, dist);
			if(!Suc){
				showFailure();
				return;
			}
			// 恢复配置信息
			dist = new File(AppPaths.getSettingsDir() + "ReadSetting.xml");
			src = new File(targetDir + "ReadSetting.xml");
			if(src.exists())
			{
				Suc = fmgr.copyFile(src, dist);
				if(!Suc)
				{
					showFailure();
					return;
				}
			}
			// 恢复配置信息
			dist = new File(AppPaths.getSettingsDir() + "theme_user.xml");
			src = new File(targetDir + "theme_user.xml");
			if(src.exists())
			{
				Suc = fmgr.copyFile(src, dist);
				if(!Suc)
				{
					showFailure();
					return;
				}
			}
			// 恢复配置信息
			dist = new File(AppPaths.getSettingsDir() + "GeneralSetting.xml");
			src = new File(targetDir + "GeneralSetting.xml");
			if(src.exists())
			{
				Suc = fmgr.copyFile(src, dist);
				if(!Suc)
				{
					showFailure();
					return;
				}
			}
			if(Pdf.isPluginAvaliable()) {
				String localmarkDbPath = AppPaths.getDatabaseDir() + "db_local_bookmarks";
				File localmarkdb = new File(localmarkDbPath);
				File targetpath = new File(targetDir + "db_local_bookmarks");
				fmgr.copyFile(targetpath, localmarkdb);
			}
			// 添加网络书籍记录
			BookInfo mBookInfo = new BookInfo();
			mBookInfo.path = "Net_Book_Path";
			mBookInfo.type = 13;
			mBookInfo.shelfWeight = -1000;
			mBookInfo.shelfCanDelete = false;
			BookDatabase.getInstance().insertBook(mBookInfo);

			// Sent only after every required copy has succeeded; the backup branch sends 2005
			// instead.
			AppContext.sendEmptyMessage(2004);

			showSuccess();
		}
	}
}
