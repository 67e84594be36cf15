/*
 * Stores update-package download records in the appdownload table. createTableSql builds the
 * schema. toContentValues and fromCursor map UpdateInfo fields to and from the columns. save
 * inserts or updates, keyed on file path plus package type, after an exists query. Every method
 * does nothing when BookDatabase returns no database, and exceptions in the query loops, save and
 * exists are printed rather than thrown.
 */
package com.torbedor.iReader.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.ColumnDef;

import java.util.ArrayList;

/**
 * 升级包下载记录操作
 */
public final class UpdateDownloadDao {
	/**
	 * Writes every mapped column. appId, fileSize, callbackUrl, softName, classifyId, isGive and
	 * virturlCount are not copied by the DownloadTask constructor, so records saved from a task
	 * carry new-object values there. downloadedBytes and progress are not stored at all, which is
	 * why the resume point is re-read from the temp file.
	 */
	private static ContentValues toContentValues(UpdateInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("file_name", info.fileName);
		cv.put("file_path_name", info.filePathName);
		cv.put("file_path_name_temp", info.filePathNameTemp);
		cv.put("file_download_url", info.downloadUrl);
		cv.put("file_total_size", info.totalSize);
		cv.put("file_download_state", info.downloadState);

		cv.put("file_version_name", info.versionName);
		cv.put("file_version_code", info.versionCode);
		cv.put("file_package_name", info.packageName);
		cv.put("file_package_type", info.packageType);

		cv.put("app_id", info.appId);
		cv.put("file_des", info.description);

		cv.put("file_size", info.fileSize);
		cv.put("file_image_icon", info.imageIcon);
		cv.put("callback_url", info.callbackUrl);
		cv.put("soft_name", info.softName);
		cv.put("classify_id", info.classifyId);
		cv.put("is_give", info.isGive);
		cv.put("virturl_count", info.virturlCount);

		// These are constants, not values from info. RestoreDownloadsTask deletes "update" rows
		// whose p2 or p3 differ from these same two strings, so both places must change together
		// or saved records are wiped on restore.
		cv.put("p2", "108238");
		cv.put("p3", "6300");
		return cv;
	}

	/**
	 * Reads whatever row the cursor is on. Only a cursor still at position -1 is moved to the
	 * first row, so the callers' moveToNext loops are not reset. A null or empty cursor gives
	 * null.
	 */
	private static UpdateInfo fromCursor(Cursor cursor) {
		UpdateInfo info = null;

		if (cursor != null && cursor.getCount() != 0) {
			// 首先把游标移动到第一行
			if (cursor.getPosition() == -1) {
				cursor.moveToFirst();
			}
			info = new UpdateInfo();

			info.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			info.filePathName = cursor.getString(cursor.getColumnIndex("file_path_name"));
			info.filePathNameTemp = cursor.getString(cursor.getColumnIndex("file_path_name_temp"));
			info.downloadUrl = cursor.getString(cursor.getColumnIndex("file_download_url"));
			info.totalSize = cursor.getInt(cursor.getColumnIndex("file_total_size"));
			info.downloadState = cursor.getInt(cursor.getColumnIndex("file_download_state"));

			info.versionName = cursor.getString(cursor.getColumnIndex("file_version_name"));
			info.versionCode = cursor.getInt(cursor.getColumnIndex("file_version_code"));
			info.packageName = cursor.getString(cursor.getColumnIndex("file_package_name"));
			info.packageType = cursor.getString(cursor.getColumnIndex("file_package_type"));

			info.appId = cursor.getString(cursor.getColumnIndex("app_id"));
			info.imageIcon = cursor.getString(cursor.getColumnIndex("file_image_icon"));
			info.description = cursor.getString(cursor.getColumnIndex("file_des"));

			info.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
			info.callbackUrl = cursor.getString(cursor.getColumnIndex("callback_url"));
			info.softName = cursor.getString(cursor.getColumnIndex("soft_name"));
			info.classifyId = cursor.getString(cursor.getColumnIndex("classify_id"));
			info.isGive = cursor.getString(cursor.getColumnIndex("is_give"));
			info.virturlCount = cursor.getString(cursor.getColumnIndex("virturl_count"));

		}

		return info;
	}

