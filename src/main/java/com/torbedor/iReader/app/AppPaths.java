/*
 * Builds the path strings for the app's files from three roots: the external root under
 * Device.getSdcardPath, the database folder, and the app's private data and files folders. Most
 * paths are plain string joins. Per-book files are named by the hashCode of the book's path, or,
 * for PDFs, by a cleaned file name. ensureDirs creates the folders, and getBookIdOf reads the book
 * id back out of a getChapterPath result.
 */
package com.torbedor.iReader.app;

import java.io.File;

/**
 * Where the app keeps its files. Directories end with "/" so that file names can be appended.
 * Everything but the database lives under "iReader/" on the external storage.
 */
public final class AppPaths {
    private AppPaths() {
    }

    public static String getRootDir() {
        // This join forms a valid path only if getSdcardPath ends with a separator.
        return Device.getSdcardPath() + "iReader/";
    }

    public static String getDatabaseDir() {
        // The parent folder of the database file, with "/" added so that it ends like the other
        // folders.
        return AppContext.getContext().getDatabasePath("iReader.db").getParent() + "/";
    }

    /** Older versions kept their database, named "iReader", beside the current one. */
    public static String getOldDataDir() {
        // Returns the same folder as getDatabaseDir.
        return getDatabaseDir();
    }

    public static String getBookDir() {
        return getRootDir() + "books/";
    }

    public static String getDataDir() {
        return getRootDir() + "data/";
    }

    public static String getCacheDir() {
        return getRootDir() + "cache/";
    }

    public static String getCoverDir() {
        return getRootDir() + "covers/";
    }

    public static String getSkinDir() {
        return getRootDir() + "skins/";
    }

    public static String getFontDir() {
        return getRootDir() + "fonts/";
    }

    /** The folder of the app's preferences files (ReadSetting.xml, theme_user.xml, ...). */
    public static String getSettingsDir() {
        // Lies under the app's private data folder, not under the external root.
        return AppContext.getContext().getApplicationInfo().dataDir + "/shared_prefs/";
    }

    public static String getTempDir() {
        return getRootDir() + "temp/";
    }

    public static String getUpdateDir() {
        return getRootDir() + "update/";
    }

    /** Where a downloaded update file of that name is kept. */
    public static String getFilePath(String fileName) {
        return getUpdateDir() + fileName;
    }

    /** The temporary file a download of path is written to until it is complete. */
    public static String getTempPath(String path) {
        // Example: ".../update/app.apk" gives ".../update/app.apk.tmp".
        return path + ".tmp";
    }

    /** The cache file of a book, named after its path. */
    public static String getCachePath(String bookPath) {
        // hashCode can be negative, so names such as "-1234" occur. The cover, catalog and
        // temporary cover paths use the same number for the same book.
        return getCacheDir() + bookPath.hashCode();
    }

    /** The cover image of a book, named after its path. */
    public static String getCoverPath(String bookPath) {
        return getCoverDir() + bookPath.hashCode() + ".jpg";
    }

    /** The file of the preferences of that name. */
    public static String getSharedPrefsPath(String name) {
        return getSettingsDir() + name + ".xml";
    }

    // the side bar, plug-ins, bundled books and operation logs

    public static String getSideBarDir() {
        return getRootDir() + "sidebar/";
    }

    public static String getSplashDir() {
        return getRootDir() + "splash/";
    }

    public static String getLogDir() {
        return getRootDir() + "log/";
    }

    /** Where the bundled books that go to the sdcard are put, beside the user's own books. */
    public static String getLocalBookDir() {
        return getRootDir() + "local/";
    }

    public static String getLocalCoverDir() {
        return getLocalBookDir() + "covers/";
    }

    /** Apps and plug-ins downloaded from the market. */
    public static String getDownloadDir() {
        return getRootDir() + "download/";
    }

    /** Plug-in downloads, and what their zips unpack to. */
    public static String getPluginDir() {
        return getRootDir() + "plugins/";
    }

    /** The PDF plug-in as unpacked from its zip. */
    public static String getPdfPluginPath() {
        return getPluginDir() + "libpdf.so";
    }

    /** The version file that comes with the PDF plug-in in its zip. */
    public static String getPdfVersionSourcePath() {
        return getPluginDir() + "pdf_version.json";
    }

    /** The installed PDF plug-in lives in the app's own files. */
    public static String getPdfInstallDir() {
        return AppContext.getContext().getFilesDir() + "/plugin/";
    }

    public static String getPdfInstalledPath() {
        return getPdfInstallDir() + "libpdf.so";
    }

    public static String getPdfVersionPath() {
        return getPdfInstallDir() + "pdf_version.json";
    }

    public static String getPdfCacheDir() {
        return getCacheDir() + "pdf/";
    }

