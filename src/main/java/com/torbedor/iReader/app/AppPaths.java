package com.torbedor.iReader.app;

/**
 * Where the app keeps its files. Directories end with "/" so that file names can be appended.
 * Everything but the database lives under "iReader/" on the external storage.
 */
public final class AppPaths {
    private AppPaths() {
    }

    public static String getRootDir() {
        return Device.getSdcardPath() + "iReader/";
    }

    public static String getDatabaseDir() {
        return AppContext.getContext().getDatabasePath("iReader.db").getParent() + "/";
    }

    /** Older versions kept their database, named "iReader", beside the current one. */
    public static String getOldDataDir() {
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
        return path + ".tmp";
    }

    /** The cache file of a book, named after its path. */
    public static String getCachePath(String bookPath) {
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

    // the PDF plug-in and the PDF reader's files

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

    /**
     * The folder of a PDF book's thumbnails, pages and annotations: right under the root and
     * named after the file, as PDF.ui.FolderCleanTask looks for it when the book is deleted.
     */
    private static String getPdfBookDir(com.torbedor.iReader.read.Book.BookInfo2 book) {
        String name = new java.io.File(book.getBookId()).getName().toLowerCase()
                .replace("《", "").replace("》", "").replace(".pdf", "");
        return getRootDir() + "pdf_" + name + "/";
    }

    /** The thumbnail of page (0-based) of a book of pageCount pages. */
    public static String getThumbPath(com.torbedor.iReader.read.Book.BookInfo2 book, int page, int pageCount) {
        return getPdfBookDir(book) + "thumb/" + pageCount + "_" + page + ".jpg";
    }

    public static String getPagePath(com.torbedor.iReader.read.Book.BookInfo2 book, int page, int pageCount) {
        return getPdfBookDir(book) + "page/" + pageCount + "_" + page + ".jpg";
    }

    public static String getAnnoPath(com.torbedor.iReader.read.Book.BookInfo2 book, int page, int pageCount) {
        return getPdfBookDir(book) + "anno/" + pageCount + "_" + page + ".png";
    }
}
