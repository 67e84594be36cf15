/*
 * Base for the settings screens that list downloadable items. It turns download and list-update
 * results, delivered as handler messages, into toasts, closing of the waiting dialog and adapter
 * refreshes. Subclasses supply the adapter and loadData. Pausing the screen stops every download,
 * and finishing plays a slide-out transition.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.ActionListener;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.OnlineManager;
import com.torbedor.iReader.util.DisplayUtil;

public abstract class AbsActivitySetting extends ActivityBase implements View.OnClickListener, ActionListener
{
    /**
     * Each subclass assigns this in onCreate; codes 128 and 129 in handleMessage use it without a
     * null check.
     */
    protected BaseAdapter adapter;

    public AbsActivitySetting()
    {
         super();
    }

    /**
     * Called only after code 128, once the adapter has been told its data changed.
     */
    protected abstract void loadData();

    @Override
    protected void handleMessage(Message msg)
    {
         super.handleMessage(msg);
         switch(msg.what)
         {
         case 131:
            hideWaiting();
            AppContext.showToast(R.string.tip_internet_error);
             break;
        case 125:
            hideWaiting();
            AppContext.showToast(R.string.tip_internet_error);
            break;
        case 128:
            // Clears a code-3 message still queued by downloadFont or downloadSkin, so it cannot
            // fire after the result.
            handler.removeMessages(3);
            hideWaiting();
            adapter.notifyDataSetChanged();
            loadData();
            break;
        case 129:
            handler.removeMessages(3);
            hideWaiting();
            adapter.notifyDataSetInvalidated();
            break;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        DisplayUtil.overrideTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// The warning is shown only when a download is actually running; the downloads are stopped
    	// in either case.
    	if(OnlineManager.getInstance().getDownloadingCount()>0){
    		AppContext.showToast(R.string.font_down_stop);
    	}
    	OnlineManager.getInstance().stopDownloads();
    	hideWaiting();
    }
}