    /** Creates the app's folders on the external storage. */
    public static void ensureDirs() {
        // Includes the private settings folder as well as the external ones.
        String[] dirs = { getBookDir(), getCoverDir(), getLocalBookDir(), getLocalCoverDir(), getFontDir(),
                getSkinDir(), getSideBarDir(), getPluginDir(), getDownloadDir(), getUpdateDir(), getLogDir(),
                getCacheDir(), getDataDir(), getSplashDir(), getSettingsDir(), getTempDir() };
        for (String dir : dirs) {
            // mkdirs also creates missing parent folders, and its result is not checked; folders
            // that already exist stay as they are.
            new File(dir).mkdirs();
        }
    }

    /** The downloaded file of chapter chap (0-based) of online book bookId. */
    public static String getChapterPath(int bookId, int chap) {
        // Example: book 42, chapter 7 gives ".../cache/chapters/42/7", whose folder is
        // getBookDir(42).
        return getCacheDir() + "chapters/" + bookId + "/" + chap;
    }

    /** The book id of a path given by getChapterPath, or -1. */
    public static int getBookIdOf(String chapterPath) {
        try {
            // The parent folder's name is the book id, so ".../chapters/42/7" gives 42. A
            // non-numeric name throws NumberFormatException and a path with no parent throws
            // NullPointerException; both return -1.
            return Integer.parseInt(new java.io.File(chapterPath).getParentFile().getName());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The zip of a chapter pack of online book bookId starting at chapter chap (0-based). */
    public static String getPackPath(int bookId, int chap) {
        // Example: ".../chapters/42/7.zip" for a pack that starts at chapter 7.
        return getChapterPath(bookId, chap) + ".zip";
    }

    /** The chapter list file ("index||name" lines) of online book bookId. */
    public static String getChapterListPath(int bookId) {
        return getCacheDir() + "chapters/" + bookId + ".list";
    }

    /** The contents (.hhc) file of a CHM book, written out of the book, named after its path. */
    public static String getCatalogPath(String bookPath) {
        return getCacheDir() + bookPath.hashCode() + ".hhc";
    }

    /** The folder CHM books are unpacked into when their pages are read from disk. */
    public static String getChmWorkspace() {
        return getCacheDir() + "chm/";
    }

    /**
     * The folder of a PDF book's thumbnails, pages and annotations: right under the root and
     * named after the file; PDF.ui.FolderCleanTask deletes it with the book.
     */
    public static String getPdfBookDir(String bookPath) {
        // The name is lower-cased before ".pdf" is removed, so ".PDF" goes too: "《Title》.PDF"
        // gives "pdf_title/".
        String name = new java.io.File(bookPath).getName().toLowerCase()
                .replace("《", "").replace("》", "").replace(".pdf", "");
        return getRootDir() + "pdf_" + name + "/";
    }

    /** The thumbnail of page (0-based) of a book of pageCount pages. */
    public static String getThumbPath(com.torbedor.iReader.read.Book.BookInfo2 book, int page, int pageCount) {
        // The thumb, page and anno files share the name pageCount_page, for example 120_3 for page
        // 3 of 120. ZoomablePage finds the annotation by swapping the page folder and the
        // extension.
        return getPdfBookDir(book.getBookId()) + "thumb/" + pageCount + "_" + page + ".jpg";
    }

    public static String getPagePath(com.torbedor.iReader.read.Book.BookInfo2 book, int page, int pageCount) {
        return getPdfBookDir(book.getBookId()) + "page/" + pageCount + "_" + page + ".jpg";
    }

    public static String getAnnoPath(com.torbedor.iReader.read.Book.BookInfo2 book, int page, int pageCount) {
        return getPdfBookDir(book.getBookId()) + "anno/" + pageCount + "_" + page + ".png";
    }

    // the local import

    /** The cover an EBK book's parse leaves for the shelf, until the import moves it. */
    public static String getTempCoverPath(String bookPath) {
        return getTempDir() + bookPath.hashCode() + ".jpg";
    }

    /** The folder the book browser opens first: the one chosen as default, else the local books'. */
    public static String getLocalBookPath() {
        // A folder saved under "localSettingPath" takes the place of the default.
        return com.torbedor.iReader.database.PreferenceStore.getInstance().getString("localSettingPath", getLocalBookDir());
    }

    /** The folder the image browser opens first: the one chosen as default, else the local covers'. */
    public static String getLocalCoverPath() {
        return com.torbedor.iReader.database.PreferenceStore.getInstance().getString("localSettingImagePath", getLocalCoverDir());
    }

    // the market

    /** Where an app downloaded from the market is kept. */
    public static String getApkPath(String fileName) {
        return getDownloadDir() + fileName;
    }

    /** The market's app icons, one file per icon address. */
    public static String getImageCacheDir() {
        return getCacheDir() + "images/";
    }

    // the bookshelf

    /** Where the start-up recommendation package is fetched and unpacked. */
    public static String getRecommendDir() {
        return getRootDir() + "recommend/";
    }

    /** The folder of online book bookId's downloaded chapters (getChapterPath's folder). */
    public static String getBookDir(int bookId) {
        // This int overload builds its folder under the cache, not under the folder getBookDir()
        // returns.
        return getCacheDir() + "chapters/" + bookId + "/";
    }
}
