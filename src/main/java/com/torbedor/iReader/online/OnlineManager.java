/*
 * Keeps one in-memory list of items, loaded lazily from the download table and shared by every
 * lookup, so the list and the table are changed together. startListUpdate fetches the server list,
 * and readList merges it into both and starts the preview downloads. startDownload fetches an
 * item's file and tracks the running Downloader by path in downloads. Its reply updates the item's
 * type, size and progress. Which list an item belongs to follows from the folder prefix of its
 * path. Results reach the screen only as AppContext messages.
 */
package com.torbedor.iReader.online;

import android.database.Cursor;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.ConfigManager;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.read.font.FontFileParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fonts (type 1) and skins (type 2) of the store: the lists from the server, kept in the
 * download table, and their downloads. An item's path is where its file is kept (a font in the
 * font folder, a skin zip in the skin folder); type 4 means the file is there. The screen in
 * front hears: 126 (obj path) a download started, 127 (obj path) it is saved, 125 it failed,
 * 128 the list is updated, 129 a preview came in, 131 the list could not be had.
 */
public final class OnlineManager {
    /**
     * Indexed by type. Slot 0 is null, so only 1 and 2 give a list URL.
     */
    private static final String[] LIST_URLS = { null,
            "http://api.reader.example/book/u/p/api.php?Act=fontList",
            "http://api.reader.example/book/u/p/api.php?Act=skinList" };
    private static OnlineManager instance;
    private ArrayList<OnlineItem> items;
    /**
     * The running file downloads by target path. A path present here is not started a second time.
     */
    private final Map<String, Downloader> downloads = new HashMap<String, Downloader>();

    private OnlineManager() {
    }

    public static synchronized OnlineManager getInstance() {
        if (instance == null) {
            instance = new OnlineManager();
        }
        return instance;
    }

    private static String getFolder(int type) {
        // Every type other than 1, including 4, maps to the skin folder.
        return type == 1 ? AppPaths.getFontDir() : AppPaths.getSkinDir();
    }

    /** The preview picture of the item, fetched with the list. */
    public static String getItemPath(OnlineItem item) {
        return item.path + ".png";
    }

