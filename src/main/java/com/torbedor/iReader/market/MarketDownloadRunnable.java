/*
 * Ends a market download by reporting an error on behalf of a MarketDownloadListener. It refreshes
 * the progress shown by the listener's activity, shows an error toast only while that activity is
 * still open, and then resyncs the download states.
 */
package com.torbedor.iReader.market;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.update.UpdateInfo;

final class MarketDownloadRunnable implements Runnable
{
    private final UpdateInfo result;
    final MarketDownloadListener owner;
    
    MarketDownloadRunnable(MarketDownloadListener host, UpdateInfo info)
    {
        owner = host;
        result = info;
    }

    @Override
    public final void run()
    {
        MarketActivity.updateAppProgress(owner.activity, result);
        if (!owner.activity.isFinishing())
        {
            // A nonzero code from MarketActivity is shown as its own toast, while zero falls back
            // to the generic market download error text.
            int code = MarketActivity.getErrorCode();
            if (code != 0)
                AppContext.showToast(code);
            else
                AppContext.showToast(AppContext.getString(R.string.market_download_error));
        }
        MarketActivity.syncDownloadStates(owner.activity);
    }
}
