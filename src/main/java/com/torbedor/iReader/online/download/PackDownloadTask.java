/*
 * A download task for a zip pack of book chapters, together with the full book file and its cover.
 * setup builds the request URL from 0-based chapters, sent as 1-based IDs, and deletes any stale
 * pack. When the pack arrives, onFinished fetches the cover if it is missing and unpacks each
 * entry into a per-chapter file. It also starts a full-book download if the save path is missing,
 * then deletes the pack. Finally it either asks DownloadManager2 to resume after the last unpacked
 * page or, once an end marker was seen and the book file exists, reports the preload chapter as
 * ready. release cancels the side downloads, and onFailed removes the task from the manager's
 * queue.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.online.DownloadTask;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class PackDownloadTask extends DownloadTask {
    private String url;
    int bookId;
    /**
     * Preload chapter index (0-based) whose file must exist before the book is opened. The first
     * requested chapter is held separately in firstChapter.
     */
    int startChapter;
    private int firstChapter;
    private int endChapter;
    /**
     * Highest page number seen in the pack, starting at firstChapter. resumeTask restarts just
     * after it.
     */
    private int downloadedChapter;
    boolean packExists = false;
    String savePath;
    boolean unzipped = false;
    /**
     * Set when the pack contains an entry named end. That entry stops further resumes and allows
     * the ready notification.
     */
    private boolean packEnd = false;
    Downloader packDownloader;
    private Downloader coverDownloader;

    static void clearUnzipped(PackDownloadTask task) {
        task.unzipped = false;
    }

    static void clearPackDownloader(PackDownloadTask task) {
        task.packDownloader = null;
    }

    // 解压文件
    private boolean unzip(String zipFilePath, String destPath) {
        int BUFFER = 8192;
        // This local flag shadows the field. onFinished stores the return value into the field.
        boolean unzipped = false;
        boolean testzipped = false;
        FileInputStream is = null;
        ZipInputStream zis = null;
        ZipEntry entry;
        try {
            File sourceZipFile = new File(zipFilePath);
            is = new FileInputStream(sourceZipFile);
            zis = new ZipInputStream(is);
            // 正常读完所有条目才算解压成功
            unzipped = true;
            while ((entry = zis.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                // 结束标记，不做存储
                if (zipEntryName.equalsIgnoreCase("end")) {
                    packEnd = true;
                    continue;
                }
                testzipped = true;
                // 书籍id_当前下载页数.章节正文后缀
                if (!destPath.endsWith("/")) {
                    destPath += File.separator;
                }

                // Entry names look like bookId_page.cap. For example, 12_5.cap gives book 12 and
                // page 5. A name without an underscore or .cap throws, and the outer catch then
                // makes the whole unzip fail.
                String[] bookInfoArr = zipEntryName.split("_");
                int currentBookId = Integer.parseInt(bookInfoArr[0]);
                int chapterId = Integer.parseInt(bookInfoArr[1].substring(
                        0, bookInfoArr[1].indexOf(".cap")));

                if (chapterId >= downloadedChapter) {
                    downloadedChapter = chapterId;
                }

                // 在线下载页数从1开始，本地章节id从0开始
                String chapterPathTmp = AppPaths.getChapterPath(currentBookId, chapterId - 1);
                try {
                    File chapterFile = new File(chapterPathTmp);
                    FileOutputStream fos = null;
                    if (!entry.isDirectory()) { // 写文件
                        // Existing chapter files are overwritten.
                        if (!chapterFile.exists()) {
                            chapterFile.getParentFile().mkdirs();
                            chapterFile.createNewFile();
                        }
                        fos = new FileOutputStream(chapterFile);
                        int count;
                        byte data[] = new byte[BUFFER];
                        // Reads from the ZipInputStream stop at the end of the current entry, so
                        // each file gets only its own bytes.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            fos.write(data, 0, count);
                        }
                        fos.close();
                    } else { // 创建目录
                        if (!chapterFile.exists()) {
                            chapterFile.mkdirs();
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    unzipped = false;
                    break;
                }
            }

            zis.close();
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            unzipped = false;
        }

        if (unzipped == true && testzipped == true) {
            return true;
        }

        return false;
    }

    @Override
    public final void registerBook() {
        BookDownloadTask2.registerBook(savePath, bookId);
    }

    @Override
    public final void onFinished() {
        // 处理封面图片
        String coverPictureUrl = "http://images.example/i/f/jpg/100125/"
                + this.bookId + ".jpg";
        coverPictureUrl = UrlConfig.buildUrl(coverPictureUrl);
        String coverPicturePath = AppPaths.getCoverPath(this.savePath);
        if (!FileUtil.isExistingFile(coverPicturePath)) {
            coverDownloader = new Downloader();
            coverDownloader.setListener(new CoverDownloadListener(this));
            coverDownloader.download(coverPictureUrl, coverPicturePath);
        }

        // destPath is only normalized inside unzip. Where each file goes comes from
        // AppPaths.getChapterPath and the entry name.
        this.unzipped = this.unzip(filePathName, AppPaths.getCacheDir());

        this.packExists = FileUtil.isExistingFile(this.savePath);
        String downloadPagePath = AppPaths.getChapterPath(this.bookId, this.startChapter);
        // Starts a full-book download to savePath only when that file is missing and this task has
        // not started one already. The tag records firstChapter.
        if (this.packExists == false && packDownloader == null) { // 如果不存在直接下载pack
            String packUrl = UrlConfig
                    .buildUrl("http://files.example/r/download?type=3&bid="
                            + this.bookId);
            packDownloader = new Downloader();
            packDownloader.setTag(String.valueOf(this.firstChapter));
			packDownloader.setListener(new FileWriteListener(this));
            packDownloader.download(packUrl, this.savePath);
        }

        // The pack file is deleted whether or not unpacking succeeded.
        FileUtil.deleteFileIfExists(filePathName);

        // Without an end marker, another pack is requested while the last seen page does not
        // exceed endChapter and this pack unpacked cleanly. For example, endChapter 9 and last
        // page 5 resume at page 6.
        if (packEnd == false) {
            if (downloadedChapter <= endChapter) {
                if (unzipped) {
                    DownloadManager2.getInstance().resumeTask(this);
                }
            }
        }

        // Opening needs all three conditions. packExists was read before any full-book download
        // started in this call, so a book fetched now does not count yet. A missing preload
        // chapter file becomes an empty path, which makes notifyPackReady do nothing.
        if (packEnd && unzipped && packExists) {
            if (!FileUtil.isExistingFile(downloadPagePath)) {
                downloadPagePath = "";
            }
            notifyPackReady(downloadPagePath);
        }
    }

    /**
     * A null or empty path means the preload chapter is not on disk, so the book is not opened.
     */
    final synchronized void notifyPackReady(String path) {
        if (path == null || path.equals("")) {
            return;
        }
        DownloadManager2.getInstance().onTaskFinished(this.savePath,
                AppPaths.getChapterPath(this.bookId, this.startChapter), this.startChapter);
    }

    /**
     * preloadChapter is stored as startChapter, and startChapter as firstChapter. IDs are sent
     * 1-based, so chapters 0 to 9 produce startChapID=1&endChapID=10.
     */
    public final void setup(int bookId, int preloadChapter, int startChapter,
                            int endChapter, String url, String savePath, String packPath) {
        StringBuffer sb = new StringBuffer();
        sb.append("bookId=" + bookId);
        sb.append("&startChapID=" + (startChapter + 1));
        sb.append("&endChapID=" + (endChapter + 1));
        String fullUrl;
        if (url.indexOf("?") > 0) {
            fullUrl = url + "&" + sb.toString();
        } else {
            fullUrl = url + "?" + sb.toString();
        }
        super.init(fullUrl, packPath, 0, true);

        this.startChapter = preloadChapter;
        this.packEnd = false;
        this.url = url;
        this.bookId = bookId;
        this.firstChapter = startChapter;
        this.endChapter = endChapter;
        this.savePath = savePath;
        this.downloadedChapter = this.firstChapter;
        // 删除压缩包
        FileUtil.deleteFileIfExists(packPath);
    }

    @Override
    public final void release() {
        // The superclass is released first. Then each side download is cancelled, released and
        // nulled, so a repeated release skips it.
        super.release();
        if (packDownloader != null) {
            packDownloader.cancel();
            packDownloader.release();
            packDownloader = null;
        }
        if (coverDownloader != null) {
            coverDownloader.cancel();
            coverDownloader.release();
            coverDownloader = null;
        }
    }

    public final int getBookId() {
        return bookId;
    }

    public final int getStartChapter() {
        return startChapter;
    }

    public final String getUrl() {
        return url;
    }

    public final int getDownloadedChapter() {
        return downloadedChapter;
    }

    public final int getEndChapter() {
        return this.endChapter;
    }

    public final String getSavePath() {
        return savePath;
    }

    /**
     * Removes this task from the manager's queue by its pack path, then posts message 119 through
     * AppContext.
     */
    @Override
    protected final void onFailed() {
        super.onFailed();
        DownloadManager2 instance = DownloadManager2.getInstance();
        instance.removeTask(filePathName);
        AppContext.sendEmptyMessage(119);
    }
}
