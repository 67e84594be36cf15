/*
 * Keeps the registry of sidebar plugins, of which only the one named plugin_pdf is acted on, and
 * drives its download, CRC check, install, removal and version check. Plugins enter through
 * addPlugin, keyed by their plugin file path. addPlugin sets a numeric state from the files on
 * disk through updateState, then overrides it from any DownloadManager task registered under the
 * plugin's zipPath. registerPlugin and unregister start and pause that download. installPlugin
 * checks the zip, copies the plugin file and version file into the install location, and
 * unpackPlugin deletes them again. All mutating methods lock the one shared instance.
 */
package com.torbedor.iReader.config;

import android.util.Log;

import com.torbedor.iReader.JNI.icu;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.bookshelf.SideLeft.PluginInfo;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.util.FileUtil2;
import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.market.DownloadTask;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class PdfPluginManager {
    /**
     * Keyed by PluginInfo.path, so getPlugin must be given that path, not the plugin name.
     */
    private LinkedHashMap pluginMap;
    private static PdfPluginManager instance;

    /**
     * Download target of the plugin archive: the plugin directory followed by pdf.zip, fixed once
     * when the class loads.
     */
    public static final String pdfZipPath;

    static {
        pdfZipPath = (new StringBuilder()).append(AppPaths.getPluginDir()).append("pdf.zip").toString();
    }


    private PdfPluginManager() {
        pluginMap = new LinkedHashMap();
    }

    /**
     * Lazily creates the single instance under the class lock, so every caller shares one
     * pluginMap.
     */
    public static PdfPluginManager getInstance() {
        synchronized (PdfPluginManager.class) {
            if (instance == null)
                instance = new PdfPluginManager();
        }
        return instance;
    }

    /**
     * Extracts the archive into the plugin directory; success is whatever FileUtil2.unzip reports.
     */
    private synchronized boolean unzipPlugin(String fileName) {
        FileUtil2 fu = new FileUtil2();
        return fu.unzip(fileName, AppPaths.getPluginDir());
    }

    /**
     * Returns false at once when there is no installed copy. The installed copy is deleted before
     * the plugin file is checked, so a false return can still follow a deletion.
     */
    private static boolean unpackPdfPlugin() {
        String pluginPath = AppPaths.getPdfInstalledPath();
        File file = new File(pluginPath);
        if (!file.exists() || !file.isFile())
            return false;
        FileUtil.deleteFileIfExists(pluginPath);
        String soFile = AppPaths.getPdfPluginPath();
        // The cache directory is cleared only when the plugin file was present and has just been
        // removed.
        if (FileUtil.isExistingFile(soFile)) {
            FileUtil.deleteFileIfExists(soFile);
            file = new File(AppPaths.getPdfCacheDir());
            if (file.exists())
                FileUtil.deleteRecursively(file);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the whole installed version file in 512-byte chunks and decodes it as UTF-8. Returns
     * null when the file is missing, is empty or throws while being read.
     */
    private static String readVersionFile() {
        String fileName = AppPaths.getPdfVersionPath();
        String result = null;
        File file = new File(fileName);
        if (!file.exists())
            return result;
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[512];
            int len = 0;
            int totalLen = 0;
            do {
                len = in.read(buff, 0, 512);
                if (len <= 0)
                    break;
                baos.write(buff, 0, len);
                totalLen += len;
            } while (true);
            if (totalLen > 0)
                result = new String(baos.toByteArray(), "UTF-8");
            else
                result = null;
            in.close();
            baos.close();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Non-PDF plugins always get false. A null, empty or "0" CRC counts as nothing to check, and
     * so does a missing zip.
     */
    private synchronized boolean verifyCrc(PluginInfo info) {
        boolean result = false;
        if (info.name.equalsIgnoreCase("plugin_pdf")) {
            if (info.crc != null && !info.crc.equals("0") && !info.crc.equals("")) {
                if (FileUtil.isExistingFile(info.zipPath)) {
                    String crc = String.valueOf(icu.getCRC(info.zipPath));
                    // The zip is deleted as soon as its CRC is taken, whether or not the CRC
                    // matches.
                    FileUtil.deleteFileIfExists(info.zipPath);
                    if (!info.crc.equals(crc))
                        return result;
                }
                result = true;
            } else {
                // no CRC given, nothing to verify
                result = true;
            }
        }
        return result;
    }

    /**
     * Any exception from a null or malformed version file or an unparsable "version" leaves
     * hasUpdate as it was. The method always returns true.
     */
    private static boolean checkVersion(PluginInfo info) {
        String versionFile = readVersionFile();
        try {
            JSONObject pluginVo = new JSONObject(versionFile);
            String v = pluginVo.getString("version");
            float oldversion = Float.parseFloat(v);
            // Compared as floats, so an installed "1.5" against info.version 2.0 sets hasUpdate;
            // an equal version clears it.
            if (oldversion < info.version)
                info.hasUpdate = true;
            else
                info.hasUpdate = false;
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 解压插件 1 解压成功 -1 解压失败
     */
    public final synchronized int checkInstalled(String path, String name) {
        // Only plugin_pdf is unzipped; any other name yields -1 without touching the disk.
        boolean b;
        if (name.equalsIgnoreCase("plugin_pdf"))
            if (unzipPlugin(path))
                b = true;
            else
                b = false;
        else
            b = false;
        return b ? 1 : -1;
    }

    /**
     * 获取插件对象
     */
    public final synchronized PluginInfo getPlugin(String key) {
        if (key != null && pluginMap != null)
            return (PluginInfo) pluginMap.get(key);
        else
            return null;
    }

    /**
     * 插入插件信息到 插件集合中
     */
    public final synchronized void addPlugin(PluginInfo info) {
        if (info != null) {
            pluginMap.put(info.path, info);
            if (info.name.equalsIgnoreCase("plugin_pdf"))
                updateState(info);
            // The download task is looked up by zipPath, the same key registerPlugin uses when it
            // creates the task.
            DownloadTask task = DownloadManager.getInstance().getTask(info.zipPath);
            if (task != null && task.info != null) {
                // Download state overrides the disk state: 0 or 2 gives 2, 1 gives 4, 4 gives 5.
                // Any other state keeps what updateState set.
                switch (task.info.downloadState) {
                    default:
                        break;

                    case 0:
                    case 2:
                        info.state = 2;
                        break;

                    case 1:
                        info.state = 4;
                        break;

                    case 4:
                        info.state = 5;
                        break;
                }
            }
        }

    }

    /**
     * 获取插件集合
     */
    public final LinkedHashMap getPlugins() {
        // Returns the live map without locking; callers see later additions and removals.
        return pluginMap;
    }

    /**
     * 更新插件状态
     */
    public final synchronized void updateState(PluginInfo info) {
        if (info.name.equalsIgnoreCase("plugin_pdf")) {
            String path = AppPaths.getPdfInstalledPath();
            File file = new File(path);
            // 3 when the installed copy exists, 1 when neither it nor the plugin file exists, 5
            // when only the plugin file exists.
            if (file.exists() && file.isFile())
                info.state = 3;
            else if (!FileUtil.isExistingFile(info.path))
                info.state = 1;
            else
                info.state = 5;
        }
        // Runs for every plugin, but refreshVersion acts only on plugin_pdf.
        refreshVersion(info);
    }


    /**
     * 删除已安装的插件
     */
    public final synchronized boolean unpackPlugin(PluginInfo info) {
        boolean b = false;
        if (info.name.equalsIgnoreCase("plugin_pdf"))
            b = unpackPdfPlugin();
        return b;
    }

    /**
     * 安装插件
     */
    public final synchronized boolean installPlugin(PluginInfo info) {
        boolean b = false;
        // The CRC is checked only while the zip still exists. After a verified install the zip is
        // gone, so a later call goes straight to the plugin-file check.
        if (info.name.equalsIgnoreCase("plugin_pdf"))
            if (FileUtil.isExistingFile(info.zipPath)
                    && !verifyCrc(info))
                Log.i("spy_debug", "pdf install failure, CRC not match...");
            else if (!FileUtil.isExistingFile(info.path)) {
                Log.i("spy_debug", (new StringBuilder()).append("pdf install file not exist...").append(info.path).toString());
            } else {
                String pdfPath = AppPaths.getPdfInstalledPath();
                if (FileUtil.isExistingFile(pdfPath))
                    FileUtil.deleteFileIfExists(pdfPath);
                FileUtil.createDirectory(AppPaths.getPdfInstallDir());
                // copyFile signals failure with a negative result; the version file is left
                // untouched in that case.
                if (FileUtil.copyFile(info.path, pdfPath) < 0) {
                    Log.i("spy_debug", "pdf install failure, file can't be copy to data/data...");
                } else {
                    if (FileUtil.isExistingFile(AppPaths.getPdfVersionPath()))
                        FileUtil.deleteFileIfExists(AppPaths.getPdfVersionPath());
                    FileUtil.copyFile(info.versionFilePath, AppPaths.getPdfVersionPath());
                    // The source version file is deleted once it has been copied into place.
                    FileUtil.deleteFileIfExists(AppPaths.getPdfVersionSourcePath());
                    b = true;
                    Log.i("spy_debug", "pdf install success");
                }
            }
        return b;
    }

    /**
     * 注销插件
     */
    public final synchronized void unregister(PluginInfo info) {
        // Only pauses the task, so it stays registered and registerPlugin will resume it instead
        // of creating another.
        if (info.name.equalsIgnoreCase("plugin_pdf"))
            DownloadManager.getInstance().pauseTask(info.zipPath);
    }

    /**
     * 注册下载插件
     */
    public final synchronized void registerPlugin(PluginInfo info) {
        // A leftover zip is removed first, so a new download writes to an empty target.
        if (FileUtil.isExistingFile(info.zipPath))
            FileUtil.deleteFileIfExists(info.zipPath);
        // A task is created only when none exists for this zipPath, and only for plugin_pdf.
        if (DownloadManager.getInstance().getTask(info.zipPath) == null) {
            UpdateInfo myinfo = new UpdateInfo();
            if (info.name.equalsIgnoreCase("plugin_pdf")) {
                myinfo.fileName = info.name;
                myinfo.filePathName = info.zipPath;
                myinfo.downloadUrl = UrlConfig.buildUrl(info.url);
                myinfo.packageType = "plugin";
                myinfo.progress = UpdateUtil.getProgress(myinfo.downloadedBytes, myinfo.totalSize);
                DownloadTask mTask = new DownloadTask(myinfo);
                DownloadManager.getInstance().addTask(mTask);
            }
        }
        // Always called, resuming an existing task or starting the one just added.
        DownloadManager.getInstance().startTask(info.zipPath);
    }

    /**
     * 刷新版本
     */
    public final synchronized void refreshVersion(PluginInfo info) {
        if (info.name.equalsIgnoreCase("plugin_pdf"))
            checkVersion(info);
    }
}
