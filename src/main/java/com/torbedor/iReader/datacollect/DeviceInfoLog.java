/*
 * Produces the log line "device," followed by the device id, encoded with the platform default
 * charset.
 */
package com.torbedor.iReader.datacollect;

import com.torbedor.iReader.app.Device;

/**
 * The first line of a day's log: the device facts sent with every request.
 */
final class DeviceInfoLog extends LogItem {
    @Override
    final byte[] getContent() {
        return ("device," + Device.getDeviceId()).getBytes();
    }
}