    private ArrayList<OnlineItem> getItems() {
        // Filled on the first call only and never reloaded here, so every insert into the table
        // below also adds the item to this list.
        if (items == null) {
            items = new ArrayList<OnlineItem>();
            Cursor cursor = BookDatabase.getInstance().queryDownloads();
            while (cursor.moveToNext()) {
                OnlineItem item = new OnlineItem();
                // Column 0 is skipped, and columns 1 to 8 fill the fields in this order.
                item.type = cursor.getInt(1);
                item.path = cursor.getString(2);
                item.name = cursor.getString(3);
                item.url = cursor.getString(4);
                item.imageUrl = cursor.getString(5);
                item.fileSize = cursor.getInt(6);
                item.status = cursor.getInt(7);
                item.sizeStr = cursor.getString(8);
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    /** A new list of the fonts (1) or skins (2); fonts also list the font files of the font folder. */
    public ArrayList getOnlineItems(int type) {
        ArrayList<OnlineItem> list = new ArrayList<OnlineItem>();
        String folder = getFolder(type);
        for (OnlineItem item : getItems()) {
            // Type 4 rows stay in the list of their folder, because the test uses the path prefix
            // and not the type.
            if (item.path != null && item.path.startsWith(folder)) {
                list.add(item);
            }
        }
        // Only fonts scan their folder. Files that no table row describes are shown as type 4, but
        // they are added neither to the table nor to items.
        File[] files = type == 1 ? new File(folder).listFiles() : null;
        if (files != null) {
            for (File file : files) {
                String path = folder + file.getName();
                // The suffix test ignores case, so "A.TTF" is taken too.
                if (path.toLowerCase().endsWith(".ttf") && getItemByPath(path) == null) {
                    OnlineItem item = new OnlineItem();
                    item.type = 4;
                    item.path = path;
                    try {
                        // The name comes from the font file. If parsing throws or gives null, the
                        // file name without its four-character extension is used, so "Song.ttf"
                        // gives "Song".
                        item.name = new FontFileParser().parse(path);
                    } catch (Exception e) {
                        item.name = null;
                    }
                    if (item.name == null) {
                        item.name = file.getName().substring(0, file.getName().length() - 4);
                    }
                    // Registers the font with the config only once per name, so a font without a
                    // table row can still be chosen.
                    if (!ConfigManager.getInstance().hasFont(item.name)) {
                        ConfigManager.getInstance().addFont(item.name, path);
                    }
                    list.add(item);
                }
            }
        }
        return list;
    }

    public OnlineItem getItemByPath(String path) {
        // A linear search by exact path. If a path occurs twice, the first match wins.
        for (OnlineItem item : getItems()) {
            if (item.path != null && item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    /** Asks the server for the list of fonts (1) or skins (2). */
    public void startListUpdate(final int type) {
        Downloader downloader = new Downloader();
        downloader.setListener(new ProgressListener() {
            @Override
            public void onFeedbackResult(int code, Object data) {
                // Any code other than TEXT sends 131, and so does a parse error. Rows merged
                // before the error stay merged, and 128 is sent only after the whole list has been
                // read.
                if (code != Downloader.TEXT) {
                    AppContext.sendEmptyMessage(131);
                    return;
                }
                try {
                    readList(type, (String) data);
                } catch (Exception e) {
                    AppContext.sendEmptyMessage(131);
                    return;
                }
                AppContext.sendEmptyMessage(128);
            }
        });
        downloader.request(UrlConfig.buildUrl(LIST_URLS[type]));
    }

    /** Rows {@code <item name url image size/>}: new ones are added, known ones not yet fetched are updated. */
    private void readList(int type, String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                continue;
            }
            String name = parser.getAttributeValue(null, "name");
            // Names containing "/" are skipped because the name becomes part of the file path.
            if (name != null && name.indexOf('/') >= 0) {
                continue;
            }
            // Example: font "Kai" becomes the font folder followed by "Kai.ttf", and a skin named
            // "Blue" becomes "Blue.zip" in the skin folder.
            String path = getFolder(type) + name + (type == 1 ? ".ttf" : ".zip");
            OnlineItem item = getItemByPath(path);
            boolean isNew = item == null;
            if (isNew) {
                item = new OnlineItem();
                item.path = path;
                item.type = type;
            } else if (item.type == 4) {
                continue;
            }
            item.name = name;
            item.url = parser.getAttributeValue(null, "url");
            item.imageUrl = parser.getAttributeValue(null, "image");
            item.sizeStr = parser.getAttributeValue(null, "size");
            // A new item goes into both the table and the in-memory list, so later lookups by path
            // find it.
            if (isNew) {
                BookDatabase.getInstance().insertDownload(item);
                getItems().add(item);
            } else {
                BookDatabase.getInstance().updateDownload(item);
            }
            // The preview is fetched only when the picture is not on disk. A failed preview is
            // silent; a saved one sends 129.
            if (item.imageUrl != null && !new File(getItemPath(item)).exists()) {
                Downloader preview = new Downloader();
                preview.setListener(new ProgressListener() {
                    @Override
                    public void onFeedbackResult(int code, Object data) {
                        if (code == Downloader.SAVED) {
                            AppContext.sendEmptyMessage(129);
                        }
                    }
                });
                preview.download(UrlConfig.buildUrl(item.imageUrl), getItemPath(item));
            }
        }
    }

    /** Fetches the item's file to its path (again, for a file that is there). */
    public void startDownload(final String path) {
        final OnlineItem item = getItemByPath(path);
        // Does nothing for an unknown path, for an item without a URL, or for a path that is
        // already downloading.
        if (item == null || item.url == null || downloads.containsKey(path)) {
            return;
        }
        Downloader downloader = new Downloader();
        // Stored before the download starts, so a second call made meanwhile returns early and
        // getDownloadingCount counts it.
        downloads.put(path, downloader);
        downloader.setListener(new ProgressListener() {
            @Override
            public void onFeedbackResult(int code, Object data) {
                // The entry is removed on every result, so the item can be fetched again.
                downloads.remove(path);
                item.progress = "";
                if (code != Downloader.SAVED) {
                    // A failed fetch deletes the target file. An item that had been downloaded is
                    // therefore set back to the type of its folder, e.g. a path in the font folder
                    // becomes type 1.
                    new File(path).delete();
                    if (item.type == 4) {
                        item.type = path.startsWith(getFolder(1)) ? 1 : 2;
                        BookDatabase.getInstance().updateDownload(item);
                    }
                    AppContext.sendEmptyMessage(125);
                    return;
                }
                // A success marks the file as present and records its real length on disk.
                item.type = 4;
                item.fileSize = (int) new File(path).length();
                BookDatabase.getInstance().updateDownload(item);
                AppContext.sendMessage(127, path);
            }
        });
        // Progress starts at "0%" and is cleared to "" again when the result comes.
        item.progress = "0%";
        AppContext.sendMessage(126, path);
        downloader.download(UrlConfig.buildUrl(item.url), path);
    }

    public int getDownloadingCount() {
        return downloads.size();
    }

    public void stopDownloads() {
        // The map is cleared after the loop rather than inside it, because removing entries while
        // iterating over entrySet would throw.
        for (Map.Entry<String, Downloader> entry : downloads.entrySet()) {
            entry.getValue().release();
            OnlineItem item = getItemByPath(entry.getKey());
            if (item != null) {
                item.progress = "";
            }
        }
        downloads.clear();
    }

    /** Marks the item as used (status 1). */
    public void markUsed(String path) {
        OnlineItem item = getItemByPath(path);
        // Writes to the table only when the status actually changes.
        if (item != null && item.status != 1) {
            item.status = 1;
            BookDatabase.getInstance().updateDownload(item);
        }
    }
}
