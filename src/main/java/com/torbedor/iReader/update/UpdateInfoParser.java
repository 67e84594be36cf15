/*
 * Turns the server's version-check reply into an UpdateInfo. A JSON body fills the version name,
 * description, file name and both paths, package name and download URL. It fixes packageType to
 * "update" and, as a side effect, sets UpdateUtil's static force and Wi-Fi flags. A reply of "OK",
 * in any letter case, instead clears the stored update preferences and resets DownloadManager,
 * returning null. Empty input, bad JSON or a rejected file name also return null.
 */
package com.torbedor.iReader.update;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfoParser {
	public static UpdateInfo parseUpdateInfo(String data) {
		UpdateInfo info = null;
		if (!TextUtils.isEmpty(data) && !data.equalsIgnoreCase("OK")) {
			try {
				JSONObject jd = new JSONObject(data);

				info = new UpdateInfo();

				info.versionName = jd.optString("VersionName");

				JSONArray jUpdateinfo = jd.optJSONArray("Updateinfo");
				if (jUpdateinfo != null) {
					StringBuilder sb = new StringBuilder("");
					for (int i = 0; i < jUpdateinfo.length(); i++) {
						// Each array element becomes one line, so ["a","b"] gives "a\nb\n", ending
						// in a newline.
						sb.append(jUpdateinfo.opt(i)).append('\n');
					}
					info.description = sb.toString();
				}

				info.fileName = jd.optString("FileName");
				// The server's name is joined into a local path. A name with a slash or backslash,
				// or one equal to "." or "..", throws here, and the catch turns that into a null
				// result. The UpdateUtil flags below are then left unchanged.
				if (!isPlainFileName(info.fileName)) {
					throw new JSONException("FileName");
				}
				info.filePathName = AppPaths.getFilePath(info.fileName);
				info.filePathNameTemp = AppPaths.getTempPath(info.filePathName);// 同名的临时文件

				info.packageName = jd.optString("PackageName");
				info.packageType = "update";

				info.downloadUrl = jd.optString("UpdateUrl");

				// optBoolean falls back to false when the key is missing or not a boolean.
				UpdateUtil.forceUpdate = jd.optBoolean("Force", false);
				UpdateUtil.wifiAuth = jd.optBoolean("IsWIFIAuth", false);

			} catch (JSONException e) {
				e.printStackTrace();
				info = null;
			} catch (Exception e) {
				e.printStackTrace();
				info = null;
			}
		} else if ("OK".equalsIgnoreCase(data)) {
			// 清空保存的升级信息
			PreferenceStore.getInstance().putBoolean("UPDATE_PFE_KEY", false);
			PreferenceStore.getInstance().putBoolean("UPDATE_FORCE_PFE_KEY", false);
			PreferenceStore.getInstance().putInt("NEW_APP_UPDATE_PFE_KEY", 0);
			PreferenceStore.getInstance().putInt("NEW_APP_INSTALL_PFE_KEY", 0);
			PreferenceStore.getInstance().putString("UPDATE_KEY_PFE_KEY", "");

			PreferenceStore.getInstance().putBoolean("UPDATE_FORCE", false);
			PreferenceStore.getInstance().putBoolean("UPDATE_WIFI", false);
			PreferenceStore.getInstance().putString("UPDATE_DES_PFE_KEY", "");
			PreferenceStore.getInstance().putString("DOWNLOAD_URK_PFE_KEY", "");

			PreferenceStore.getInstance().putString("VERSION_NAME_PFE_KEY", "");
			PreferenceStore.getInstance().putString("UPDATE_FILENAME_PFE_KEY", "");
			DownloadManager.getInstance().reset();
		}
		return info;
	}

	/**
	 * name is never null here, because optString returns a string even for a missing key.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !"..".equals(name) && !".".equals(name);
	}

}
