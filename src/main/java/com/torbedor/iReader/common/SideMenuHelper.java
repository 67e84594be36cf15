/*
 * An eager singleton that passes the menu-open event on to SideBarManager's request; any
 * once-a-day limit is left to that manager.
 */
package com.torbedor.iReader.common;

import com.torbedor.iReader.config.SideBarManager;

/**
 * What the shelf does when its side menu is opened: the side bar's entries are asked for (the
 * request runs once a day), so the menu shows the current ones next time.
 */
public final class SideMenuHelper {
    private static final SideMenuHelper instance = new SideMenuHelper();

    public static SideMenuHelper getInstance() {
        return instance;
    }

    public void onMenuOpened() {
        SideBarManager.getInstance().requestSideBar();
    }
}
