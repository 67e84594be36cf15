/*
 * Turns JSON text from the market into UpdateInfo records: one full record from a JSON object, or
 * a list of records holding only package names from a JSON array. A single item is rejected unless
 * its APK file name is a bare name, so that name cannot add directory parts to the local path
 * built from it. Parse failures are printed and swallowed, so callers get null or a partial list
 * instead of an exception.
 */
package com.torbedor.iReader.market;

import android.text.TextUtils;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.update.UpdateInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoParser
{

    /**
     * Returns null for empty content, for text that is not a JSON object, and for a file name with
     * directory parts. Missing keys become empty strings through optString, and 0 for versioncode
     * through optInt.
     */
    public static UpdateInfo parseAppItem(String content)
    {
        if (!TextUtils.isEmpty(content))
        {
            try
            {
                JSONObject json = new JSONObject(content);
                UpdateInfo info = new UpdateInfo();
                info.appId = json.optString("id");
                info.description = json.optString("introduce");
                info.packageName = json.optString("packagename");
                info.versionName = json.optString("version");
                info.versionCode = json.optInt("versioncode");
                info.downloadUrl = json.optString("downloadurl");
                info.imageIcon = json.optString("softicon");
                info.fileName = json.optString("filename_apk");
                if (!isPlainFileName(info.fileName))
                {
                    return null;
                }
                info.filePathName = AppPaths.getApkPath(info.fileName);
                // The temporary path is the APK path with .tmp appended: if getApkPath gives
                // /x/a.apk, this gives /x/a.apk.tmp. DownloadTask recomputes it through
                // AppPaths.getTempPath when a task is built from the record.
                StringBuilder tmpPath = new StringBuilder(String.valueOf(info.filePathName));
                tmpPath.append(".tmp");
                info.filePathNameTemp = tmpPath.toString();
                info.packageType = "market";
                info.fileSize = json.optString("size");
                info.callbackUrl = json.optString("callback_url");
                info.classifyId = json.optString("classifyid");
                info.softName = json.optString("softname");
                info.isGive = json.optString("isgive");
                info.virturlCount = json.optString("virturlCount");
                return info;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A name passes only with no slash or backslash, when it is neither . nor .., and when
     * File.getName leaves it unchanged: "a.apk" passes, while "dir/a.apk" and "../a.apk" fail.
     */
    private static boolean isPlainFileName(String name)
    {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Builds one record per array element and sets only packageName on each. If a parse error
     * occurs, it returns the records gathered so far, so text that is not an array gives an empty
     * list.
     */
    public static ArrayList parseAppItemList(String content)
    {
        ArrayList list = new ArrayList();
        try
        {
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // getJSONObject throws, rather than returning null, for an element that is not an
                // object, so such an element ends the loop through the catch.
                JSONObject json = jsonArray.getJSONObject(i);
                if (json != null)
                {
                    UpdateInfo info = new UpdateInfo();
                    info.packageName = json.optString("packagename");
                    list.add(info);
                }
            }
            return list;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }
}
