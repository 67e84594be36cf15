/*
 * Book backed by chm or html content shown in a WebView. parseBook opens the file with ChmParser
 * in a workspace and fills chapterList from a saved catalog file or from the parser. It then
 * resolves the saved read position to a URL and posts it in a 401 message. writeResource streams
 * entries out. The WebView's current URL, once stripBaseUrl removes the server or parser prefix,
 * is matched against chapter URLs, saved as the read position, or stored as a bookmark. URLs that
 * still contain :// count as remote and are ignored.
 */
package com.torbedor.iReader.read.Book;

import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.chm.ChmCatalog;
import com.torbedor.iReader.chm.ChmChapter;
import com.torbedor.iReader.chm.ChmEntry;
import com.torbedor.iReader.chm.ChmParser;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.Class.PagePosition;
import com.torbedor.iReader.server.LocalServer;
import com.torbedor.iReader.server.ResponseWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class HtmlBook extends ParserBook {
    public ChmCatalog chapterList = new ChmCatalog();
    public ChmParser htmlParser = new ChmParser();
    String bookPath;
    /**
     * True only when the parser had a catalog and loadCatalog succeeded. It decides where
     * chapterList is filled from.
     */
    boolean contentLoaded;

    /**
     * Returns the last chapter in the first consecutive run of entries whose URL matches the page.
     * For example, matches at 3 and 4 with a non-match at 5 return entry 4, and a later match at 7
     * is never reached. Returns null for no view, a remote URL or no match.
     */
    public final ChapterItem findChapter(Object view) {
        WebView webView = (WebView) view;
        ChmChapter found = null;

        if (webView != null) {
            // 去掉我们自己的一些文件标记
            String curl = webView.getOriginalUrl();
            curl = stripBaseUrl(curl);
            if (!isRemoteUrl(curl)) {
                int i, size;

                ArrayList list = chapterList.getList();
                size = list.size();
                boolean ok = false;
                for (i = 0; i < size; i++) {
                    if (curl.equals(((ChmChapter) list.get(i)).getUrl())) {
                        ok = true;
                        found = (ChmChapter) list.get(i);
                    } else {
                        if (ok) {
                            break;
                        }
                    }
                }
            }
        }

        return found;
    }

    @Override
    public final void onReadEvent(Object webView, float percent,
                                  float pageCount) {
        String url, title;
        try {
            WebView webView2 = (WebView) webView;
            if (webView2 != null) {
                // 去掉我们自己的一些文件标记
                url = webView2.getOriginalUrl();
                url = stripBaseUrl(url);

                // return exits before the final super.onReadEvent, so remote pages update nothing
                // at all.
                if (isRemoteUrl(url)) {
                    return;
                }

                title = webView2.getTitle();
                if (title != null) {
                    bookInfo.name = title;
                }

                // The URL becomes the name only when there is no title and no earlier name.
                if (bookInfo.name == null) {
                    bookInfo.name = url;
                }
                bookInfo.readPosition = url;
                bookInfo.readPercent = percent;
                bookInfo.readOffsetY = pageCount;
                // Zoom is stored as a percentage: a scale of 1.5 is stored as 150.
                bookInfo.readZoom = (int) (webView2.getScale() * 100);
                BookDatabase.getInstance().updateBook(bookInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onReadEvent(webView, percent, pageCount);
    }

    /**
     * The parser prefix is checked first. Otherwise the server base URL is cut away together with
     * one more character, the slash after it, so base/a/b.htm becomes a/b.htm. A URL containing
     * neither is returned unchanged.
     */
    private String stripBaseUrl(String url) {
        if (url != null) {
            LocalServer config = LocalServer.getInstance();
            String baseUrl = config.getBaseUrl();
            int pos = url.indexOf(htmlParser.getUrlPrefix());
            if (-1 != pos) {
                url = url.substring(pos + htmlParser.getUrlPrefixLength());
            } else {
                pos = url.indexOf(baseUrl);
                if (-1 != pos) {
                    url = url.substring(pos + baseUrl.length() + 1);
                }
            }
        }
        return url;
    }

    private static boolean isRemoteUrl(String url) {
        // null counts as remote, so every caller skips it.
        return url == null || url.contains("://");
    }

    protected HtmlBook(String path) {
        super(path);
        bookInfo.type = 3;
        LocalServer.getInstance().setBook(this);
    }

    @Override
    public final synchronized boolean writeResource(OutputStream os, String substring) {
        try {
            String urlPath = Uri.decode(substring);
            ChmEntry ayurl = this.htmlParser.findEntry(urlPath);

            if (ayurl == null) {// 如果不存在,原样生成流输出
                ResponseWriter.writeFile(os, urlPath);
            } else {
                String mimeType = ResponseWriter.getMimeType(urlPath);
                ResponseWriter.writeHeader(os, ayurl.file,
                        mimeType);
                this.htmlParser.writeEntry(os, ayurl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Once initialize() runs, the script scrolls the window 1 pixel every 60 ms until sc() clears
     * the timer.
     */
    private static String scrollScript = "var currentpos, timer; \r\n"
            + " function initialize() {\r\n" + " timer = setInterval(\"scrollwindow()\", 60); }\r\n"
            + "  function sc() {\r\n" + " clearInterval(timer);\r\n" + " }\r\n"
            + "  function scrollwindow() {\r\n"
            + "  window.scrollBy(0, 1);\r\n" + "   }\r\n";

    @Override
    public final boolean handleUrl(Object webView, String summary) {
        // Stores a bookmark for the current local page with percent 0 and the given summary.
        // Returns true only when insertMark does not return -1.
        BookRecord markRecord;
        boolean ok = false;
        WebView webView2 = (WebView) webView;
        if (webView2 != null) {
            String curl = webView2.getOriginalUrl();
            curl = stripBaseUrl(curl);
            if (!isRemoteUrl(curl)) {
                markRecord = new BookRecord();
                markRecord.bookId = bookInfo.id;
                markRecord.position = curl;
                markRecord.percent = 0.0F;
                markRecord.summary = summary;
                markRecord.time = System.currentTimeMillis();
                if (BookDatabase.getInstance().insertMark(markRecord) != -1L)
                    ok = true;
            }
        }

        return ok;
    }

    private static String scrollTag = "<script src='ZHANGYUEscroll.js'></script>";

    public final String getHtml() {
        String html = this.htmlParser.getHomePage();

        if (html == null) {
            return null;
        }

        return html;
    }


    /**
     * An empty path falls back to the home page, then to an empty string. With the local server
     * running, the path becomes a full server URL; otherwise the parser resolves it.
     */
    public final String resolvePath(String path) {
        if (path == null || "".equals(path)) {
            path = htmlParser.getHomePage();
        }
        LocalServer config = LocalServer.getInstance();
        if (path == null || "".equals(path)) {
            path = "";
        }
        String newPath = config.isRunning() ? resolveFullContentPath(path)
                : htmlParser.resolveUrl(path);
        return newPath;
    }

    /**
     * For example, base plus page.htm gives base/page.htm. A path already starting with / is
     * appended as is, and an empty path gives just the base.
     */
    private String resolveFullContentPath(String path) {
        LocalServer config = LocalServer.getInstance();
        String newPath = "";
        if (path != null) {
            newPath = path;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(config.getBaseUrl());
        if (newPath.length() > 0 && newPath.charAt(0) != '/') {
            builder.append("/");
        }

        builder.append(newPath);
        return builder.toString();
    }

    @Override
    public final ElementMeta loadChapter(String start) {
        return null;
    }

    @Override
    public final void release() {
        if (chapterList != null) {
            chapterList.clear();
        }
        if (htmlParser != null) {
            htmlParser.close();
        }
        super.release();
    }

    public final ArrayList getChapterList() {
        return chapterList.getList();
    }

    @Override
    public final int parseBook() {
        sendEmptyMessage(400);
        String workspace = null;
        try {
            String chaptFile = AppPaths.getCatalogPath(bookInfo.path);
            workspace = AppPaths.getChmWorkspace();
            htmlParser.open(bookInfo.path, workspace);
            // Fails unless the parser either loaded or extracted the file. The throw is caught
            // below, sending 402 and returning -1.
            if (!(htmlParser.isLoaded() || htmlParser.isExtracted())) {
                throw new IOException("Read Fail");
            }

            // The parser's charset is used only when no charset was saved.
            if (bookInfo.charset == null) {
                bookInfo.charset = htmlParser.getCharset();
            }

            if (htmlParser.hasCatalog()) {
                contentLoaded = htmlParser.loadCatalog(chaptFile);
            }

            if (htmlParser.hasCatalog() && contentLoaded)
                chapterList.load(chaptFile, htmlParser.getCharset());
            else
                htmlParser.fillCatalog(chapterList.getList());
        } catch (Exception e1) {

            e1.printStackTrace();
            sendEmptyMessage(402);
            return -1;
        }

        // The read position saved by onReadEvent is a stripped local path. resolvePath turns it
        // back into a loadable URL.
        bookPath = resolvePath(bookInfo.readPosition);
        PagePosition pageInfo = new PagePosition();
        pageInfo.url = bookPath;
        pageInfo.percent = bookInfo.readPercent;
        pageInfo.pageCount = bookInfo.readOffsetY;
        // Message 401 carries the URL, percent and vertical offset to restore. Success returns 1.
        Message msg = new Message();
        msg.what = 401;
        msg.obj = pageInfo;
        sendMessage(msg);
        return 1;
    }
}
