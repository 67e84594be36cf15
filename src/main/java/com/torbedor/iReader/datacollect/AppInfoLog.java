/*
 * Produces the log line "app," followed by the app's version name, as bytes in the platform
 * default charset.
 */
package com.torbedor.iReader.datacollect;

import com.torbedor.iReader.app.Device;

/**
 * The second line of a day's log: the app's version.
 */
final class AppInfoLog extends LogItem {
    @Override
    final byte[] getContent() {
        return ("app," + Device.getAppVersionName()).getBytes();
    }
}
