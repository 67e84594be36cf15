package com.torbedor.iReader.share.tencent;

import android.app.Activity;

import com.torbedor.iReader.share.SharePlatform;

/**
 * Stands in for the Tencent weibo sign-in, which is not rebuilt: it never signs in, so a login stored
 * under its prefix is only ever cleared, and no text is posted.
 */
public class TencentWeiboShare extends SharePlatform {
    @Override
    protected String getKeyPrefix() {
        return "tencent";
    }

    @Override
    public void doAuthorize(Activity activity) {
        onError(new UnsupportedOperationException("weibo sign-in is not available"));
    }

    @Override
    public void onAuthUrl(String url) {
    }
}
