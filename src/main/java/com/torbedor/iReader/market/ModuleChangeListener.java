/*
 * Switches the market screen between its sections when a module is clicked. Type 1 shows the
 * market frame and type 2 the downloaded-apps layout, and the checked module, title and empty
 * state are then updated.
 */
package com.torbedor.iReader.market;

import android.view.View;

import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

final class ModuleChangeListener implements ModuleListener
{

    final MarketActivity activity;

    ModuleChangeListener(MarketActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onModuleClick(ModuleEvent event)
    {
        switch (event.type)
        {
            case 1:
                activity.marketFrame.setVisibility(View.VISIBLE);
                activity.downloadAppLayout.setVisibility(View.GONE);
                break;
            case 2:
                activity.downloadAppLayout.setVisibility(View.VISIBLE);
                activity.marketFrame.setVisibility(View.GONE);
                break;
        }
        // Other types change neither layout but still reach these updates.
        activity.moduleLayout.checkedModule(event.type);
        MarketActivity.showModeTitle(activity, event.type);
        activity.updateEmptyState();
    }
}
