/*
 * Callbacks for each stage of a market download, each handed the UpdateInfo of the download it
 * concerns; MarketDownloadListener is one implementation.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * Told how a market or plug-in download goes.
 */
public interface DownloadListener {
    void onStart(UpdateInfo info);

    void onProgress(UpdateInfo info);

    void onPause(UpdateInfo info);

    void onComplete(UpdateInfo info);

    void onError(UpdateInfo info);

    void onCancel(UpdateInfo info);
}
