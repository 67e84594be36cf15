/*
 * One fetch of the notification list. execute starts a Downloader request with this object as its
 * listener, and onFeedbackResult parses the JSON reply. The reply day, the enable flag and the
 * interval go to PreferenceStore, and the parsed items are appended through NotifyStore.addItems.
 */
package com.torbedor.iReader.service;

import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the notification items from the server and stores them, with the server's "enable" flag
 * and request interval; the day of the request is recorded so it runs once a day.
 * Reply: {"status":"ok","enable":"Y","days":1,"items":[{"type","title","content","url"}]}.
 */
final class NotifyTask implements ProgressListener {
    static final String URL = "http://api.reader.example/book/u/p/api.php?Act=notify";
    final NotifyService service;

    NotifyTask(NotifyService service) {
        this.service = service;
    }

    final void execute() {
        Downloader downloader = new Downloader();
        downloader.setListener(this);
        downloader.request(UrlConfig.buildUrl(URL));
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        // Only code 5 is treated as a reply with a body; any other code is ignored and nothing is
        // recorded.
        if (code != 5) {
            return;
        }
        // Stored before parsing, so a reply that fails to parse still counts as the day's request.
        PreferenceStore.getInstance().putInt("HTTP_REQ_DATE", DisplayUtil.today());
        try {
            JSONObject root = new JSONObject((String) data);
            // Any other status leaves the stored flag, interval and items unchanged.
            if (!"ok".equalsIgnoreCase(root.optString("status"))) {
                return;
            }
            // Only an explicit "N", in any case, disables notifications; a missing field stores
            // enabled.
            PreferenceStore.getInstance().putBoolean("Notify.enabled", !"N".equalsIgnoreCase(root.optString("enable")));
            PreferenceStore.getInstance().putInt("Notify.requestCount", root.optInt("days", 0));
            // getJSONArray throws if items is missing. An item lacking any of its four fields
            // throws too, and since the list is only stored after the loop, the whole batch is
            // dropped.
            JSONArray array = root.getJSONArray("items");
            LinkedList<NotifyItem> items = new LinkedList<NotifyItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new NotifyItem(o.getString("title"), o.getString("content"), o.getInt("type"), o.getString("url")));
            }
            NotifyStore.getInstance().addItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
