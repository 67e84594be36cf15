/*
 * Downloads the recommendation package through a Downloader that reports back to this object.
 * prepare must run before start, because it sets the address and the save path. start cancels any
 * earlier download before beginning a new one. onFeedbackResult installs the package on code 7 and
 * deletes the saved file on any other code.
 */
package com.torbedor.iReader.Recommend;

import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.FileUtil;

/**
 * Downloads the recommendation package to its temporary zip; a complete download is installed
 * (it takes the place of the last package and is shown again).
 */
final class RecommendLoader implements ProgressListener {
    private String url;
    private String savePath;
    private Downloader downloader;

    final void prepare(String url, String savePath, int mode, boolean overwrite) {
        this.url = url;
        this.savePath = savePath;
        if (overwrite) {
            // Deleting first makes the download write a fresh file rather than meet one left by an
            // earlier attempt.
            FileUtil.deleteFileIfExists(savePath);
        }
    }

    final void start() {
        // Cancelling the old download first means only one download at a time writes to savePath.
        if (downloader != null) {
            downloader.cancel();
        }
        downloader = new Downloader();
        downloader.setListener(this);
        downloader.download(url, savePath);
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        if (code == 7) {
            RecommendManager.getInstance().installRecommend();
        } else {
            // Every code other than 7 deletes the file, so only code 7 leaves a package behind.
            FileUtil.deleteFileIfExists(savePath);
        }
    }
}