	/**
	 * Joins each column as name, space, type, with commas between entries, giving "create table if
	 * not exists appdownload (_id integer primary key autoincrement,app_id text,...,p3 text);".
	 * Reads look columns up by name, so the order here affects only the table layout.
	 */
	public static String createTableSql() {
		ArrayList<ColumnDef> arrayColumns = new ArrayList<ColumnDef>();
		arrayColumns.add(new ColumnDef(BaseColumns._ID, "integer primary key autoincrement"));
		arrayColumns.add(new ColumnDef("app_id", "text"));
		arrayColumns.add(new ColumnDef("file_name", "text"));
		arrayColumns.add(new ColumnDef("file_path_name", "text"));
		arrayColumns.add(new ColumnDef("file_path_name_temp", "text"));
		arrayColumns.add(new ColumnDef("file_download_url", "text"));
		arrayColumns.add(new ColumnDef("file_total_size", "integer"));// 文件大小，分段下载的重要条件
		arrayColumns.add(new ColumnDef("file_download_state", "integer"));
		// 以下字段对应于UpdateInfo结构中的字段
		arrayColumns.add(new ColumnDef("file_version_name", "text"));
		arrayColumns.add(new ColumnDef("file_version_code", "integer"));
		arrayColumns.add(new ColumnDef("file_package_name", "text"));
		arrayColumns.add(new ColumnDef("file_package_type", "text"));
		arrayColumns.add(new ColumnDef("file_des", "text"));

		arrayColumns.add(new ColumnDef("file_size", "text"));
		arrayColumns.add(new ColumnDef("file_image_icon", "text"));
		arrayColumns.add(new ColumnDef("callback_url", "text"));
		arrayColumns.add(new ColumnDef("soft_name", "text"));
		arrayColumns.add(new ColumnDef("classify_id", "text"));
		arrayColumns.add(new ColumnDef("is_give", "text"));
		arrayColumns.add(new ColumnDef("virturl_count", "text"));

		arrayColumns.add(new ColumnDef("p2", "text"));
		arrayColumns.add(new ColumnDef("p3", "text"));
		StringBuilder sb = new StringBuilder("create table if not exists " + "appdownload" + " ");
		sb.append("(");
		int size = arrayColumns.size();
		for (int i = 0; i < size; i++) {
			ColumnDef cd = arrayColumns.get(i);
			if (cd != null) {
				sb.append(cd.name).append(" ").append(cd.type);
				if (i != size - 1) {
					sb.append(",");
				}
			}
		}
		sb.append(");");
		return sb.toString();
	}

	/**
	 * @param pkgType
	 *            封包类型
	 */
	public static ArrayList queryByPackageType(String pkgType) {
		Cursor cur = null;
		ArrayList<UpdateInfo> listResult = new ArrayList<UpdateInfo>();
		String sWhere = "file_package_type=?";
		String[] sWhereArgs = new String[] { pkgType };
		SQLiteDatabase db = BookDatabase.getInstance().getDatabase();
		if (db != null) {
			cur = db.query("appdownload", null, sWhere, sWhereArgs, null, null, null);
		}
		if (cur == null) {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return listResult;
		}
		try {
			while (cur.moveToNext()) {
				UpdateInfo info = fromCursor(cur);
				listResult.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return listResult;
	}

	/**
	 * Matches on the same path-and-type key that save and exists use. Unlike the other methods it
	 * catches nothing, so database errors reach the caller; info must be non-null.
	 */
	public static void delete(UpdateInfo info, String pkgType) {
		String sWhere = "file_path_name=? and file_package_type=?";
		String[] sWhereArgs = new String[] { info.filePathName, pkgType };

		SQLiteDatabase db = BookDatabase.getInstance().getDatabase();
		if (db != null) {
			db.delete("appdownload", sWhere, sWhereArgs);
		}
	}

	/**
	 * Same reading and closing steps as queryByPackageType, but with no filter, so every package
	 * type is returned.
	 */
	public static ArrayList queryAll() {
		Cursor cur = null;
		SQLiteDatabase db = BookDatabase.getInstance().getDatabase();
		if (db != null) {
			cur = db.query("appdownload", null, null, null, null, null, null);
		}

		ArrayList<UpdateInfo> listResult = new ArrayList<UpdateInfo>();

		if (cur == null) {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return listResult;
		}
		try {
			while (cur.moveToNext()) {
				UpdateInfo info = fromCursor(cur);
				listResult.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return listResult;
	}

	/**
	 * A null info is ignored. When exists finds a row, update rewrites all columns of every row
	 * with that path and type. Otherwise one new row is inserted.
	 */
	public static void save(UpdateInfo info, String pkgType) {
		if (info != null) {
			try {
				if (exists(info, pkgType)) {
					String sWhere = "file_path_name=? and file_package_type=?";
					String[] sWhereArgs = new String[] { info.filePathName, pkgType };
					ContentValues cv = toContentValues(info);
					SQLiteDatabase db = BookDatabase.getInstance().getDatabase();
					if (db != null) {
						db.update("appdownload", cv, sWhere, sWhereArgs);
					}
				} else {
					// 记录不存在则新增
					if (info != null) {
						try {
							ContentValues cv = toContentValues(info);
							SQLiteDatabase db = BookDatabase.getInstance().getDatabase();
							if (db != null) {
								db.insert("appdownload", null, cv);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the query returns one or more rows. No database or a failed query gives false,
	 * which makes save insert a new row.
	 */
	private static boolean exists(UpdateInfo info, String pkgType) {
		boolean result = false;
		if (info != null) {
			Cursor cur = null;
			String sWhere = "file_path_name=? and file_package_type=?";
			String[] sWhereArgs = new String[] { info.filePathName, pkgType };
			try {
				SQLiteDatabase db = BookDatabase.getInstance().getDatabase();
				if (db != null) {
					cur = db.query("appdownload", null, sWhere, sWhereArgs, null, null, null);
				}
				if (cur != null) {
					if (cur.getCount() > 0) {
						result = true;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}
}
