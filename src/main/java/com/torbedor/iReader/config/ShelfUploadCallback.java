/*
 * Deletes the temporary upload file whatever the result code, so a failed upload removes it too;
 * the owner is not used.
 */
package com.torbedor.iReader.config;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.util.FileUtil;

/**
 * Ends the upload of the recently read books: the packed list it sent is removed.
 */
final class ShelfUploadCallback implements ProgressListener {
    final RemoteControlManager owner;

    ShelfUploadCallback(RemoteControlManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        FileUtil.deleteFileIfExists(AppPaths.getCacheDir() + "bookshelf.tmp");
    }
}
