/*
 * Builds a report of the books most recently read on the shelf and uploads it. It reads booklist
 * rows newest-read first and turns up to maxCount of them into JSON objects. A header with product
 * id, user name, brand and count is added. The whole is then compressed, encrypted and written to
 * a cache file, which MultipartUploader sends to the given URL. setListener must be called before
 * uploadRecentBooks for the uploader to receive the listener.
 */
package com.torbedor.iReader.datacollect;

import android.database.Cursor;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.online.download.MultipartUploader;
import com.torbedor.iReader.online.download.UserAccount;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.util.FileUtil2;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReadingHistoryUploader {
    private ProgressListener listener;
    private int maxCount;
    private MultipartUploader uploader;
    private String uploadUrl;

    /**
     * str is the upload URL and i is the largest number of books to include, so 0 or less means
     * nothing is sent.
     */
    public ReadingHistoryUploader(String str, int i) {
        this.maxCount = i;
        this.uploadUrl = str;
    }

    public final void uploadRecentBooks() throws JSONException, java.io.IOException {
        // Only rows with shelfhide at most 0 are read, in descending readlasttime order, so the
        // first maxCount rows are the most recently read.
        Cursor queryBooks = BookDatabase.getInstance().queryBooks("shelfhide<= 0", "readlasttime DESC");
        if (queryBooks.getCount() > 0) {
            int i = 0;
            int columnIndex = queryBooks.getColumnIndex("name");
            int columnIndex2 = queryBooks.getColumnIndex("path");
            int columnIndex3 = queryBooks.getColumnIndex("type");
            int columnIndex4 = queryBooks.getColumnIndex("readlasttime");
            int columnIndex5 = queryBooks.getColumnIndex("readpercent");
            JSONArray jSONArray = new JSONArray();
            int i2;
            while (true) {
                if (queryBooks.moveToNext()) {
                    i2 = i + 1;
                    // i counts rows already added. The loop stops before adding a row once
                    // maxCount rows are in. Either way i2 ends as the number added.
                    if (i >= this.maxCount) {
                        i2 = i;
                        break;
                    }
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("bookname", queryBooks.getString(columnIndex));
                    jSONObject.put("booktype", queryBooks.getInt(columnIndex3));
                    // The size is the file length in whole kilobytes, truncated, so 5000 bytes
                    // gives "4".
                    jSONObject.put("booksize", String.format("%d", new Object[]{Long.valueOf(FileUtil.getFileLength(queryBooks.getString(columnIndex2)) / 1024)}));
                    jSONObject.put("readtime", DisplayUtil.formatDate(queryBooks.getLong(columnIndex4), "yyyy-MM-dd HH:mm"));
                    // The stored fraction becomes a truncated percentage, so 0.456 gives 45.
                    jSONObject.put("readpercent", (int) (queryBooks.getFloat(columnIndex5) * 100.0f));
                    jSONArray.put(jSONObject);
                    i = i2;
                } else {
                    i2 = i;
                    break;
                }
            }
            queryBooks.close();
            // When no row was added, no file is written and no upload starts.
            if (i2 > 0) {
                JSONObject jSONObject2 = new JSONObject();
                JSONObject jSONObject3 = new JSONObject();
                jSONObject3.put("p2", Device.getProductId());
                jSONObject3.put("userid", UserAccount.getInstance().getUserName());
                jSONObject3.put("p16", Device.brand);
                jSONObject3.put("count", i2);
                jSONObject2.put("data", jSONArray);
                jSONObject2.put("head", jSONObject3);
                // getBytes uses the platform default charset, and the text is compressed first and
                // then encrypted before it is written out.
                byte[] bytes = jSONObject2.toString().getBytes();
                bytes = FileUtil2.compress(bytes);
                bytes = DisplayUtil.encrypt(bytes, "YOUR_KEY");
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                // The same cache path is used on every call.
                String str = new StringBuilder(String.valueOf(AppPaths.getCacheDir())).append("bookshelf.tmp").toString();
                FileUtil.writeStreamToFile(byteArrayInputStream, str);
                // A new uploader is made on each call and replaces the one from any earlier call
                // in the field.
                this.uploader = new MultipartUploader();
                this.uploader.init(str, this.uploadUrl, "operation_log", true);
                if (this.listener != null) {
                    this.uploader.setListener(this.listener);
                }
                this.uploader.sendChunk();
            }
        } else {
            queryBooks.close();
        }
    }

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
