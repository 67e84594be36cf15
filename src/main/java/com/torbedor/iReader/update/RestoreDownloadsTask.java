/*
 * When run, rebuilds the DownloadManager's task list from the appdownload table. It first deletes
 * "update" rows whose p2 or p3 differ from the values UpdateDownloadDao writes. It then turns each
 * remaining "update" record into a DownloadTask. Any exception ends the pass and is only printed.
 */
package com.torbedor.iReader.update;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.database.BookDatabase;

import java.util.ArrayList;

final class RestoreDownloadsTask implements Runnable {

	final DownloadManager owner;

	RestoreDownloadsTask(DownloadManager aManager) {
		owner = aManager;
	}

	@Override
	public final void run() {
		// 清除其他版本或渠道留下的升级记录
		try {

			String sWhere = "file_package_type=? and (p2 <> ? or p3 <> ?)";
			String[] sWhereArgs = new String[] { "update", "108238", "6300" };
			SQLiteDatabase db = BookDatabase.getInstance().getDatabase();
			if (db != null) {
				db.delete("appdownload", sWhere, sWhereArgs);
			}

			ArrayList listResult = UpdateDownloadDao.queryByPackageType("update");
			if (listResult != null) {
				final int _finCount = listResult.size();
				for (int index = 0; index < _finCount; index++) {
					UpdateInfo info = (UpdateInfo) listResult.get(index);
					// Only state 4 is kept and every other state becomes 2, so the DownloadTask
					// constructor, which skips state 5, always copies it.
					if (info.downloadState != 4) {
						info.downloadState = 2;
					} else {
						info.downloadState = 4;
					}
					DownloadTask task = new DownloadTask(info);
					owner.addTask(task);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
